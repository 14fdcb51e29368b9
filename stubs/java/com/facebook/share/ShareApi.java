/* Stand-in for the Facebook SDK's ShareApi (stubs/): posts a link without UI for a current token holding publish_actions, answering on the main thread. */
package com.facebook.share;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {

	private ShareApi() {
	}

	public static void share(final ShareLinkContent content, final FacebookCallback<Sharer.Result> callback) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		final String error = token == null || !token.getPermissions().contains("publish_actions")
				? "publish_actions permission is required" : linkError(content.getContentUrl());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					callback.onError(new FacebookException(error));
				} else {
					callback.onSuccess(new Sharer.Result());
				}
			}
		});
	}

	/** Null for an http(s) link, else why it cannot be shared. */
	public static String linkError(Uri link) {
		String scheme = link == null ? null : link.getScheme();
		return "http".equals(scheme) || "https".equals(scheme) ? null : "Content URL must be an http:// or https:// url: " + link;
	}
}
