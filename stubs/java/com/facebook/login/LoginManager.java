/* Stand-in for the Facebook SDK's LoginManager (stubs/): logs in StandIn's user (or cancels or fails as StandIn says), posting the result on the main thread. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.StandIn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * A login's result goes, as an activity result, to the CallbackManager the callback was last
 * registered with. On success the token ("fbtoken-" + user id + "-" + login number, granting the
 * asked permissions, public_profile and those the same user held) becomes current before
 * onSuccess, and the user becomes an app user.
 */
public class LoginManager {

	static final int REQUEST_CODE = 0xface;

	private static LoginManager instance = null;

	private CallbackManager callbackManager = null;
	private int logins = 0;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callbackManager = callbackManager;
		callbackManager.register(REQUEST_CODE, callback, new CallbackManager.Results<LoginResult>() {
			@Override
			public LoginResult result(Intent data) {
				AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("applicationId"),
						data.getStringExtra("userId"), data.getStringArrayListExtra("permissions"));
				AccessToken.setCurrentAccessToken(token);
				return new LoginResult(token);
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	public void setDefaultAudience(DefaultAudience defaultAudience) {
	}

	private void logIn(Collection<String> permissions) {
		Intent data = new Intent();
		int resultCode = Activity.RESULT_OK;
		int outcome = StandIn.takeLoginOutcome();
		if (outcome == StandIn.CANCEL) {
			resultCode = Activity.RESULT_CANCELED;
		} else if (outcome == StandIn.ERROR) {
			data.putExtra("error", "Stand-in login error");
		} else {
			String[] user = StandIn.loggingInUser();
			Set<String> granted = new TreeSet<String>(permissions);
			granted.add("public_profile");
			AccessToken old = AccessToken.getCurrentAccessToken();
			if (old != null && old.getUserId().equals(user[0])) {
				granted.addAll(old.getPermissions());
			}
			StandIn.addAppUser(user[0]);
			data.putExtra("token", "fbtoken-" + user[0] + "-" + (++logins));
			data.putExtra("applicationId", FacebookSdk.getApplicationId());
			data.putExtra("userId", user[0]);
			data.putStringArrayListExtra("permissions", new ArrayList<String>(granted));
		}
		CallbackManager.post(callbackManager, REQUEST_CODE, resultCode, data);
	}
}
