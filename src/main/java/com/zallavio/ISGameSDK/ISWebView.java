package com.zallavio.ISGameSDK;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app page for the terms and the privacy policy: a WebView in a dialog with a confirm button
 * that closes it.
 */
public class ISWebView {
	private static final String TAG = "ISWebView";
	private static ISWebView instance = null;
	private Context mContext;

	private ISWebView(Context context) {
		mContext = context;
	}

	/**
	 * One instance; each call takes the caller's context, so the page opens over that activity.
	 */
	public static ISWebView getIntance(Context context) {
		if (instance == null) {
			instance = new ISWebView(context);
		}
		instance.mContext = context;
		return instance;
	}

	public void showProvisionPage(String url) {
		ISLog.i(TAG, "showProvisionPage : " + url);
		WebView webView = new WebView(mContext);
		// Links open inside this page instead of a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);

		new AlertDialog.Builder(mContext)
				.setView(webView)
				.setPositiveButton(ResourceIDHelper.getInstance(mContext).getString("isg_dialog_confirm"), null)
				.show();
	}
}
