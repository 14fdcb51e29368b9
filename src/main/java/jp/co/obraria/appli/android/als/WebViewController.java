/*
 * Shows one embedded web page over the game's native view and links the two in both directions.
 * Native code reaches the page by evaluating JavaScript, and page scripts reach native code
 * through the JSBridge object registered as android. openWebview creates the controller once and
 * stores it in currentController; later calls reload, resize and re-show that same instance, and
 * removeWebView only hides its views. The views are a FrameLayout holding a vertical
 * LinearLayoutEx (web view plus optional close bar) with a white fade image above it; debug builds
 * add separate reload and close buttons. Every finished page load runs onPageFinished, which
 * passes the stored encoded id to JSBridge.getItem; getItem either reports didFinishLoad or writes
 * fresh ids and reloads.
 */
package jp.co.obraria.appli.android.als;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.weltenia.aid.WelteniaAID;
import com.weltenia.commons.http.WelteniaAsyncHttpResponseHandler;
import com.weltenia.commons.misc.WelteniaPackageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.obraria.appli.android.als.lib.util.ClipboardService;

import org.apache.http.Header;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * openWebview creates an instance and keeps it in currentController. The static JavaScript-sending
 * methods below all act on that instance and do nothing while it is null.
 */
public class WebViewController {
	static AppActivity mAppActivity;
	static String TAG = "WVC";
	/**
	 * Shared controller read by every static helper, the keyboard listener and the bridge
	 * callbacks. removeWebView does not clear it, so openWebview reuses it.
	 */
	static WebViewController currentController = null;
	WebView m_webView = null;
	private FrameLayout m_webLayout = null;
	private FrameLayout m_buttonLayout = null;
	private FrameLayout m_closeButtonLayout = null;
	private ImageButton m_closeBar = null;
	private LinearLayoutEx m_linearLayout = null;
	/**
	 * Flag set to 1 by JSBridge.hideFadeView. While it is 1, the end of an animated fade-in also
	 * hides the fade image.
	 */
	int isHideFadeView = 0;
	/**
	 * Close-bar choice from the last openWebview. setFadeInAnimation reads it to decide whether to
	 * make the close bar visible.
	 */
	private boolean withCloseBar = false;

	// Animationの作成用オブジェクト
	private Animation m_anim = null;
	
	// 背景にあるフェードイメージ
	ImageView m_fadeView = null;

