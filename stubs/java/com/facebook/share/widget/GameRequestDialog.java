/* Stand-in for the Facebook SDK's GameRequestDialog (stubs/): sends a game request to its recipients, or, with none given, to every friend of the current user. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.StandIn;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/** Fails without a current token, without a message, or with an action type but no object id. */
public class GameRequestDialog extends DialogBase<GameRequestDialog.Result> {

	public static final class Result {
		private final List<String> requestRecipients;

		Result(List<String> requestRecipients) {
			this.requestRecipients = requestRecipients;
		}

		public List<String> getRequestRecipients() {
			return requestRecipients;
		}
	}

	public GameRequestDialog(Activity activity) {
		super(0xface + 3);
	}

	public static boolean canShow() {
		return true;
	}

	public void show(GameRequestContent content) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		String error = null;
		ArrayList<String> to = new ArrayList<String>();
		if (token == null) {
			error = "No user is logged in";
		} else if (content.getMessage() == null || content.getMessage().isEmpty()) {
			error = "Message must be specified";
		} else if (content.getActionType() != null && (content.getObjectId() == null || content.getObjectId().isEmpty())) {
			error = "Object id must be provided with action type " + content.getActionType();
		} else if (content.getRecipients() != null && !content.getRecipients().isEmpty()) {
			to.addAll(content.getRecipients());
		} else {
			for (String[] friend : StandIn.friendsOf(token.getUserId())) {
				to.add(friend[0]);
			}
		}
		Intent data = new Intent();
		data.putStringArrayListExtra("to", to);
		answer(error, data);
	}

	@Override
	public Result result(Intent data) {
		return new Result(data.getStringArrayListExtra("to"));
	}
}
