/* Stand-in for the Facebook SDK's CallbackManager (stubs/): hands an activity result to what a login or dialog registered for its request code. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

	/** What a login or dialog registers; it turns the result into its FacebookCallback call. */
	public interface ResultHandler {
		boolean onActivityResult(int resultCode, Intent data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

	/** A later registration for the same request code replaces the earlier one. */
	public void register(int requestCode, ResultHandler handler) {
		handlers.put(requestCode, handler);
	}

	/** True when a handler took the result. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		ResultHandler handler = handlers.get(requestCode);
		return handler != null && handler.onActivityResult(resultCode, data);
	}
}
