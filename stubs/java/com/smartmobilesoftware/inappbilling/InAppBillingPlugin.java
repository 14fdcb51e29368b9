/* Stand-in for the in-app billing plugin's InAppBillingPlugin (stubs/): makes the billing helper for the activity. */
package com.smartmobilesoftware.inappbilling;

import android.app.Activity;

import com.smartmobilesoftware.util.IabHelper;

public class InAppBillingPlugin {

	private final Activity activity;
	private IabHelper helper = null;

	public InAppBillingPlugin(Activity activity) {
		this.activity = activity;
	}

	public void init() {
		helper = new IabHelper(activity);
	}

	public IabHelper getHelper() {
		return helper;
	}
}
