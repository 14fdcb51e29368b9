/* Stand-in for the Facebook SDK's FacebookSdk (stubs/): takes the app id from the manifest meta-data and restores the saved current token. */
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class FacebookSdk {

	private static String applicationId = null;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		Context app = context.getApplicationContext();
		try {
			Bundle metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
			applicationId = metaData == null ? null : metaData.getString("com.facebook.sdk.ApplicationId");
		} catch (PackageManager.NameNotFoundException e) {
			applicationId = null;
		}
		AccessToken.restore(app);
	}

	public static synchronized String getApplicationId() {
		return applicationId;
	}
}
