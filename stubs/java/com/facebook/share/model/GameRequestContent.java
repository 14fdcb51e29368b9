/* Stand-in for the Facebook SDK's GameRequestContent (stubs/): a game request's message, recipients, action type and object id. */
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {

	/**
	 * This stub's ActionType has only SEND and ASKFOR. The SDK's enum also has TURN.
	 */
	public enum ActionType {
		SEND,
		ASKFOR
	}

	private final String message;
	private final List<String> recipients;
	private final ActionType actionType;
	private final String objectId;

	private GameRequestContent(Builder b) {
		message = b.message;
		recipients = b.recipients;
		actionType = b.actionType;
		objectId = b.objectId;
	}

	public String getMessage() {
		return message;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public String getObjectId() {
		return objectId;
	}

	public static final class Builder {
		private String message;
		private List<String> recipients;
		private ActionType actionType;
		private String objectId;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			this.recipients = recipients;
			return this;
		}

		public Builder setActionType(ActionType actionType) {
			this.actionType = actionType;
			return this;
		}

		public Builder setObjectId(String objectId) {
			this.objectId = objectId;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
