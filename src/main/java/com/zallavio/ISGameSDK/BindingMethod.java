package com.zallavio.ISGameSDK;

import org.json.JSONObject;

/**
 * Receiver of an Http_Platform request: the progress dialog is shown while it runs, and done gets
 * the server reply.
 */
public interface BindingMethod {

	public void done(JSONObject result);

	public void showProgressDialog();

	public void dismissProgressDialog();
}
