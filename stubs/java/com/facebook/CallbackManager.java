/* Stand-in for the Facebook SDK's CallbackManager (stubs/): hands an activity result to what a login or dialog registered for its request code. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

	/** Makes a login's or dialog's success result from its answer's data. */
	public interface Results<R> {
		R result(Intent data);
	}

	private interface ResultHandler {
		boolean onActivityResult(int resultCode, Intent data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

	/**
	 * A result that is not OK cancels, one with an "error" extra fails, any other succeeds. A later
	 * registration for the same request code replaces the earlier one.
	 */
	public <R> void register(int requestCode, final FacebookCallback<R> callback, final Results<R> results) {
		handlers.put(requestCode, new ResultHandler() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (data.hasExtra("error")) {
					callback.onError(new FacebookException(data.getStringExtra("error")));
				} else {
					callback.onSuccess(results.result(data));
				}
				return true;
			}
		});
	}

	/** True when a handler took the result. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		ResultHandler handler = handlers.get(requestCode);
		return handler != null && handler.onActivityResult(resultCode, data);
	}

	/** Posts the result on the main thread to target (nothing happens when it is null). */
	public static void post(final CallbackManager target, final int requestCode, final int resultCode, final Intent data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onActivityResult(requestCode, resultCode, data);
				}
			}
		});
	}
}
