/* Stand-in for the Facebook SDK's ShareDialog (stubs/): shares an http(s) link, or ends as StandIn's next dialog outcome says. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends DialogBase<Sharer.Result> {

	public ShareDialog(Activity activity) {
		super(0xface + 1);
	}

	/** Only link content can be shown. */
	public static boolean canShow(Class<?> contentType) {
		return contentType == ShareLinkContent.class;
	}

	public void show(ShareLinkContent content) {
		answer(ShareApi.linkError(content.getContentUrl()), new Intent());
	}

	@Override
	public Sharer.Result result(Intent data) {
		return new Sharer.Result();
	}
}
