/* Stand-in for the Facebook SDK's dialog base (stubs/): the user's answer to a shown dialog, posted on the main thread to the registered callback. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandIn;

abstract class DialogBase<RESULT> implements CallbackManager.Results<RESULT> {

	private final int requestCode;
	private CallbackManager callbackManager = null;

	DialogBase(int requestCode) {
		this.requestCode = requestCode;
	}

	/** The result arrives, as an activity result, through this CallbackManager. */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
		this.callbackManager = callbackManager;
		callbackManager.register(requestCode, callback, this);
	}

	/** Invalid content (error not null) fails; otherwise StandIn's next dialog outcome decides. */
	void answer(String error, Intent data) {
		int outcome = StandIn.takeDialogOutcome();
		if (error == null && outcome == StandIn.ERROR) {
			error = "Stand-in dialog error";
		}
		if (error != null) {
			data.putExtra("error", error);
		}
		int resultCode = error == null && outcome == StandIn.CANCEL ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
		CallbackManager.post(callbackManager, requestCode, resultCode, data);
	}
}