	// ソフトウェアキーボードの表示・非表示をWeb側に通知する
	LinearLayoutEx.SoftwareKeyboardListener keyboardListener = new LinearLayoutEx.SoftwareKeyboardListener() {
		// Forwards the keyboard height reported by LinearLayoutEx as an integer argument; for
		// example, 720 becomes window.nativeToJsService.onShowKeyboard(720);. The call is posted
		// to the UI thread because WebView methods must run on the thread that owns the view.
		@Override
		public void onShowSoftwareKeyboard(int keyboardHeight) {
			if (currentController != null) {
				final String js_code = String.format(
						"window.nativeToJsService.onShowKeyboard(%d);", keyboardHeight);
				Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						currentController.m_webView.evaluateJavascript(js_code,
								null);
					}
				});
			}
		}

		// Hides the navigation bar first, on the calling thread, then tells the page the keyboard
		// is gone. With no controller the JavaScript call is skipped, but the navigation bar is
		// still hidden.
		@Override
		public void onHideSoftwareKeyboard() {
			((AppActivity) Cocos2dxHelper.getActivity()).hideNavigationBar();
			if (currentController != null) {
				final String js_code = String.format(
						"window.nativeToJsService.onHideKeyboard();");
				Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						currentController.m_webView.evaluateJavascript(js_code,
								null);
					}
				});
			}
		}
	};

	/**
	 * Asset paths opened through AssetManager. The close image serves both the debug close button
	 * and the close bar.
	 */
	static public final String WEB_VIEW_CLOSE_BUTTON_PATH = "md/common/button/common_button_close.png";
	static public final String WEB_VIEW_UPDATE_BUTTON_PATH = "md/common/button/common_button_web_view_update.png";
	/**
	 * Unscaled pixel size shared by both debug buttons. It is multiplied by dw /
	 * WEB_VIEW_BASE_WIDTH only when the display is wider than that base.
	 */
	static public int WEB_VIEW_UPDATE_BUTTON_SIZE = 64;
	static public int WEB_VIEW_BASE_WIDTH = 640;
	static public int WEB_VIEW_CHECK_INDEX = 2;
	
	/**
	 * Each method declared native is bound to native code at run time, and calling one before its
	 * library is loaded throws UnsatisfiedLinkError. Many are reached from JSBridge methods with
	 * the same or a matching name.
	 */
	static public native void timeoutWebTimer(String key);
	
	native public static void didFinishLoad();
	
	native public static void didFailLoadWithError(long errorCode, String errorDescription, String failingUrl);
	
	native public static void shouldStartLoadURL(String url);

	native public static void openInBrowser(String url);
	
	native public static void buyPointWithUrl(int webId, String inAppId,String ContinueUrl);

	native public static void hideInstructionOfGlobalMenu();
	
	native public static void showInstructionOfGlobalMenu();
	
	native public static void changeInstructionOfAllButtonsEnable(boolean isEnabled);
	
	native public static void changeInstructionOfSpecifiedButtonsEnable(int buttonsIndex);
	
	native public static void showInstructionOfDurningEventIcon();
	
	native public static void hideInstructionOfDurningEventIcon();
	
	native public static void setAdvertisementEvent(int status);

	native public static void playOpeningMovie();

	native public static String isExistStorySaveDataToWeb();
	
	native public static void removeChapterData(int chapterId);

	native public static String getWebAmebaUrl();

	native public static void showMinorsInputDialog();

	native public static void initVoiceDelegate();

	native public static void didChangeNickNameToWeb();

	native public static void fadeOutAllBgm();

	static public native void deleteSavedStoryData();

	native public static void playBgm(int id);

	native public static void playEffect(int id);

	native public static void stopAllBgm();

	native public static void stopAllEffect();

	native public static void stopVoice(long callBackFunc);

	/**
	 * Returns a long to the page through JSBridge. playVoice, stopVoice and releaseVoice take a
	 * long named callBackFunc, as do the voicePlayer notifications below.
	 */
	native public static long prepareVoiceByVoiceCodeAndURL(String fileName , String path);

	native public static void playVoice(long callBackFunc);

	native public static void releaseVoice(long callBackFunc);

	native public static void clearVoiceCache();

	native public static void stopAllVoice();

	native public static void changeBgmVolume(int id);

	native public static void changeSeVolume(int id);

	native public static String getBgmEnabled();

	native public static void setBgmEnabled(String flag);

	native public static void changeVoiceVolume(int id);

	native public static String getSeEnabled();

	native public static void setSeEnabled(String flag);

	native public static void setVoiceSetting(String flag);

	native public static String getVoiceSetting();

	native public static void setVibrationSetting(String flag);

	native public static String getVibrationSetting();

	native public static void setLocalNotificationSetting(String flag,String typeStr);

	native public static String getLocalNotificationSetting(String typeStr);

	native public static int getVoiceVolume();

	native public static void setVoiceVolume(int id);

	/**
	 * JSBridge.getItem calls this with 16 to make a fresh iv for encodeId.
	 */
	native public static String createKey(int keyLength);

	native public static String encodeId(String id,String iv);

	/**
	 * checkEncodedUUID decodes with the iv that getItem stored in local storage under 'iv', next
	 * to the encoded id.
	 */
	native public static String decodeId(String id,String iv);
	
	native public static void tutorialOver();
	
	native public static void gacha10();
	
	native public static void gacha1();

	native public static void startReport();
	
	native public static void bindAccount();

	/**
	 * Builds the whole view tree, starts loading url and leaves everything hidden until
	 * setFadeInAnimation shows it. m_webLayout is added to the activity before its children.
	 * m_fadeView is added after m_linearLayout, so as the later FrameLayout child it draws above
	 * the web view.
	 */
	public WebViewController(String url, int w, int h, int x, int y,
			int dw, int dh, boolean isAnimated, final AppActivity appActivity) {

		// WebViewの親となるレイアウトを生成する
		m_webLayout = createWebViewLayout(appActivity);

		// ウェブビュー用のレイアウトの生成とコンテントの追加
		appActivity.addContentView(m_webLayout,
				buildWebViewLayoutParams(w, h, x, y, dw, dh));

		m_linearLayout = createRootLinearLayout(appActivity);
		// Keyboard show and hide events from this layout reach the page through keyboardListener.
		m_linearLayout.setListener(keyboardListener);
		m_webLayout.addView(m_linearLayout);

		// The web view starts with weight 9 of the layout's weight sum of 10 and the close bar
		// with 1. setCloseBar later changes this when the bar is removed.
		m_webView = createWebView(appActivity);
		m_linearLayout.addView(m_webView);

		m_closeBar = createCloseBar(appActivity);
		m_linearLayout.addView(m_closeBar);

		showIndicater(appActivity);

		// WebViewのイベントをキャチする
		m_webView.setWebViewClient(new KBWebViewClient());

		// 開発モードの場合にボタンを生成・追加する
		if(UtilityAndroid.isDebug()) {
			// Debug builds only: the reload and close buttons are added to the activity as
			// siblings of m_webLayout, not inside it. For that reason every later use of them sits
			// under the same isDebug check.
			m_buttonLayout = createReloadButtonView(appActivity);
			appActivity.addContentView(m_buttonLayout,
					buildReloadButtonLayoutParams(w, h, x, y, dw, dh));

			m_closeButtonLayout = createCloseButtonView(appActivity);
			appActivity.addContentView(m_closeButtonLayout,
					buildCloseButtonLayoutParams(w, h, x, y, dw, dh));
			// Enables remote inspection of web content in debug builds. This static setting
			// applies to every WebView in the process.
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// 背後のフェードイメージを設定
		m_fadeView = createFadeView(appActivity);
		m_webLayout.addView(m_fadeView);

		// WebViewのコンテンツをロードさせる
		HashMap<String,String> headers = createCustomHeaders();
		// The X-CY-IDENTIFY header from createCustomHeaders is attached to this top-level request.
		m_webView.loadUrl(url, headers);
		
		// 描画しない状態にする
		m_linearLayout.setVisibility(View.GONE);
		m_fadeView.setVisibility(View.GONE);
		if(UtilityAndroid.isDebug()) {
			m_buttonLayout.setVisibility(View.GONE);
			m_closeButtonLayout.setVisibility(View.GONE);
		}

		// Release builds enable the application cache in the app's files directory and switch to
		// LOAD_DEFAULT, replacing the LOAD_NO_CACHE set in createWebView. Debug builds keep
		// loading without cache.
		if(!UtilityAndroid.isDebug()) {
			String appCachePath = appActivity.getFilesDir().getAbsolutePath();
			m_webView.getSettings().setAppCachePath(appCachePath);
			m_webView.getSettings().setAllowFileAccess(true);
			m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			m_webView.getSettings().setAppCacheEnabled(true);
		}
		
		//WebViewのUAを書き換える
		String uAgent = m_webView.getSettings().getUserAgentString();
		// Appends -cyapp- and the app version to the default agent, so an agent string A becomes
		// A-cyapp-<version>.
		m_webView.getSettings().setUserAgentString(
				uAgent + "-cyapp-" + UtilityAndroid.getAppVersion());
	}
	
	/**
	 * Voice notifications to the page, from here through didFinishPlaying. Each formats its long
	 * into a window.voiceManager call, posts it to the UI thread and does nothing without a
	 * controller. For example, 42 gives window.voiceManager.onVoicePrepared(42);. The four methods
	 * differ only in the JavaScript function they name.
	 */
	public static void voicePlayerGetReadyToPlay(final long callBackFunc) {
		if (currentController != null) {
			final String js_code = String
					.format("window.voiceManager.onVoicePrepared(%d);", callBackFunc);
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					currentController.m_webView.evaluateJavascript(js_code,
							null);
				}
			});
		}
	}

	public static void voicePlayerDidFailToPrepare(final long callBackFunc) {
		if (currentController != null) {
			final String js_code = String
					.format("window.voiceManager.didFailToPrepare(%d);", callBackFunc);
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					currentController.m_webView.evaluateJavascript(js_code,
							null);
				}
			});
		}
	}

	public static void voicePlayerWillStartPlaying(final long callBackFunc) {
		if (currentController != null) {
			final String js_code = String
					.format("window.voiceManager.willStartPlaying(%d);", callBackFunc);
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					currentController.m_webView.evaluateJavascript(js_code,
							null);
				}
			});
		}
	}

	public static void voicePlayerDidFinishPlaying(final long callBackFunc) {
		if (currentController != null) {
			final String js_code = String
					.format("window.voiceManager.didFinishPlaying(%d);", callBackFunc);
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					currentController.m_webView.evaluateJavascript(js_code,
							null);
				}
			});
		}
	}

	/**
	 * Same pattern as the voice notifications above, but the call takes no argument.
	 */
	public static void onAllVoicesDiscarded() {
		if (currentController != null) {
			final String js_code = String
					.format("window.voiceManager.onAllVoicesDiscarded();");
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					currentController.m_webView.evaluateJavascript(js_code,
							null);
				}
			});
		}
	}

	// JavaScriptのシングルクォート文字列に埋め込めるようにエスケープする
	private static String escapeJsString(String s) {
		// Null passes through unchanged, and String.format then prints it as the text null inside
		// the quotes.
		if (s == null) {
			return null;
		}
		// Backslashes are doubled first; doing it after the quote step would double the backslash
		// just added before each quote. Example: a'b\c becomes a\'b\\c, which stays one literal
		// inside '...'. Newlines and carriage returns become \n and \r so the literal never breaks
		// across lines.
		return s.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Writes through currentController's web view. The key is namespaced by the device UUID, so
	 * key score with UUID U is stored as als.U.score. Both key and value are escaped for the
	 * single-quoted literals.
	 */
	public void setLocalStorageItem(String key,String value){
		if (currentController != null) {
			String userName = UtilityAndroid.getUUID();
			final String js_code = String.format(
					"window.localStorage.setItem('%s', '%s');",
					escapeJsString("als." + userName + "." + key), escapeJsString(value));
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					currentController.m_webView.evaluateJavascript(js_code,
							null);
				}
			});
		}
	}

	/**
	 * Asks the page to clear its own web storage; nothing happens without a controller.
	 */
	public void clearWebStorageData(){
		if (currentController != null) {
			final String js_code = String.format(
					"window.nativeToJsService.clearWebStorageData();");
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					currentController.m_webView.evaluateJavascript(js_code,
							null);
				}
			});
		}
	}

	/**
	 * Id 9999 calls window.releaseTutorialManager(). Any other id is concatenated into
	 * window.tutorialManager.hub(id), so 3 gives window.tutorialManager.hub(3);. Nothing happens
	 * without a controller.
	 */
	public static void setTutorialId(int id) {
		if (currentController != null) {
			if (id == 9999)
			{
				final String js_code = String.format(
						"window.releaseTutorialManager();");
				Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						currentController.m_webView.evaluateJavascript(js_code,
								null);
					}
				});
			}
			else
			{
				final String js_code = String.format(
						"window.tutorialManager.hub("+ id +");"
						);
				Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						currentController.m_webView.evaluateJavascript(js_code,
								null);
					}
				});
			}
		}
	}

	/**
	 * Joins the id and a 14-digit local time (yyyyMMddHHmmss) with a double underscore, the same
	 * shape getItem builds before encoding. checkEncodedUUID splits decoded text on __ and keeps
	 * the first part, so an id containing __ would come back shortened.
	 */
	static public String formatCyIdentify(String duuid){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String hub = sdf.format(new Timestamp(new Date().getTime()));
		return duuid + "__" + hub;
	}

	// Webビューを開く
	static public void openWebview(final String url, final int w, final int h, final int x, final int y,
			final int dw, final int dh, final boolean isAnimated, final Boolean withCloseBar, final AppActivity appActivity, final boolean toShow, final long tag) {

		// All work runs on the UI thread. The first call runs initVoiceDelegate and creates the
		// controller; later calls reuse it, reload url with fresh headers and hide every view. A
		// call re-shows the views only when toShow is true, through setFadeInAnimation.
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i("webview", "withCloseBar = " + String.valueOf(withCloseBar));
				
				Rect outRect = new Rect();
				Window window = appActivity.getWindow();
		        window.getDecorView().getWindowVisibleDisplayFrame(outRect);
		        int viewTop = outRect.top;
		        // outRect.top is where the visible display frame starts below the system bars. The
		        // requested height is reduced by it, so a request of 1920 with a frame top of 63
		        // becomes 1857.
		        final int adjustedHeightOfStatusBar = h-viewTop;

				// Webviewを再利用する場合
				if (currentController != null) {
					Log.d("webview", "ウェブビューを再利用します");
					currentController.setCloseBar(withCloseBar);
					// Reuse path: new layout params replace the previous position and size in
					// place. In debug builds the two buttons are laid out with x raised by 170,
					// unlike in the constructor.
					currentController.m_webLayout.setLayoutParams(buildWebViewLayoutParams(w, adjustedHeightOfStatusBar, x, y, dw, dh));
					if(UtilityAndroid.isDebug()){
						currentController.m_buttonLayout.setLayoutParams(buildReloadButtonLayoutParams(w, adjustedHeightOfStatusBar, x + 170, y, dw , dh));
						currentController.m_closeButtonLayout.setLayoutParams(buildCloseButtonLayoutParams(w, adjustedHeightOfStatusBar, x + 170, y, dw, dh));
					}
					
					HashMap<String,String> headers = createCustomHeaders();
					currentController.m_webView.loadUrl(url, headers);
					// Views are hidden right after the load starts, so a page already on screen
					// disappears until setFadeInAnimation runs. With toShow false it stays hidden
					// after this call.
					currentController.m_linearLayout.setVisibility(View.GONE);
					currentController.m_fadeView.setVisibility(View.GONE);
					if(UtilityAndroid.isDebug()){
						currentController.m_buttonLayout
								.setVisibility(View.GONE);
						currentController.m_closeButtonLayout
								.setVisibility(View.GONE);
					}
					if(toShow){
						currentController.setFadeInAnimation(isAnimated, appActivity);
					}

				} else {
					Log.d("webview", "ウェブビューを新規生成します");
					// initVoiceDelegate runs only on this creation path, before the constructor.
					initVoiceDelegate();
					currentController = new WebViewController(url, w,
							adjustedHeightOfStatusBar, x, y, dw, dh, isAnimated, appActivity);
					currentController.setCloseBar(withCloseBar);
					if(toShow){
					  currentController.setFadeInAnimation(isAnimated, appActivity);
					}
				}

				// Assigned after setCloseBar and setFadeInAnimation have run. The non-animated
				// branch of setFadeInAnimation therefore reads the previous value, while the
				// animated branch reads it when the animation ends, after this assignment.
				currentController.withCloseBar = withCloseBar;
				
				// Records the tag as the current web view and maps it to the shared controller, so
				// different tags can map to the same instance.
				AppActivity._tagCurrentWebView = tag;
				// 開いたWebViewとタグの連想配列を用意
				AppActivity._webViewHashMap.put(tag, currentController);
			}
		});
	}

	/**
	 * Starts a page-side timer. The key is escaped into a quoted literal and interval is printed
	 * as an integer, so key a with 30 gives window.nativeToJsService.setWebTimer('a', 30);.
	 * JSBridge.timeoutWebTimer carries a key back to native timeoutWebTimer.
	 */
	public static void setWebTimer(String key, int interval) {
		if (currentController != null) {
			final String js_code = String.format(
					"window.nativeToJsService.setWebTimer('%s', %d);", escapeJsString(key), interval);
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					currentController.m_webView.evaluateJavascript(js_code,
							null);
				}
			});
		}
	}

	/**
	 * Same escaping as setWebTimer; nothing happens without a controller.
	 */
	public static void cancelWebTimer(String key) {
		if (currentController != null) {
			final String js_code = String.format(
					"window.nativeToJsService.cancelWebTimer('%s');", escapeJsString(key));
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					currentController.m_webView.evaluateJavascript(js_code,
							null);
				}
			});
		}
	}

	/**
	 * A vertical black container with weight sum 10; the web view and close bar split its height
	 * by their weights.
	 */
	static private LinearLayoutEx createRootLinearLayout(AppActivity appActivity) {
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LinearLayoutEx linearLayout = new LinearLayoutEx(appActivity);
		linearLayout.setLayoutParams(layoutparams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setWeightSum(10);
		linearLayout.setBackgroundColor(Color.BLACK);
		return linearLayout;
	}

	// WebView用のレイアウトを生成
	static private FrameLayout createWebViewLayout(AppActivity appActivity) {
		return new FrameLayout(appActivity);
	}

	// WebView用のレイアウトパラメータを生成
	static private FrameLayout.LayoutParams buildWebViewLayoutParams(int w, int h,
			int x, int y, int dw, int dh) {
		// y is measured from the bottom of a dw by dh area, so the top margin is dh - h - y and
		// the right margin is dw - x - w. Example: w 600, h 800, x 20, y 40 in 640 by 1136 gives
		// margins left 20, top 296, right 20, bottom 40.
		FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(w, h);
		// 左、上、右、下という順番でマージンを指定
		lytp.setMargins(x, dh - h - y, dw - x - w, y);
		lytp.gravity = Gravity.NO_GRAVITY;
		return lytp;
	}

	// WebViewを生成・設定
	@SuppressLint("SetJavaScriptEnabled")
	public WebView createWebView(Activity activity) {

		// Turns on JavaScript, DOM storage and database storage, uses a wide viewport with
		// overview mode and starts with no caching. The constructor relaxes the cache setting in
		// release builds.
		WebView webView = new WebView(activity);
		// javascriptを有効化
		webView.getSettings().setJavaScriptEnabled(true);
                // キャッシュを全て無視
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Each public @JavascriptInterface method of JSBridge becomes callable from page scripts
		// as android.<name>. onPageFinished depends on this for android.getItem.
		webView.addJavascriptInterface(new JSBridge(), "android");
		
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		// ChromeClientを設定
		webView.setWebChromeClient(new WebChromeClient());
		// javascriptを有効化
		webView.getSettings().setJavaScriptEnabled(true);
		// DOMストレージを有効化
		webView.getSettings().setDomStorageEnabled(true);
		// WebStorageを有効化
		webView.getSettings().setDatabaseEnabled(true);
		// データベースパスを設定（アプリ固有のディレクトリ内）
		String databasePath= activity.getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath();
		// Database files go into the app-private directory named localstorage.
		webView.getSettings().setDatabasePath(databasePath);

		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Height 0 with weight 9 gives the web view nine tenths of the layout height while the
		// close bar takes the remaining tenth.
		layoutparams.height = 0;
		layoutparams.weight = 9;
		webView.setLayoutParams(layoutparams);
		
		return webView;
	}

	// WebView更新ボタンを生成
	private FrameLayout createReloadButtonView(final AppActivity appActivity) {
		// Loads the reload image from assets. If opening it throws IOException, the error is only
		// logged and an empty ImageView without a click handler is still returned.
		FrameLayout buttonLayout = new FrameLayout(appActivity);

		// ボタンのImageViewを生成
		ImageView buttonView = new ImageView(appActivity);

		// ボタンの画像を読み込む
		try {
			InputStream input = appActivity.getResources().getAssets()
					.open(WEB_VIEW_UPDATE_BUTTON_PATH);
			Bitmap image = BitmapFactory.decodeStream(input);
			input.close();

			buttonView.setImageBitmap(image);

			// ボタンのクリックイベントを設定
			buttonView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reloads whatever page m_webView currently shows.
					m_webView.reload();
				}
			});
		} catch (IOException e) {
			Log.d("Assets", "Error");
		}

		// ボタン画像をレイアウトに設置して返す
		buttonLayout.addView(buttonView);
		return buttonLayout;
	}

	// WebView更新ボタン用のレイアウトパラメータを生成
	static private FrameLayout.LayoutParams buildReloadButtonLayoutParams(int w,
			int h, int x, int y, int dw, int dh) {

		// Buttons grow with the display width but never shrink below 64 pixels. dw 1080 gives
		// scale 1.6875 and size (int)(64 * 1.6875) = 108, while dw 480 keeps 64.
		float buttonScale = 1.0f;
		if (WEB_VIEW_BASE_WIDTH < dw) {
			buttonScale = (float) dw / WEB_VIEW_BASE_WIDTH;
		}
		int buttonSize = (int) (WEB_VIEW_UPDATE_BUTTON_SIZE * buttonScale);

		FrameLayout.LayoutParams lytpButton = new FrameLayout.LayoutParams(
				buttonSize, buttonSize);
		// The left margin places the button one button width in from the right edge, less x; dw
		// 1080, x 20 and size 108 give left 952. The top margin matches the web layout's top.
		lytpButton.setMargins(dw - x - buttonSize, dh - h - y, dw - x - w, dh
				- h - y + buttonSize / 2);
		lytpButton.gravity = Gravity.NO_GRAVITY;

		return lytpButton;
	}

	// 閉じるボタンを生成
	private FrameLayout createCloseButtonView(final AppActivity appActivity) {
		// Built the same way as the reload button, but a click calls removeWebView without
		// animation. An asset failure leaves an empty, non-clickable image.
		FrameLayout closeButtonLayout = new FrameLayout(appActivity);

		// 閉じるボタンのImageViewを生成
		ImageView closeButtonView = new ImageView(appActivity);

		// 閉じるボタンの画像を読み込む
		try {
			InputStream input = appActivity.getResources().getAssets()
					.open(WEB_VIEW_CLOSE_BUTTON_PATH);
			Bitmap image = BitmapFactory.decodeStream(input);
			input.close();

			closeButtonView.setImageBitmap(image);

			// 閉じるボタンのクリックイベントを設定
			closeButtonView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeWebView(false, appActivity);
				}
			});
		} catch (IOException e) {
			Log.d("Assets", "Error");
		}

		// ボタン画像をレイアウトに設置して返す
		closeButtonLayout.addView(closeButtonView);
		return closeButtonLayout;
	}

	// 閉じるボタン用のレイアウトパラメータを生成
	static private FrameLayout.LayoutParams buildCloseButtonLayoutParams(int w,
			int h, int x, int y, int dw, int dh) {

		float buttonScale = 1.0f;
		if (WEB_VIEW_BASE_WIDTH < dw) {
			buttonScale = (float) dw / WEB_VIEW_BASE_WIDTH;
		}
		int buttonSize = (int) (WEB_VIEW_UPDATE_BUTTON_SIZE * buttonScale);

		// Uses the same size rule as the reload button. The left margin is two button widths in
		// from the right, so dw 1080, x 20 and size 108 give 844, placing it directly left of the
		// reload button at 952.
		FrameLayout.LayoutParams lytpCloseButton = new FrameLayout.LayoutParams(
				buttonSize, buttonSize);

		// 左、上、右、下という順番でマージンを指定
		lytpCloseButton.setMargins(dw - x - buttonSize * 2, dh - h - y, dw - x
				- w, dh - h - y + buttonSize / 2);

		lytpCloseButton.gravity = Gravity.NO_GRAVITY;

		return lytpCloseButton;
	}

	// 閉じるのタイトルバーを生成
	private ImageButton createCloseBar(final AppActivity appActivity) {
		// A red bar below the web view with weight 1, showing the close image; a click hides the
		// web view without animation. If the asset fails to open, it stays a plain red button with
		// no click handler.
		ImageButton closeBar = new ImageButton(appActivity);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutparams.height = 0;
		layoutparams.weight = 1;
		closeBar.setLayoutParams(layoutparams);

		closeBar.setBackgroundColor(Color.RED);

		try {
			InputStream input = appActivity.getResources().getAssets()
					.open(WEB_VIEW_CLOSE_BUTTON_PATH);
			Bitmap image = BitmapFactory.decodeStream(input);
			input.close();

			closeBar.setImageBitmap(image);
			// 閉じるボタンのクリックイベントを設定
			closeBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeWebView(false, appActivity);
				}
			});
		} catch (IOException e) {
			Log.d("Assets", "Error");
		}

		return closeBar;
	}

	/**
	 * The getParent checks are needed because adding a view that already has a parent throws
	 * IllegalStateException. The web view gets weight 9 with the bar present and 10 without,
	 * filling the whole weight sum.
	 */
	private void setCloseBar(boolean withCloseBar) {
		if(withCloseBar){
			if(m_closeBar.getParent() == null){
				m_linearLayout.addView(m_closeBar);
			}
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutparams.height = 0;
			layoutparams.weight = 9;
			m_webView.setLayoutParams(layoutparams);
		}else{
			if(m_closeBar.getParent() != null){
				m_linearLayout.removeView(m_closeBar);
			}
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutparams.height = 0;
			layoutparams.weight = 10;
			m_webView.setLayoutParams(layoutparams);
		}
	}

	// 背後にあるフェードイメージを生成
	private ImageView createFadeView(final AppActivity appActivity) {
		// White image placed above the web view inside m_webLayout.
		ImageView fadeView = new ImageView(appActivity);
		fadeView.setBackgroundColor(Color.WHITE);

		// 画像をクリックさせないようにする
		fadeView.setOnClickListener(new OnClickListener() {
			// Setting a click listener makes the view clickable, so touches on the fade image are
			// consumed here and do not reach views underneath.
			@Override
			public void onClick(View v) {
			}
		});

		return fadeView;
	}

	// フェードイン処理
	private void setFadeInAnimation(boolean animated, AppActivity appActivity) {

		// Detaching the earlier listener stops a previous animation's end callback from changing
		// visibility after this call.
		if (m_anim != null) {
			m_anim.setAnimationListener(null);
		}

		// 前回のアニメーションを初期化
		m_webLayout.clearAnimation();
		if(UtilityAndroid.isDebug()) {
			m_buttonLayout.clearAnimation();
			m_closeButtonLayout.clearAnimation();
		}

		// Animated path: only m_webLayout is animated. The container, debug buttons and close bar
		// become visible when fade_in ends.
		if (animated) {

			m_anim = AnimationUtils.loadAnimation(appActivity.getBaseContext(),
					android.R.anim.fade_in);
			m_webLayout.startAnimation(m_anim);

			m_anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Runs when the fade ends, so every visibility change waits for the animation
					// to finish.
					m_linearLayout.setVisibility(View.VISIBLE);
					if(UtilityAndroid.isDebug()) {
						m_closeButtonLayout.setVisibility(View.VISIBLE);
						m_buttonLayout.setVisibility(View.VISIBLE);
					}
					if(withCloseBar) {
						m_closeBar.setVisibility(View.VISIBLE);
					}
					// The fade image is also hidden here once the page has asked for that through
					// JSBridge.hideFadeView.
					if (1 == isHideFadeView){
						m_fadeView.setVisibility(View.GONE);
					}
				}
			});
		} else {
			// アニメーション表示しない場合
			m_linearLayout.setVisibility(View.VISIBLE);
			// Non-animated path: views are shown at once, and the fade image keeps whatever
			// visibility it already had.
			if(UtilityAndroid.isDebug()) {
				m_buttonLayout.setVisibility(View.VISIBLE);
				m_closeButtonLayout.setVisibility(View.VISIBLE);
			}
			if(withCloseBar) {
				m_closeBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Sends navigation, load errors, finished loads and font requests of m_webView back to this
	 * controller and to native code.
	 */
	class KBWebViewClient extends WebViewClient {
		// BASIC認証を通過させる
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// ログイン名とパスワードを指定する
			handler.proceed("", "");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("application://")) {
				HashMap<String, String> params = UtilityAndroid.getParams(url);
				if (params.containsKey("func")) {
					shouldStartLoadURL(url);
					return true;
				}
			} else if (url.startsWith("market://")) {
				// ストアを開く
				WelteniaPackageUtil.launchActivity(Cocos2dxHelper.getActivity(), url);
				return true;
			}

			return false;
		}
		
        @Override
        public void onReceivedError(WebView view, int errorCod,
                String description, String failingUrl) {
        	// Passes the error code, description and failing URL to native code; the int code
        	// widens to the long parameter.
        	didFailLoadWithError(errorCod, description, failingUrl);
        }

		public void onPageFinished(WebView view, String url) {
			// Asks the page for its stored uuid and iv joined by __ and hands the text to
			// JSBridge.getItem. When neither value is stored, the JavaScript yields null__null,
			// which checkEncodedUUID turns into an empty id.
			view.loadUrl("javascript:android.getItem(window.localStorage.getItem('uuid') + '__' + window.localStorage.getItem('iv'));");
			String[] urlArray = url.split("/",0);
			String checkUrl = getWebAmebaUrl();
				// The fade image is hidden unless the host equals getWebAmebaUrl(). A URL with
				// three or fewer parts also hides it.
				if (urlArray.length <= WEB_VIEW_CHECK_INDEX || !checkUrl.equals(urlArray[WEB_VIEW_CHECK_INDEX]))
					m_fadeView.setVisibility(View.GONE);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Any URL containing .otf is answered from assets/fonts using its last path segment,
			// so a request ending in /a.otf reads fonts/a.otf. A missing asset falls back to the
			// normal network load.
			if (url.contains(".otf")) {
				File f = new File(url);
				String fileName = f.getName();
				InputStream is;
				try {
					is = Cocos2dxHelper.getActivity().getAssets().open("fonts/"+fileName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return super.shouldInterceptRequest(view, url);
				} catch (IOException e) {
					e.printStackTrace();
					return super.shouldInterceptRequest(view, url);
				}
				// The MIME type is application/x-font- plus the URL's extension, e.g.
				// application/x-font-otf. The wildcard CORS header lets pages from any origin use
				// the font.
				final WebResourceResponse response = new WebResourceResponse("application/x-font-"+MimeTypeMap.getFileExtensionFromUrl(url), "UTF-8", is);
				Map<String, String> responseHeaders = new HashMap<String, String>() {{
					put("Access-Control-Allow-Origin", "*"); 
				}};
				response.setResponseHeaders(responseHeaders);
				return response;
			} else {
				return super.shouldInterceptRequest(view, url);
			}
		}
	}
	
	/**
	 * A single header, X-CY-IDENTIFY, carrying the device UUID. It is rebuilt for each loadUrl
	 * made by the constructor and openWebview.
	 */
	private final static HashMap<String,String> createCustomHeaders(){
		String dUUID = UtilityAndroid.getUUID();
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-CY-IDENTIFY", dUUID);
		return headers;
	}

	// ローディング用のダイアログを生成する（表示はしない）
	private void showIndicater(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("Loading...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCanceledOnTouchOutside(false);
	}

	// 背後のフェードイメージを半透明で表示する
	public void showFadeView(AppActivity appActivity) {
		// Shows the fade image at 75% opacity; it is posted to the UI thread so it can be called
		// from any thread.
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_fadeView.setVisibility(View.VISIBLE);
				m_fadeView.setAlpha(0.75f);
			}
		});
	}

	// 背後のフェードイメージを非表示にする
	public void hideFadeView(AppActivity appActivity) {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Resets the image to full opacity while it is hidden.
				m_fadeView.setVisibility(View.GONE);
				m_fadeView.setAlpha(1.0f);
			}
		});
	}

	public void reloadWebView(AppActivity appActivity) {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread like the other view changes in this class.
				m_webView.reload();
			}
		});
	}

	// Webビューを非表示にする
	public void removeWebView(boolean animated, final AppActivity appActivity) {
		// Hides rather than destroys: views and controller stay attached, so openWebview can reuse
		// them.
		if (!animated) {
			appActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (m_webLayout != null) {
						// Detaching a pending fade-in listener stops it from making the views
						// visible again after this hide.
						if (m_anim != null) {
							m_anim.setAnimationListener(null);
						}
						m_webLayout.clearAnimation();
						m_linearLayout.setVisibility(View.GONE);
						m_fadeView.setVisibility(View.GONE);
						if(UtilityAndroid.isDebug()) {
							m_buttonLayout.clearAnimation();
							m_closeButtonLayout.clearAnimation();
							m_buttonLayout.setVisibility(View.GONE);
							m_closeButtonLayout.setVisibility(View.GONE);
						}
					}
				}
			});
		} else {
			appActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (m_webLayout != null) {
						// One fade_out animation object is started on m_webLayout and, in debug
						// builds, on both buttons. Its listener is attached after starting and
						// hides everything only when the fade ends.
						m_anim = AnimationUtils.loadAnimation(appActivity.getBaseContext(),
								android.R.anim.fade_out);
						if (m_anim != null) {
							m_anim.setAnimationListener(null);
						}
						m_webLayout.clearAnimation();
						m_webLayout.startAnimation(m_anim);
						if(UtilityAndroid.isDebug()) {
							m_buttonLayout.clearAnimation();
							m_buttonLayout.startAnimation(m_anim);
							m_closeButtonLayout.clearAnimation();
							m_closeButtonLayout.startAnimation(m_anim);
						}
						m_anim.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation anim) {
								m_linearLayout.setVisibility(View.GONE);
								m_fadeView.setVisibility(View.GONE);
								if(UtilityAndroid.isDebug()) {
									m_buttonLayout.setVisibility(View.GONE);
									m_closeButtonLayout.setVisibility(View.GONE);
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Returns null until openWebview has created the controller.
	 */
	public static WebView getWebView() {
		return currentController == null ? null : currentController.m_webView;
	}

	
	/**
	 * Page scripts call these methods as android.<name>. View changes are posted to the UI thread
	 * and some game-side calls to the Cocos2d-x GL thread; the rest call native code directly on
	 * the thread that invoked the bridge.
	 */
	public static class JSBridge {
		@JavascriptInterface
		public void getItem(final String key) {
			// key is the stored uuid and iv joined by __, as sent from onPageFinished. If the
			// decoded id equals the device UUID, the page is reported loaded through
			// didFinishLoad. Otherwise three ids are re-encoded with one fresh iv and one shared
			// timestamp, written to local storage, and the page reloads so the next onPageFinished
			// checks the new values.
			String uuid = checkEncodedUUID(key);
			String duuid = UtilityAndroid.getUUID();
			
			if (key != null && uuid.equals(duuid)) {
				didFinishLoad();
			} else {
				// 全てのIDに同じ時刻を付与する
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String hub = sdf.format(new Timestamp(new Date().getTime()));

				String hubCyIdentify = duuid + "__" + hub;
				// A single iv encodes all three ids and is stored as 'iv' beside them;
				// checkEncodedUUID reads it back to decode the uuid.
				String newIv = createKey(16);
				final String newUuid = encodeId(hubCyIdentify, newIv);

				String ouuid = UtilityAndroid.getOldUUID();
				String hubCyOldUuid = ouuid + "__" + hub;
				final String newOldUuid = encodeId(hubCyOldUuid, newIv);

				String duuid2 = UtilityAndroid.getDUUID();
				String hubdUuid = duuid2 + "__" + hub;
				final String newDUuid = encodeId(hubdUuid, newIv);
				
				final String appversion = UtilityAndroid.getAppVersion();

				Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The six setItem calls go into one javascript: URL. reload() then starts
						// the page again with these values already in local storage.
						currentController.m_webView.loadUrl("javascript:window.localStorage.setItem('uuid', '" + newUuid + "');"
								+"javascript:window.localStorage.setItem('olduuid', '" + newOldUuid + "');"
								+"javascript:window.localStorage.setItem('duuid', '" + newDUuid + "');"
								+"javascript:window.localStorage.setItem('iv', '" + newIv + "');"
								+ "javascript:window.localStorage.setItem('appVersion', '" + appversion + "');"
								+ "javascript:window.localStorage.setItem('platform', 'gl');");
						currentController.m_webView.reload();
					}
				});
			}
		}


		/**
		 * Splits on __ into encoded id and iv. The text null in the first part, meaning no stored
		 * uuid, yields an empty id. Otherwise the decoded text is split on __ again and the part
		 * before the timestamp is returned, so decoded U__<14 digits> gives U. Input without __
		 * leaves one element, and reading the iv throws ArrayIndexOutOfBoundsException.
		 */
		@JavascriptInterface
		public final String checkEncodedUUID(String value) {
			// ローカルストレージに保存した暗号化したUUIDを取り出す
			String[] outputInfo = value.split("__", 0);  //0:暗号化UUID 1:IV
			
			String uuid = "";
			if(!outputInfo[0].equals("null")){
				String[] convertubuid = decodeId(outputInfo[0], outputInfo[1]).split("__",0);  //0:UUID 1:製作時間
				uuid = convertubuid[0];
			}

			return uuid;
		}
        
		/**
		 * From here through setVoiceVolume, each method passes its arguments unchanged to the
		 * native method of the same or a matching name, on the bridge thread. Getters return the
		 * native result to the page.
		 */
		@JavascriptInterface
		public void openInBrowser(final String url) {
			WebViewController.openInBrowser(url);
		}


		@JavascriptInterface
		public void setBgmEnabled(final String flag) {
			WebViewController.setBgmEnabled(flag);
		}

		@JavascriptInterface
		public String getBgmEnabled() {
			return WebViewController.getBgmEnabled();
		}

		@JavascriptInterface
		public void setSeEnabled(final String flag) {
			WebViewController.setSeEnabled(flag);
		}

		@JavascriptInterface
		public String getSeEnabled() {
			return WebViewController.getSeEnabled();
		}

		@JavascriptInterface
		public void setVoiceSetting(final String flag) {
			WebViewController.setVoiceSetting(flag);
		}

		@JavascriptInterface
		public String getVoiceSetting() {
			return WebViewController.getVoiceSetting();
		}

		@JavascriptInterface
		public void setVibrationSetting(final String flag) {
			WebViewController.setVibrationSetting(flag);
		}

		@JavascriptInterface
		public String getVibrationSetting() {
			return WebViewController.getVibrationSetting();
		}

		@JavascriptInterface
		public void setLocalNotificationSetting(final String flag, final String type) {
			WebViewController.setLocalNotificationSetting(flag, type);
		}

		@JavascriptInterface
		public String getLocalNotificationSetting(final String type) {
			return WebViewController.getLocalNotificationSetting(type);
		}

		@JavascriptInterface
		public void changeVoiceVolume(final int vol) {
			WebViewController.changeVoiceVolume(vol);
		}

		@JavascriptInterface
		public void changeBgmVolume(final int vol) {
			WebViewController.changeBgmVolume(vol);
		}

		@JavascriptInterface
		public void changeSeVolume(final int vol) {
			WebViewController.changeSeVolume(vol);
		}

		@JavascriptInterface
		public void playBGMById(final int id) {
			playBgm(id);
		}

		@JavascriptInterface
		public void playSEById(final int id) {
			playEffect(id);
		}

		@JavascriptInterface
		public void stopBgm() {
			stopAllBgm();
		}

		@JavascriptInterface
		public void fadeOutBgm() {
			fadeOutAllBgm();
		}

		@JavascriptInterface
		public void stopSe() {
			stopAllEffect();
		}

		@JavascriptInterface
		public long prepareVoiceByVoiceCodeAndURL(final String fileName, final String path) {
		    // Logs the native result at warn level before returning it to the page.
		    long ret = WebViewController.prepareVoiceByVoiceCodeAndURL(fileName, path);
			Log.w("KBVoicePlayer", "return value = "+ ret);
			return ret;
		}

		@JavascriptInterface
		public void playVoice(long callBackFunc) {
			WebViewController.playVoice(callBackFunc);
		}

		@JavascriptInterface
		public void stopVoice(long callBackFunc) {
			WebViewController.stopVoice(callBackFunc);
		}

		@JavascriptInterface
		public void stopAllVoice() {
			WebViewController.stopAllVoice();
		}

		@JavascriptInterface
		public void releaseVoice(long callBackFunc) {
			WebViewController.releaseVoice(callBackFunc);
		}

		@JavascriptInterface
		public void clearVoiceCache() {
			WebViewController.clearVoiceCache();
		}

		@JavascriptInterface
		public int getVoiceVolume() {
			return WebViewController.getVoiceVolume();
		}

		@JavascriptInterface
		public void setVoiceVolume(final int vol) {
			WebViewController.setVoiceVolume(vol);
		}

		// Webビューの画像のフェード状態を解除する
		@JavascriptInterface
		public void hideFadeView() {
			// Besides hiding the fade image now, it sets isHideFadeView so the end of a later
			// animated fade-in hides the image too.
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					currentController.m_fadeView.setVisibility(View.GONE);
					currentController.isHideFadeView = 1;
				}
			});
		}

		/**
		 * Facebook account binding. With a current access token it only shows an already-bound
		 * dialog. Without one it asks for confirmation, logs in with the email read permission,
		 * reads id, name and email from the Graph API, posts them with the device AID to the game
		 * server and saves the uuid the server returns.
		 */
		@JavascriptInterface
		public void bindAccount() {
			Log.d("webview", "開始帳號綁定");
			AccessToken FBCAccesstoken = AccessToken.getCurrentAccessToken();
			if (FBCAccesstoken != null) {
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppActivity._appActivity);
				alertDialog.setTitle("帳號綁定");
				alertDialog.setMessage("此帳號已經綁定過了。");
				alertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// WebViewはブリッジをバックグラウンドスレッドで呼ぶため、ダイアログはUIスレッドで表示する
				Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						alertDialog.create().show();
					}
				});
			}
			else {
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppActivity._appActivity);
				alertDialog.setTitle("請注意！ ");
				alertDialog.setMessage("帳號會自動抓取目前手機FB程式中登入的帳號。\n若是此帳號已經有遊戲資料，將直接把目前的遊戲資料覆蓋掉。\n是否確認進行此操作？");
				alertDialog.setPositiveButton("確認進行", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The login callback is registered against AppActivity.callbackManager
						// each time the user confirms, before logInWithReadPermissions starts the
						// login below.
						LoginManager.getInstance().registerCallback(AppActivity.callbackManager, new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {
								Log.d(TAG, "Facebook login success!");
								Log.d(TAG, "登入成功");
								// The bind event is recorded in Firebase Analytics and AppsFlyer
								// before the profile is fetched.
								AppActivity.mFirebaseAnalytics.logEvent("FA_bind", null);
								Map<String, Object> eventValue = new HashMap<String, Object>();
								eventValue.put("AF_bind", "");
								AppsFlyerLib.getInstance().trackEvent(AppActivity._appActivity, "AF_bind", eventValue);
								Log.d(TAG, "FB_AppID: "+ loginResult.getAccessToken().getApplicationId());
								Log.d(TAG, "FB_UserID: "+ loginResult.getAccessToken().getUserId());
								GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
										try {
											// Only HTTP 200 continues. Any other code becomes an
											// IOException, and like a missing id, name or email
											// field (JSONException) it clears the token and shows
											// the Facebook error dialog through onError.
											int code = graphResponse.getConnection().getResponseCode();
											if (code == HttpURLConnection.HTTP_OK) {
												String id =jsonObject.getString("id");
												String name =jsonObject.getString("name");
												String email =jsonObject.getString("email");
												String FBtoken = AccessToken.getCurrentAccessToken().getToken();

												Log.d(TAG, "Facebook id:"+id);
												Log.d(TAG, "Facebook name:"+name);
												Log.d(TAG, "Facebook email:"+email);

												// The rand query value is the current time in
												// milliseconds followed by -1, which gives each
												// request its own URL.
												String uri = AppActivity.API_URL_FQDN + "/api/get/data?rand=" + new Date().getTime() + "-1";

												/**
												 * 送至sever，取得資料庫的user資料
												 */
												String uuid = "";
												// If the AID lookup throws, the stack trace is
												// printed and the request is still sent with uuid as
												// initialised.
												try {
													uuid = WelteniaAID.getWelteniaAID(AppActivity._appActivity);
												}
												catch (Exception e) {
													e.printStackTrace();
												}

												Log.d(TAG, "uuid: "+uuid);
												JSONObject request = JsonUtils.createCodeValidateJson(AppActivity._appActivity, id,uuid,name,email,FBtoken);

												JsonUtils.postJson(AppActivity._appActivity, uri, request, new WelteniaAsyncHttpResponseHandler() {

													@Override
													public void onSuccess(int statusCode, Header[] headers, byte[] response) {
														Log.d(TAG, "send success");

														String contentString = new String(response);
														try {
															JSONObject contentJson = new JSONObject(contentString);
															JSONArray responseJson = new JSONArray();
															Log.d(TAG, "contentJson:"+contentJson);
															Log.d(TAG, "responseJson:"+responseJson);

															// Reads response[0].data. A null response calls
															// onFailure directly, and a parse error or missing
															// field reaches onFailure through the catch.
															if (!contentJson.isNull("response")){
																JSONObject data = ((JSONArray)contentJson.get("response")).getJSONObject(0).getJSONObject("data");
																boolean valid = data.getBoolean("valid");
																Log.d(TAG, "valid:"+valid);

																// Both branches save the uuid returned by the
																// server; valid only changes the log message.
																if (valid){
																	Log.d(TAG, "UUID未重置");
																	String bind_uid = data.getString("uuid");
																	WelteniaAID.saveUUID(AppActivity._appActivity, bind_uid);
																}
																else {
																	Log.d(TAG, "UUID已重置");
																	String bind_uid = data.getString("uuid");
																	WelteniaAID.saveUUID(AppActivity._appActivity, bind_uid);
																}
																AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppActivity._appActivity);
																alertDialog.setTitle("帳號綁定");
																alertDialog.setMessage("帳號綁定成功！");
																alertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																		dialog.dismiss();
																	}
																});
																alertDialog.create().show();
															}
															else {
																onFailure(statusCode, headers, response, null);
															}
														}
														catch (Exception e) {
															e.printStackTrace();
															onFailure(statusCode, headers, response, e);
														}
													}

													@Override
													public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
														// Clearing the Facebook token here means the next
														// bindAccount shows the confirmation path again, not
														// the already-bound dialog.
														Log.d(TAG, "send failure");

														// 若無法在伺服器中取得現有資料，則隱藏FB登入資訊。
														AccessToken.setCurrentAccessToken(null);

														AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppActivity._appActivity);
														alertDialog.setTitle("帳號綁定");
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
											}
											else {
												throw new IOException("HTTP Status : " + code);
											}
										}
										catch (IOException e) {
											e.printStackTrace();
											AccessToken.setCurrentAccessToken(null);
											onError(new FacebookException(e.toString()));
										}
										catch (JSONException e) {
											e.printStackTrace();
											AccessToken.setCurrentAccessToken(null);
											onError(new FacebookException(e.toString()));
										}
									}
								});
								Bundle parameters = new Bundle();
								parameters.putString("fields", "id, name, email");
								request.setParameters(parameters);
								// Asks for the id, name and email fields and runs asynchronously;
								// the result arrives in onCompleted above.
								request.executeAsync();
							}
							@Override
							public void onCancel() {
								Log.d(TAG, "Facebook login cancel!");
							}
							@Override
							public void onError(FacebookException e) {
								Log.d(TAG, "Facebook login error!");

								AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppActivity._appActivity);
								alertDialog.setTitle("帳號綁定");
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
						Log.d(TAG, "Start Login!");
						List<String> permissionNeeds = new ArrayList<String>();
						permissionNeeds.add("email");
						// Starts the login with the email permission, and the confirmation dialog
						// is dismissed straight away.
						LoginManager.getInstance().logInWithReadPermissions(AppActivity._appActivity, permissionNeeds);
						dialog.dismiss();
					}
				});
				alertDialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						alertDialog.create().show();
					}
				});
			}
		}

		@JavascriptInterface
		public void startReport() {
			Log.d("webview", "開始客服回報");
		}

		@JavascriptInterface
		public void tutorialOver() {
			// The tutorial and gacha methods send the same event name to Firebase Analytics and to
			// AppsFlyer, the latter with a one-entry map whose key is the event name.
			Log.d("webview", "FA:序章結束");
			AppActivity.mFirebaseAnalytics.logEvent("ISweety_tutorialOver", null);
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("ISweety_tutorialOver", "");
			AppsFlyerLib.getInstance().trackEvent(AppActivity._appActivity, "ISweety_tutorialOver", eventValue);
		}

		@JavascriptInterface
		public void gacha10() {
			Log.d("webview", "FA:十連抽開始");
			AppActivity.mFirebaseAnalytics.logEvent("ISweety_gacha10", null);
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("ISweety_gacha10", "");
			AppsFlyerLib.getInstance().trackEvent(AppActivity._appActivity, "ISweety_gacha10", eventValue);
		}

		@JavascriptInterface
		public void gacha1() {
			Log.d("webview", "FA:單抽開始");
			AppActivity.mFirebaseAnalytics.logEvent("ISweety_gacha1", null);
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("ISweety_gacha1", "");
			AppsFlyerLib.getInstance().trackEvent(AppActivity._appActivity, "ISweety_gacha1", eventValue);
		}

		@JavascriptInterface
		public void copyClipboard(final String s){
			// Null text is ignored; copying runs on the UI thread.
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(s != null){
						ClipboardService.copy(s, Cocos2dxHelper.getActivity());
					}
				}
			});
		}

		@JavascriptInterface
		public void startLoadURL(final String url) {
			shouldStartLoadURL(url);
		}

		@JavascriptInterface
		public void buyPoint(final String id, final String inApp, final String ContinueUrl){

			((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {

				// id is parsed on the GL thread. A non-numeric id throws NumberFormatException
				// there, and buyPointWithUrl is not called.
				@Override
				public void run() {
					// グループIDのInteger変換
					int webId = Integer.parseInt(id);
					buyPointWithUrl(webId, inApp, ContinueUrl);
				}
			});
		}

		@JavascriptInterface
		public void requestToSetBirthday() {
			((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {

				@Override
				public void run() {
					showMinorsInputDialog();
				}
			});
		}

		@JavascriptInterface
		public void playOpeningMovie() {
			((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {

				@Override
				public void run() {
					WebViewController.playOpeningMovie();
				}
			});

		}

		@JavascriptInterface
		public String isExistStorySaveData() {
			// Runs on the bridge thread rather than the GL thread, so the native result is
			// available to return to the page.
			return isExistStorySaveDataToWeb();

		}

		@JavascriptInterface
		public void deleteChapterData(final int chapterId){
			((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {

				@Override
				public void run() {
					removeChapterData(chapterId);
				}
			});
		}

		@JavascriptInterface
		public void hideGlobalMenu(){
			((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {

				@Override
				public void run() {
					hideInstructionOfGlobalMenu();
				}
			});
		}

		@JavascriptInterface
		public void appearGlobalMenu(){
			((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {

				@Override
				public void run() {
					showInstructionOfGlobalMenu();
				}
			});
		}

		@JavascriptInterface
		public void changeAllButtonsStatus(final int isEnabledInteger){
			((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {

				@Override
				public void run() {
					// Any nonzero integer enables the buttons; 0 disables them.
					boolean isEnabled = false;
					if (isEnabledInteger != 0) {
						isEnabled = true;
					}
					changeInstructionOfAllButtonsEnable(isEnabled);
				}
			});
		}

		@JavascriptInterface
		public void changeEachButtonsStatus(final String buttonsIndexString){
			((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {

				@Override
				public void run() {
					// Parsed on the GL thread; text that is not a decimal integer throws
					// NumberFormatException there.
					int buttonsIndex  = Integer.valueOf(buttonsIndexString);
					
					changeInstructionOfSpecifiedButtonsEnable(buttonsIndex);
				}
			});
		}

		@JavascriptInterface
		public void hideDurningEventIcon(){
			((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {

				@Override
				public void run() {
					hideInstructionOfDurningEventIcon();
				}
			});
		}

		@JavascriptInterface
		public void showDurningEventIcon(){
			((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {

				@Override
				public void run() {
					showInstructionOfDurningEventIcon();
				}
			});
		}

		@JavascriptInterface
		public void setAdvertisementEvent(final int i){
			// Called directly on the bridge thread, unlike the GL-thread methods around it.
			WebViewController.setAdvertisementEvent(i);
		}

		@JavascriptInterface
		public void didChangeNickName() {
			((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
				@Override
				public void run() {
					didChangeNickNameToWeb();
				}
			});
		}

		@JavascriptInterface
		public void deleteSavedStoryData() {
			((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
				@Override
				public void run() {
					WebViewController.deleteSavedStoryData();
				}
			});
		}
		
		@JavascriptInterface
		public void timeoutWebTimer(final String key) {
			((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// Passes the page's key back to native timeoutWebTimer on the GL thread.
					// setWebTimer and cancelWebTimer send keys in the other direction.
					WebViewController.timeoutWebTimer(key);
				}
			});
		}
	}

}
