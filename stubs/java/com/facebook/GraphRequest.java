/* Stand-in for the Facebook SDK's GraphRequest (stubs/): answers /me, /me/friends and /me/invitable_friends from StandIn's users for the token's user. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Honours the fields (id, name, email with the email permission, picture), limit and excluded_ids
 * parameters. Friends need the user_friends permission. Invitable friends carry an invite token
 * "invite-" + their id in place of the id.
 */
public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private Bundle parameters;
	private final Callback callback;

	/**
	 * The httpMethod argument is ignored in this stub. The real GraphRequest sends the request
	 * with that method.
	 */
	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/** Answers on the calling thread and calls the callback there. */
	public GraphResponse executeAndWait() {
		GraphResponse response = answer();
		if (callback != null) {
			callback.onCompleted(response);
		}
		return response;
	}

	/** Answers later on the main thread. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				executeAndWait();
			}
		});
	}

	/**
	 * Nothing goes over the network in this stub: the answer is built from StandIn's users, where
	 * the real SDK calls the Graph API.
	 */
	private GraphResponse answer() {
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		String url = "https://graph.facebook.com/" + path;
		String[] me = accessToken == null ? null : StandIn.user(accessToken.getUserId());
		if (me == null) {
			return error(url, 400, "An active access token must be used to query information about the current user.");
		}
		Bundle params = parameters == null ? new Bundle() : parameters;
		String fields = params.getString("fields", "id,name");
		try {
			if (path.equals("me")) {
				return new GraphResponse(url, 200, user(me[0], me, fields).toString());
			}
			boolean appUsers = path.equals("me/friends");
			if (appUsers || path.equals("me/invitable_friends")) {
				int limit = Integer.parseInt(params.getString("limit", "25"));
				String excluded = params.getString("excluded_ids", "");
				JSONArray data = new JSONArray();
				if (accessToken.getPermissions().contains("user_friends")) {
					List<String[]> friends = StandIn.friendsOf(me[0]);
					for (String[] f : friends) {
						String id = appUsers ? f[0] : "invite-" + f[0];
						if (StandIn.isAppUser(f[0]) == appUsers && data.length() < limit && !excluded.contains("'" + id + "'")) {
							data.put(user(id, f, fields));
						}
					}
				}
				return new GraphResponse(url, 200, new JSONObject().put("data", data).toString());
			}
		} catch (JSONException e) {
			return error(url, 500, e.getMessage());
		}
		// Any other path gives this 400 error in this stub, though the Graph API serves many more
		// paths.
		return error(url, 400, "Unknown path components: /" + path);
	}

	/** The asked fields this user has; email only for the token's own user with the email permission. */
	private JSONObject user(String id, String[] u, String fields) throws JSONException {
		JSONObject o = new JSONObject();
		for (String field : fields.split(",")) {
			field = field.trim();
			if (field.equals("id")) {
				o.put("id", id);
			} else if (field.equals("name")) {
				o.put("name", u[1]);
			} else if (field.equals("email") && u[2] != null && u[0].equals(accessToken.getUserId()) && accessToken.getPermissions().contains("email")) {
				o.put("email", u[2]);
			} else if (field.equals("picture")) {
				// In this stub is_silhouette is always true and the URL is fixed. The real API
				// reports the user's actual picture.
				o.put("picture", new JSONObject().put("data", new JSONObject()
						.put("url", "https://graph.facebook.com/" + u[0] + "/picture").put("is_silhouette", true)));
			}
		}
		return o;
	}

	private static GraphResponse error(String url, int status, String message) {
		String body;
		try {
			body = new JSONObject().put("error", new JSONObject().put("message", message)
					.put("type", status == 400 ? "OAuthException" : "GraphMethodException").put("code", status)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return new GraphResponse(url, status, body);
	}
}
