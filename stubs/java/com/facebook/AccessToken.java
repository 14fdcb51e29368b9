/* Stand-in for the Facebook SDK's AccessToken (stubs/): one user's token for an app with its permissions; the current one is saved in the app's preferences. */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccessToken {

	private static final String PREFS = "com.facebook.StandIn";

	private static AccessToken current = null;
	private static Context prefsContext = null;

	private final String token;
	private final String applicationId;
	private final String userId;
	private final Set<String> permissions;

	public AccessToken(String token, String applicationId, String userId, Collection<String> permissions) {
		this.token = token;
		this.applicationId = applicationId;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(new TreeSet<String>(permissions));
	}

	public String getToken() {
		return token;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return current;
	}

	/** Also saved once FacebookSdk.sdkInitialize has run, so a new start finds it. */
	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
		if (prefsContext != null) {
			String saved = null;
			if (accessToken != null) {
				try {
					saved = new JSONObject().put("token", accessToken.token).put("applicationId", accessToken.applicationId)
							.put("userId", accessToken.userId).put("permissions", new JSONArray(accessToken.permissions)).toString();
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
			prefsContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("current", saved).apply();
		}
	}

	/** Called by sdkInitialize: the current token becomes the one saved for this app, or none. */
	static synchronized void restore(Context context) {
		prefsContext = context;
		current = null;
		String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("current", null);
		if (saved != null) {
			try {
				JSONObject o = new JSONObject(saved);
				List<String> perms = new ArrayList<String>();
				JSONArray a = o.getJSONArray("permissions");
				for (int i = 0; i < a.length(); i++) {
					perms.add(a.getString(i));
				}
				current = new AccessToken(o.getString("token"), o.optString("applicationId", null), o.getString("userId"), perms);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
