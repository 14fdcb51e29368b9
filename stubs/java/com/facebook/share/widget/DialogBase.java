/* Stand-in for the Facebook SDK's dialog base (stubs/): the user's answer to a shown dialog, posted on the main thread to the registered callback. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandIn;

abstract class DialogBase<RESULT> {

	private final int requestCode;
	private CallbackManager callbackManager = null;

	DialogBase(int requestCode) {
		this.requestCode = requestCode;
	}

	/** The result arrives, as an activity result, through this CallbackManager. */
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
		this.callbackManager = callbackManager;
		callbackManager.register(requestCode, new CallbackManager.ResultHandler() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (data.hasExtra("error")) {
					callback.onError(new FacebookException(data.getStringExtra("error")));
				} else {
					callback.onSuccess(result(data));
				}
				return true;
			}
		});
	}

	/** Invalid content (error not null) fails; otherwise StandIn's next dialog outcome decides. */
	void answer(String error, final Intent data) {
		int outcome = StandIn.takeDialogOutcome();
		if (error == null && outcome == StandIn.ERROR) {
			error = "Stand-in dialog error";
		}
		if (error != null) {
			data.putExtra("error", error);
		}
		final int resultCode = error == null && outcome == StandIn.CANCEL ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
		final CallbackManager target = callbackManager;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onActivityResult(requestCode, resultCode, data);
				}
			}
		});
	}

	abstract RESULT result(Intent data);
}
