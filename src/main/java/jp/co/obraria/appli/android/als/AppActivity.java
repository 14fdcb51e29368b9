/*
 * Hosts a Cocos2d-x game and bridges it to Android services. Native code calls the public methods
 * to drive web views, text input boxes, video playback, billing, local notifications and a
 * terms/login overlay, and Java reports back through the native methods. onCreate wires these up
 * in order: preferences, the server-host lookup, Facebook, AppsFlyer, a splash overlay, the
 * controller maps and billing. Much of the state is static and shared, above all _appActivity, the
 * two tag-keyed controller maps, the billing staging fields and the hosts that the Facebook login
 * path uses to build its post URL. The login flow starts in showAgreementDialog, goes through one
 * of the button handlers, and ends in nativeAgreementCallback with the stored callback handle.
 */
package jp.co.obraria.appli.android.als;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Tellera.ikemenals2017.R;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.weltenia.aid.WelteniaAID;
import com.weltenia.commons.http.WelteniaAsyncHttpResponseHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.smartmobilesoftware.inappbilling.InAppBillingPlugin;
import com.smartmobilesoftware.util.IabException;
import com.smartmobilesoftware.util.IabHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.obraria.appli.android.als.localNotification.LocalNotificationUtil;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {

	private static String TAG="BSA";

	/**
	 * Name of the private SharedPreferences file opened in onCreate; saveReloginKey stores its
	 * value under RELOGINKEY in that file.
	 */
	private static final String SPKey   = "isoauth";
	private static final String RELOGINKEY = "relogin_key";
	/**
	 * Stays null until onCreate assigns it, so saveReloginKey depends on onCreate having run
	 * first.
	 */
	private static SharedPreferences sPrefs;
	private LoginManager loginManager;

	/**
	 * Shared by the Facebook login registration in buttonOnClickFB and by onActivityResult, which
	 * passes every result to it.
	 */
	static public CallbackManager callbackManager =null;
	/**
	 * onActivityResult reads this flag and clears it, then reports the end of playback through
	 * videoFinished.
	 */
	public static boolean IS_PLAYING_VIDEO = false;
	public static boolean IS_FINISH_PUSH_DIALOG = false;
	/**
	 * Taken from the billing plugin in onCreate and disposed and nulled in onDestroy.
	 * onActivityResult calls it without a null check, so results are expected to arrive between
	 * those two points.
	 */
	static public IabHelper mHelper = null;
	/**
	 * Staging fields that copy native arguments into statics so the UI-thread runnables can read
	 * them. A second call made before the runnable runs overwrites the values it will see.
	 */
	public static String mItemIDs = "";
	public static String mItemId = "";
	public static String mSaveItemIDs = "";
	public static String mPaymentToken = "";
	public static String mOrderId = "";
	public static String mSku = "";
	private InAppBillingPlugin iabPlugin;

	public static final int REQUEST_CODE_COMPLIANCE = 1001;

	public static FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Both hosts stay empty until fetchDefaultDomain's result is parsed, and they remain empty if
	 * the lookup or parse fails.
	 */
	public static String URL_FQDN = "";
	public static String API_URL_FQDN = "";

	/**
	 * Input boxes keyed by the native tag. openEditText adds an entry, removeEditText drops it,
	 * and the other text methods ignore unknown tags.
	 */
	static Map<Long, InputBoxController> _intputBoxHashMap;
	/**
	 * Assigned in onCreate; the static entry points dereference it, so they rely on onCreate
	 * having run.
	 */
	static AppActivity _appActivity = null;
	/**
	 * Web view controllers keyed by the native tag. The tag-based methods below look an entry up
	 * and do nothing when it is absent.
	 */
	static Map<Long, WebViewController> _webViewHashMap;
	/**
	 * A value of -1 means no current web view. removeWebView resets it to -1, and onActivityResult
	 * uses it to hide the fade view.
	 */
	static Long _tagCurrentWebView = -1L;
	/**
	 * Polled by waitSettingVideoPlayerActivity and read by the skip-button methods.
	 */
	static VideoPlayerActivity _videoPlayerActivity = null;

	/**
	 * Native handle saved by showAgreementDialog and passed back on every nativeAgreementCallback
	 * call.
	 */
	long _agreementDialogCallback = 0;
	private static String contentCode = "als";
	public ViewGroup fblogin;
	CheckBox chkLicense;
	private Button btnLicense;
	/**
	 * Mirrors the license checkbox through the listener installed in showAgreementDialog; both
	 * login buttons act only when it is true.
	 */
	boolean License_checked = false;
	public static final int REQUESTCODE = 54321;


	public LayoutInflater inflater;
	public ViewGroup contentRoot;
	public LinearLayout mSplashLayout;
	public ImageView mSplashImage;
	public Animation mFadeOutAnimation;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		sPrefs = getSharedPreferences(SPKey, MODE_PRIVATE);


		// Runs asynchronously, so URL_FQDN and API_URL_FQDN are still empty when onCreate returns.
		fetchDefaultDomain(this);
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		initialAF();

		// Must be set before the inflater line below, which reads it, and before any native call
		// reaches the static methods.
		_appActivity = this;

		mSplashLayout = new LinearLayout(this);
		mSplashLayout.setBackgroundColor(Color.BLACK);
		mSplashImage = new ImageView(this);
		mSplashImage.setImageResource(R.drawable.messenger_bubble_small_blue);
		mSplashImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

		contentRoot = (ViewGroup) findViewById(android.R.id.content);

		mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);

		inflater = _appActivity.getLayoutInflater();
		// Inflated with a null parent so the overlay is not attached yet. showAgreementDialog adds
		// it to contentRoot, and the login paths remove it.
		fblogin = (ViewGroup) inflater.inflate(R.layout.activity_video,null);

		chkLicense = (CheckBox) fblogin.findViewById(R.id.confirmation_code);
		btnLicense = (Button) fblogin.findViewById(R.id.progress_bar);

		// ORs the underline flag into the existing paint flags so the button's other text flags
		// are kept.
		btnLicense.setPaintFlags(btnLicense.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		mSplashLayout.addView(mSplashImage);

		// The splash layout goes on top of the game view inside the content root until the delayed
		// runnable hides it.
		contentRoot.addView(mSplashLayout);

		// Fade out the splash screen after three seconds
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				mSplashLayout.startAnimation(mFadeOutAnimation);

				mSplashLayout.setVisibility(View.GONE);

			}

		}, 3000);

		// The controller maps are created here; tag-based calls arriving before this point would
		// find them null.
		_webViewHashMap = new HashMap<Long, WebViewController>();
		_intputBoxHashMap= new HashMap<Long, InputBoxController>();

		hideNavigationBar();
		// Keeps the soft keyboard hidden when the window first gets focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		iabPlugin = new InAppBillingPlugin(this);
		iabPlugin.init();
		// The helper is fetched only after init, so mHelper refers to the plugin's initialised
		// helper.
		mHelper = iabPlugin.getHelper();

		AppsFlyerLib.getInstance().sendDeepLinkData(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// WebView timers are process-wide, so pausing and resuming through one view affects every
		// WebView in the app.
		if (WebViewController.getWebView() != null) {
			WebViewController.getWebView().resumeTimers();
		}

		hideNavigationBar();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (WebViewController.getWebView() != null) {
			WebViewController.getWebView().pauseTimers();
		}
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		UtilityAndroid.app = this;
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Arguments are red, green, blue, alpha, depth and stencil: an RGB565 surface with no
		// alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	public static native void startGameMain();

	public static native void didCompleteLoadingForLSID(String lsId);

	public static native void hideLoadingLayer();

	public static native void videoFinished(String playerStatus);


	/**
	 * Reports the terms/login result for the handle saved in _agreementDialogCallback; each call
	 * in this class passes true.
	 */
	public static native void nativeAgreementCallback(long callback, boolean agreed);

	/**
	 * These four are driven by the integer extra returned from ComplianceActivity in
	 * onActivityResult, for values 0 to 3.
	 */
	public static native void onDeclineInput();
	public static native void onCancelInput();
	public static native void onResponseReceiveCheck();
	public static native void onDismissCheck();


	/** Returns false when the body cannot be read or has no "response", so the post counts as failed. */
	public static boolean decodeByteToJSON(byte[] contentByte){

		// Decoded with the platform default charset.
		String contentString = new String(contentByte);

		try {
			JSONObject contentJson = new JSONObject(contentString);
			JSONArray responseJson = new JSONArray();
			Log.d(TAG, "contentJson:" + contentJson);
			Log.d(TAG, "responseJson:" + responseJson);
			// For either value of valid the returned uuid is saved, the overlay removed and
			// agreement reported to native code.
			if (!contentJson.isNull("response")) {

				// A non-array "response" causes a ClassCastException and an empty array causes a
				// JSONException from getJSONObject(0); the catch-all turns both into false.
				JSONArray responseArray = (JSONArray) contentJson.get("response");
				JSONObject jObject = responseArray.getJSONObject(0);
				JSONObject data = jObject.getJSONObject("data");

				boolean valid = data.getBoolean("valid");
				Log.d(TAG, "valid:" + valid);

				if (valid) {
					Log.d(TAG, "UUID未重置");
					String bindUid = data.getString("uuid");
					WelteniaAID.saveUUID(_appActivity, bindUid);
					_appActivity.contentRoot.removeView(_appActivity.fblogin);
					nativeAgreementCallback(_appActivity._agreementDialogCallback, true);
				} else {
					Log.d(TAG, "UUID已重置");
					String bindUid = data.getString("uuid");
					WelteniaAID.saveUUID(_appActivity, bindUid);
					_appActivity.contentRoot.removeView(_appActivity.fblogin);
					nativeAgreementCallback(_appActivity._agreementDialogCallback, true);
				}
			} else {
				throw new JSONException("no response");
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * apply commits asynchronously, so the new value is visible in memory at once but may reach
	 * disk later.
	 */
	private static void saveReloginKey(String reloginKey) {
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putString(RELOGINKEY, reloginKey);
		editor.apply();
	}


	/**
	 * The menu and button methods below only forward to GlobalMenuController with this activity
	 * where it needs one.
	 */
	public void showGlobalMenu(int deviceWidth, int deviceHeight)
	{
		GlobalMenuController.showGlobalMenu(deviceWidth, deviceHeight, this);
	}

	public void hideGlobalMenu()
	{
		GlobalMenuController.hideGlobalMenu(this);
	}

	public void changeEnableOfAllButtons(boolean isEnabled){
		GlobalMenuController.changeEnableOfAllButtons(isEnabled);
	}

	public void changeEnableOfSpecifiedButtons(int buttonsIndex){
		GlobalMenuController.changeEnableOfSpecifiedButtons(buttonsIndex);
	}

	public void showIconOfDurningEvent()
	{
		GlobalMenuController.showIconOfDurningEvent();
	}

	public void hideIconOfDurningEvent()
	{
		GlobalMenuController.hideIconOfDurningEvent();
	}

	public static AppActivity getInstance() { return _appActivity; }

	/**
	 * Returns "" when the package lookup fails.
	 */
	public static String getAppVersion() {
		String version="";

		Context context = getContext().getApplicationContext();
		PackageManager packageManager = context.getPackageManager();
	    try {
	        PackageInfo packageInfo = packageManager.getPackageInfo(
	                context.getPackageName(), 0);
	        version = packageInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    }

	    return version;
	}

	/**
	 * Built by string concatenation, so a failed lookup yields "0".
	 */
	public static String getAppVersionCode()
	{
		int versionCode=0;

		Context context = getContext().getApplicationContext();
		PackageManager packageManager = context.getPackageManager();
	    try {
	        PackageInfo packageInfo = packageManager.getPackageInfo(
	                context.getPackageName(), 0);
	        versionCode = packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    }

	    return ""+versionCode;

	}


	/**
	 * Billing setup is posted to the UI thread and reads the static mItemIDs when it runs.
	 */
	public static void initIab(String itemsId) {
		mItemIDs = itemsId;


		_appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GooglePlay.initIab(_appActivity, mItemIDs);
			}
		});
	}

	/**
	 * A null or empty payment token skips the purchase with no callback; an IabException from
	 * GooglePlay.buyPoint is only logged.
	 */
	public static void buyPoint(String itemId, String payment_token) {
		mItemId =  itemId;
		mPaymentToken = payment_token;
		Log.d(TAG, "itemID: " + mItemId);
		_appActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(mPaymentToken != null && !mPaymentToken.equals("")){
					try {
						GooglePlay.buyPoint(_appActivity, mItemId, mPaymentToken);
					}catch (IabException e){
						e.printStackTrace();
					}
				}
			}
		});
	}

	public static void addItemID(String itemID) {
		// Copied into a final local, so the runnable keeps this call's value instead of a shared
		// static.
		final String itemid = itemID;

		_appActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				GooglePlay.addItemID(itemid);
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String originalJson = "";
		String signature = "";
		if (data != null) {
			SimpleDateFormat dfmt = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
			originalJson = data.getStringExtra("INAPP_PURCHASE_DATA");
			signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		}
		// After billing has been initialised, any result re-enables the menu buttons and hides the
		// current web view's fade. With tag -1 the map has no entry, so the hide does nothing.
		if( GooglePlay._sInitIab ) {
			try {
				changeEnableOfAllButtons(true);
				hideFadeView(_tagCurrentWebView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if ( IS_PLAYING_VIDEO ) {
			IS_PLAYING_VIDEO = false;
			videoFinished(VideoPlayerActivity.PLAYER_STATUS);
		}

		// Maps the compliance screen's intData 0, 1, 2 and 3 to decline, cancel, response-received
		// and dismiss; any other value triggers no native call.
		if (requestCode == REQUEST_CODE_COMPLIANCE) {
			Bundle b = data.getExtras();
			int getIntData = b.getInt("key.intData");

			if (getIntData == 0) {
				onDeclineInput();
			} else if (getIntData == 1) {
				onCancelInput();
			} else if (getIntData == 2) {
				onResponseReceiveCheck();
			} else if (getIntData == 3) {
				onDismissCheck();
			}
		}

		// Every result goes to the Facebook callback manager so that a Facebook login started from
		// buttonOnClickFB can finish.
		callbackManager.onActivityResult(requestCode,resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
		// IabHelper returns true only for the purchase results it handles, which are then only
		// logged here.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}

		hideNavigationBar();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void openWebview(String url, int w, int h, int x, int y, final int deviceW, final int deviceH, long tag, boolean isAnimated, boolean withCloseBar, boolean toShow) {
		WebViewController.openWebview(url, w, h, x, y, deviceW, deviceH, isAnimated, withCloseBar, this, toShow, tag);
	}

	/**
	 * The entry is dropped from the map before the controller tears down its view, and the
	 * current-tag marker is reset to -1 whichever tag was removed.
	 */
	public void removeWebView(long tag, boolean animated) {
		if ( _webViewHashMap != null && _webViewHashMap.size() > 0 ) {
			if ( _webViewHashMap.containsKey(tag) ) {
				WebViewController wvc = _webViewHashMap.get(tag);
				if( wvc != null ) {
					_webViewHashMap.remove(tag);
					wvc.removeWebView(animated, this);
					_tagCurrentWebView = -1L;
				}
			}
		}
	}

	/**
	 * Like the other tag-based web view methods, this skips an empty map, a missing tag and a null
	 * controller.
	 */
	public void showFadeView(long tag) {
		if ( _webViewHashMap != null && _webViewHashMap.size() > 0 ) {
			if ( _webViewHashMap.containsKey(tag) ) {
				WebViewController wvc = _webViewHashMap.get(tag);
				if( wvc != null ) {
					wvc.showFadeView(this);
				}
			}
		}
	}

	public void hideFadeView(long tag) {
		if ( _webViewHashMap != null && _webViewHashMap.size() > 0 ) {
			if ( _webViewHashMap.containsKey(tag) ) {
				WebViewController wvc = _webViewHashMap.get(tag);
				if( wvc != null ) {
					wvc.hideFadeView(this);
				}
			}
		}
	}

	public void reloadWebView(long tag) {
		if ( _webViewHashMap != null && _webViewHashMap.size() > 0 ) {
			if ( _webViewHashMap.containsKey(tag) ) {
				WebViewController wvc = _webViewHashMap.get(tag);
				if( wvc != null ) {
					wvc.reloadWebView(this);
				}
			}
		}
	}

	public void setLocalStorageItem(long tag, String key, String val) {
		if ( _webViewHashMap != null && _webViewHashMap.size() > 0 ) {
			if ( _webViewHashMap.containsKey(tag) ) {
				WebViewController wvc = _webViewHashMap.get(tag);
				if( wvc != null ) {
					wvc.setLocalStorageItem(key, val);
				}
			}
		}
	}

	public void clearWebStorageData(long tag) {
		if ( _webViewHashMap != null && _webViewHashMap.size() > 0 ) {
			if ( _webViewHashMap.containsKey(tag) ) {
				WebViewController wvc = _webViewHashMap.get(tag);
				if( wvc != null ) {
					wvc.clearWebStorageData();
				}
			}
		}
	}

	public void openEditText(String labelString, long tag, int fontSize, int w, int h, int x, int y, int intColor, int alignment, boolean isMultiLines, int deviceW, int deviceH) {
		InputBoxController _inputBoxController= new InputBoxController();
		// A repeated tag replaces the earlier map entry, leaving only the new controller reachable
		// by that tag.
		_intputBoxHashMap.put(tag, _inputBoxController);
		// y grows upwards in the game's coordinates, so top lies above bottom
		Rect rect = new Rect();
		// For example x=10, y=20, w=100, h=30 gives left 10, right 110, bottom 20, top 50.
		rect.bottom = y;
		rect.top = y + h;
		rect.left = x;
		rect.right = x + w;
		_inputBoxController.openEditText(labelString, rect, intColor, fontSize, alignment, isMultiLines, deviceW, deviceH, this);

	}

	/**
	 * The entry is removed from the map before the controller takes its view down; an unknown tag
	 * does nothing.
	 */
	public void removeEditText(long tag) {
		InputBoxController ibc = _intputBoxHashMap.get(tag);
		if (ibc != null)
		{
			_intputBoxHashMap.remove(tag);
			ibc.removeEditText(this);
		}
	}
	public String getEditText(long tag) {
		InputBoxController ibc = _intputBoxHashMap.get(tag);
		// Unknown tags read as "" rather than null.
		return ibc == null ? "" : ibc.getInputString();
	}

	public void setEditText(long tag, String text) {
		InputBoxController ibc = _intputBoxHashMap.get(tag);
		if(ibc != null)
			ibc.setInputString(text, this);
	}

	public void setFontColor(long tag, int intColor) {
		InputBoxController ibc = _intputBoxHashMap.get(tag);
		if (ibc != null)
			ibc.setFontColor(intColor,this);
	}

	/**
	 * Applies to every registered box, including ones currently disabled.
	 */
	public void hideAllEditText(boolean isHidden) {
		for (Map.Entry<Long, InputBoxController> entry : _intputBoxHashMap.entrySet()) {
			entry.getValue().setTextInputHidden(isHidden, this);
		}
	}

	public void setTextInputHidden(long tag, boolean isHidden) {
		InputBoxController ibc = _intputBoxHashMap.get(tag);
		if (ibc != null)
			ibc.setTextInputHidden(isHidden, this);
	}

	public void setWrapEnabled(long tag, boolean isWrapAllowed) {
		InputBoxController ibc = _intputBoxHashMap.get(tag);
		if (ibc != null) {
			// Only sets the field; no view update is triggered here.
			ibc.isWrapEnabled = isWrapAllowed;
		}
	}

	public void setTextInputIsEnable(long tag, boolean isEnable) {
		InputBoxController ibc = _intputBoxHashMap.get(tag);
		if (ibc != null)
			ibc.setTextInputIsEnable(isEnable, this);
	}

	public void startVideoPlayerActivity(String videoPath) {
		Intent intent = new Intent(AppActivity.getContext().getApplicationContext(), VideoPlayerActivity.class);
		intent.putExtra("videofilepath", videoPath);
		intent.setAction(Intent.ACTION_VIEW);
		// Request code 0. The result comes back through onActivityResult, which calls
		// videoFinished when IS_PLAYING_VIDEO is set.
		startActivityForResult(intent, 0);
	}

	public void showSkipButtonOnMovie() {
		// The wait sleeps the calling thread, so the runnable is posted only once
		// _videoPlayerActivity is non-null.
		waitSettingVideoPlayerActivity();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(_videoPlayerActivity != null)
					_videoPlayerActivity.showSkipButton();
			}
		});
	}

	public void hideSkipButtonOnMovie() {
		waitSettingVideoPlayerActivity();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(_videoPlayerActivity != null)
					_videoPlayerActivity.hideSkipButton();
			}
		});
	}

	// Blocks until the video player activity has registered itself
	public void waitSettingVideoPlayerActivity () {
		// Polls every 50 ms with no timeout. An interruption is logged and the loop keeps waiting.
		while ( _videoPlayerActivity == null ) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
	    return false;
	}

	public void sendFinishTutorial() {
	}
	

	public static void sendFinishBilling(String sku, String orderId) {
	}

	private static void sendFinishBillingForExternalSDK(String sku, String orderId,
			Map<String, String> itemMap) {
		float price = 0;
		if ( itemMap.containsKey("price") ) {
			// Strips an optional leading dot plus the leading non-digits, then every comma. For
			// example "$1,234.50" becomes "1234.50", which is rounded half-up to 1235.
			String itemPriceStr = itemMap.get("price").replaceAll("^[.]?\\D+|[,]", "");
			BigDecimal itemPrice_BigDecimal = new BigDecimal(Double.parseDouble(itemPriceStr));
			price = itemPrice_BigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
		}
		String currencyCode = "";
		if ( itemMap.containsKey("currency_code") ) {
			currencyCode = itemMap.get("currency_code");
		}
	}
	
	public static void removePurchaseInfoFromDB(String orderId, String sku) {

		mOrderId = orderId;
		mSku = sku;

		// Only the order id is passed to GooglePlay; the runnable reads mOrderId, so a later call
		// before it runs replaces the id.
		_appActivity.runOnUiThread(new Runnable() {

			@Override	
			public void run() {
				GooglePlay.removePurchaseInfoFromDB(mOrderId);
			}	
		});
	}
	
	/**
	 * Without a current Facebook token, the overlay is shown and the checkbox listener installed,
	 * and the native result waits for a button handler. With a token, the login events are logged
	 * and agreement is reported at once without the overlay.
	 */
	public static void showAgreementDialog(long callback) {

		_appActivity._agreementDialogCallback = callback;

		_appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AccessToken FBCAccesstoken = AccessToken.getCurrentAccessToken();
				if(FBCAccesstoken == null) {
					// addView on a view that already has a parent throws, so the overlay is
					// expected to have been removed since its last display.
					_appActivity.contentRoot.addView(_appActivity.fblogin);

					_appActivity.chkLicense.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (!isChecked) {
								_appActivity.License_checked = false;
							}else if (isChecked) {
								_appActivity.License_checked = true;
							}
						}
					});
				}else{

					mFirebaseAnalytics.logEvent("FA_login", null);
					Map<String, Object> eventValue = new HashMap<String, Object>();
					eventValue.put("AF_login", "");
					AppsFlyerLib.getInstance().trackEvent(_appActivity,"AF_login",eventValue);

					nativeAgreementCallback(_appActivity._agreementDialogCallback, true);
				}
			}
		});
	}



	private void startGCM()
	{
	}

	public void hideNavigationBar () {
		// Immersive sticky mode lets a swipe bring the bars back for a moment before they hide
		// again. The method is called again on resume and after each activity result.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	public void showMinorsInputDialog() {
		Intent intent = new Intent(AppActivity.getContext().getApplicationContext(), ComplianceActivity.class);
		// The outcome arrives in onActivityResult under REQUEST_CODE_COMPLIANCE.
		startActivityForResult(intent, REQUEST_CODE_COMPLIANCE);
	}

	public String getMetaData(String key) {
		ApplicationInfo applicationInfo;
		// "empty" is returned only when the package lookup fails; a missing key makes
		// Bundle.getString return null.
		String metaData = "empty";

		try {
			applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			metaData = applicationInfo.metaData.getString(key);
		} catch(PackageManager.NameNotFoundException ignored) {}

		return metaData;
	}

	public Boolean getMetaDataBool(String key) {
		ApplicationInfo applicationInfo;
		// A missing key makes Bundle.getBoolean return false.
		Boolean value = false;

		try {
			applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			value = applicationInfo.metaData.getBoolean(key);
		} catch(PackageManager.NameNotFoundException ignored) {}

		return value;
	}

	private void initialAF() {
		// Reads the AppsFlyer currency code and dev key from manifest meta-data before tracking
		// starts; device tracking is disabled only when that flag is true.
		String code = getMetaData("AF_CurrencyCode");
		AppsFlyerLib.getInstance().setCurrencyCode(code);
		String devKey = getMetaData("AF_DevKey");
		AppsFlyerLib.getInstance().startTracking(getApplication(), devKey);
		Boolean afDeviceTrackingDisabled = getMetaDataBool("AF_DeviceTrackingDisabled");
		if (afDeviceTrackingDisabled) {
			AppsFlyerLib.getInstance().setDeviceTrackingDisabled(true);
		}
	}


	/**
	 * Performs a blocking GET for the server list and returns the body as UTF-8 text, so callers
	 * must run it off the UI thread.
	 */
	private static String getDefaultDomain() throws ClientProtocolException, IOException, JSONException, PackageManager.NameNotFoundException {

		URL cUrl = new URL("https", "env.gameserver.example", "/gameServerList.json");
		HttpURLConnection con = (HttpURLConnection)cUrl.openConnection();
		con.setRequestMethod("GET");
		con.setRequestProperty("Connection", "Keep-Alive");
		con.getInputStream();
		int status = con.getResponseCode();

		InputStream in = null;
		// From status 400 up the body comes from the error stream; any status other than 200 then
		// closes that stream and throws an IOException with the code.
		if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
			in = con.getErrorStream();
		} else {
			in = con.getInputStream();
		}

		if (status != HttpURLConnection.HTTP_OK) {
			in.close();
			throw new IOException("HTTP Status : " + status);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies the stream one byte at a time until read returns -1 at end of stream.
		while (true) {
			int readed = in.read();
			if (readed == -1) {
				break;
			}

			out.write(readed);
		}
		byte[] buf = out.toByteArray();

		in.close();
		out.close();

		return new String(buf, "UTF-8");

	}


	// Picks the web and API hosts for this app version from the server list, falling back to the "default" entry
	public void fetchDefaultDomain(final Context context) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return getDefaultDomain();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Any failure yields "{}". onPostExecute then gets a JSONException from
				// getJSONArray("google"), which is logged, and the hosts stay empty.
				return "{}";
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					String version = pInfo.versionName;
					JSONObject responseJson = new JSONObject(result);
					JSONArray serverList = responseJson.getJSONArray("google");
					// With versionName "1.2" and entries "default" then "1.2", the default hosts
					// are set first and then replaced by the exact match. With "1.2" listed first,
					// the later "default" is skipped because URL_FQDN is already non-empty.
					for (int i = 0; i < serverList.length(); i++) {
						JSONObject verObject = serverList.getJSONObject(i);
						String verKey = verObject.getString("version");
						if(verKey.equals(version)) {
							URL_FQDN = verObject.getString("webUrl");
							API_URL_FQDN = verObject.getString("apiUrl");
						}else if(verKey.equals("default") && (URL_FQDN == null || URL_FQDN.isEmpty())){
							URL_FQDN = verObject.getString("webUrl");
							API_URL_FQDN = verObject.getString("apiUrl");
						}
					}
					Log.d(TAG, "web: " + URL_FQDN + " api: " + API_URL_FQDN);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	public void buttonOnClickFB(View view){

		// Without the ticked checkbox, only the terms reminder below is shown. With it, a
		// confirmation dialog starts the Facebook login.
		if(License_checked) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(_appActivity);
			alertDialog.setTitle("請注意！ ");
			alertDialog.setMessage("帳號會自動抓取目前手機FB程式中登入的帳號。\n若是此帳號已經有遊戲資料，將直接把目前的遊戲資料覆蓋掉。\n是否確認進行此操作？");

			alertDialog.setPositiveButton("確認進行", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AccessToken FBCAccesstoken = AccessToken.getCurrentAccessToken();
					Log.d(TAG, "FB_CurrentAccessToken: " +  FBCAccesstoken);

					// The callback is registered on the shared callbackManager, which
					// onActivityResult feeds, before logInWithReadPermissions opens the login
					// screen.
					LoginManager.getInstance().registerCallback(callbackManager,
							new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {
								Log.d(TAG, "Facebook login success!");
								Log.d(TAG,"登入成功");
								mFirebaseAnalytics.logEvent("FA_login", null);

								Map<String, Object> eventValue = new HashMap<String, Object>();
								eventValue.put("AF_login", "");
								AppsFlyerLib.getInstance().trackEvent(_appActivity,"AF_login",eventValue);
								Log.d(TAG, "FBAccessToken received");
								Log.d(TAG, "FB_AppID: " + loginResult.getAccessToken().getApplicationId() );
								Log.d(TAG, "FB_UserID: " + loginResult.getAccessToken().getUserId());

								// Requests the logged-in user's id, name and email; the result
								// arrives asynchronously in onCompleted.
								GraphRequest request = GraphRequest.newMeRequest(
										loginResult.getAccessToken(),
										new GraphRequest.GraphJSONObjectCallback() {
											@Override
											public void onCompleted(JSONObject object, GraphResponse response) {
												try {

													int responseCode = response.getConnection().getResponseCode();
													// Fields are read only on HTTP 200. Another status, or
													// a JSONException from getString when a field such as
													// email is absent, is caught below: the token is
													// cleared and the Facebook error dialog shown.
													if (responseCode == HttpURLConnection.HTTP_OK) {
														String id = object.getString("id");
														String name = object.getString("name");
														String email = object.getString("email");
														String FBtoken = AccessToken.getCurrentAccessToken().getToken();
														Log.d(TAG, "Facebook id:" + id);
														Log.d(TAG, "Facebook name:" + name);
														Log.d(TAG, "Facebook email:" + email);

														// The rand parameter is the current time in epoch
														// milliseconds plus "-1", so it changes on every
														// post.
														String url = API_URL_FQDN + "/api/get/data?rand=" + (new Date()).getTime() + "-1";
														String uuid="";
														try {
															// If the id lookup throws, the post goes ahead with
															// an empty uuid.
															uuid = WelteniaAID.getWelteniaAID(_appActivity);
														} catch (Exception e) {
															e.printStackTrace();
														}
														Log.d(TAG, "uuid: " + uuid);

														JSONObject json = JsonUtils.createCodeValidateJson(_appActivity, id, uuid, name, email, FBtoken);

														JsonUtils.postJson(_appActivity, url, json, new WelteniaAsyncHttpResponseHandler() {
														@Override
														public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
															Log.d(TAG, "send success");
															// A body that decodeByteToJSON rejects goes through
															// onFailure with a null error, the same as a network
															// failure.
															if (!decodeByteToJSON(responseBody)) {
																onFailure(statusCode, headers, responseBody, null);
															}
														}
														@Override
														public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
															Log.d(TAG, "send failure");

															// Clearing the token means the next
															// showAgreementDialog shows the overlay again
															// instead of reporting agreement right away.
															AccessToken.setCurrentAccessToken(null);

															AlertDialog.Builder alertDialog = new AlertDialog.Builder(_appActivity);
															alertDialog.setTitle("發生連線錯誤");
															alertDialog.setMessage("無法連結遊戲伺服器，請檢查網路狀況後再試。");

															alertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																}
															});
															alertDialog.create().show();
														}
													});

													} else {
														throw new IOException("HTTP Status : " + responseCode);
													}

												} catch (IOException e) {
													e.printStackTrace();
													AccessToken.setCurrentAccessToken(null);
													// onError here resolves to the enclosing
													// FacebookCallback's onError, so JSON and HTTP
													// failures show the same Facebook error dialog.
													onError(new FacebookException(e.toString()));
												} catch (JSONException e) {
													e.printStackTrace();
													AccessToken.setCurrentAccessToken(null);
													onError(new FacebookException(e.toString()));
												}
											}
										});
								Bundle parameters = new Bundle();
								parameters.putString("fields", "id, name, email");
								request.setParameters(parameters);
								request.executeAsync();


							}

							@Override
							public void onCancel() {
								// Cancelling only logs, so the overlay stays up and the native
								// callback stays pending.
								Log.d(TAG, "Facebook login cancel!");
							}

							@Override
							public void onError(FacebookException e) {
								Log.d(TAG, "Facebook login error!");

								AlertDialog.Builder alertDialog = new AlertDialog.Builder(_appActivity);
								alertDialog.setTitle("發生連線錯誤");
								alertDialog.setMessage("Facebook連線錯誤，請檢查網路狀況後再試。");

								alertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								alertDialog.create().show();

							}
						});

				Log.d(TAG,"Start Login!");
				List<String> permissions = new ArrayList<String>();
				// The email permission is requested because the Graph request above reads the
				// email field.
				permissions.add("email");
				LoginManager.getInstance().logInWithReadPermissions(_appActivity, permissions);


					dialog.dismiss();
				}
			});
			alertDialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.create().show();

		}else{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(_appActivity);
			alertDialog.setTitle("服務條款");
			alertDialog.setMessage("請確認並同意服務條款。");

			alertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.create().show();
		}
	}


	public void buttonOnClickNormal(View view){

		if(License_checked) {

			// Logs the same login events as the token branch of showAgreementDialog, then removes
			// the overlay and reports agreement without any server call.
			mFirebaseAnalytics.logEvent("FA_login", null);
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("AF_login", "");
			AppsFlyerLib.getInstance().trackEvent(_appActivity,"AF_login",eventValue);

			_appActivity.contentRoot.removeView(_appActivity.fblogin);
			nativeAgreementCallback(_appActivity._agreementDialogCallback, true);
		}else{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(_appActivity);
			alertDialog.setTitle("服務條款");
			alertDialog.setMessage("請確認並同意服務條款。");

			alertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.create().show();
		}

	}



	public void buttonOnClickLicense(View view){
		Uri uriLicense = Uri.parse("https://www.terms-portal.example/member-rule");
		// Opens the terms page in whatever app handles ACTION_VIEW for the URI.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,uriLicense);
		startActivity(intent);
	}

	public void setLocalNotification(int intervalSeconds, String localMsg, String notificationId, String title) {
		// String.hashCode is deterministic, so the same notificationId passed to
		// cancelLocalNotification yields the same request code. Different ids can still share a
		// hash; for example "Aa" and "BB" both hash to 2112.
		int requestCode = notificationId.hashCode();

		LocalNotificationUtil.setLocalNotification(AppActivity.getContext(), localMsg, requestCode, intervalSeconds, title);

	}

	public void cancelLocalNotification(String notificationId) {
		int requestCode = notificationId.hashCode();
		LocalNotificationUtil.cancelLocalNotification(getContext(), requestCode);

	}

}
