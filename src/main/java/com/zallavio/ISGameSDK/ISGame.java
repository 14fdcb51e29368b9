/*
 * Serves as the single entry point a host activity calls into, with all of its state kept in
 * static Constants fields rather than in the instance. The first getInstance call builds the one
 * object and runs the setup steps in order: it loads manifest meta-data, checks the stored
 * device-registration reply, records package data, fills in API and page paths, composes the
 * device string, starts the helper singletons and asks HttpControler for default data. After that,
 * most public methods do one of three things: write or read a Constants field; set Constants.Type
 * and start ISGameLaunchActivity so that activity runs the chosen flow; or forward their arguments
 * to a helper such as ISFB, ISGoogle, ISBilling, ISGA, ISAF or ISADJust. The browser pages get
 * their query strings from the same Constants values, so the game fields should be saved before a
 * page is opened.
 */
package com.zallavio.ISGameSDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no instance fields of its own. Every value it sets or reads is a static member of
 * Constants, so every holder of the object sees the same state.
 */
public class ISGame {

	
	/**
	 * Passed as the log tag, and as the name argument of every setType call in this class.
	 */
	private static final String TAG = "ISGame"; 

	//SingleInstacnce
	private static ISGame instance ;


	/**
	 * Stores the callback globally. startLogout calls ISGame_LogoutCallback on it, so it must be
	 * set before any logout.
	 */
	public void  setCallbsck_ISGame(ISGameCallback CallBack){
		ISLog.i(TAG, "setCallbsck_ISGame");
		Constants.cal_ISGameCallback = CallBack;
	}
	
	public static ISGame getInstance(Activity UnityActivity) {
		// Creates the object lazily, on the first call only. Later calls ignore their argument and
		// return the object bound to the first activity.
		ISLog.i(TAG, "getInstance");
		if (instance == null) {
			// The steps below run in a fixed order. getMetaData comes first, so server choice,
			// client ids, locale and orientation from the manifest are in Constants before the
			// later steps and the default-data request run.
			ISLog.i(TAG, "Start Instance");
			//建立SDK Activity
			Constants.SDKActivity = new ISGameLaunchActivity();
			//建立ISGame單一實體
			instance = new ISGame(UnityActivity);
			//取得Meta資料
			instance.getMetaData();
			//確認GCM註冊
			instance.checkRegDevice();
			//設定APK檔案資料
			instance.setAPKData();
			//設定預設API
			instance.setDefaultAPI();
			//儲存裝置資料
			instance.getDeviceData();
			//初始所有需要之SDK功能
			instance.initialSDK();
			//取得預設資料
			HttpControler.getInstance().getDefaultData();
			ISLog.i(TAG, "End Instance");
		}
		return instance;
	}

	/*******************************************************************
	 * Initial 初始建構子
	 *******************************************************************/
	private ISGame(Activity UnityActivity) {

		// Both references are kept. getMetaData reads the manifest through SDKApplication, and
		// every launch and browser intent is started from UnityActivity.
		Constants.UnityActivity = UnityActivity;
		Constants.SDKApplication = UnityActivity.getApplication();
	}

	/*******************************************************************
	 * ISGame 主要功能
	 *******************************************************************/
	
	//開始登入
	public void startLogin() {
		// An empty key means a plain login with no relogin key.
		startLogin("");
	}
	public void startLogin(String ReloginKey) {

		ISLog.i(TAG, "startLogin");
		
		// Constants.Type is the flow selector shared with the launch activity. It is written
		// before startActivity, so its value is already set when that activity starts.
		setType(TAG, "login");

		//設定ReloginKey
		Constants.ReloginKey = ReloginKey;

		//開啟登入ISGameLaunch Activity
		Intent _Intent = new Intent();
		// The target is named by string here, while customerRelogin uses the class literal; both
		// resolve to ISGameLaunchActivity in this package.
		_Intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISGameLaunchActivity");
		Constants.UnityActivity.startActivity(_Intent);

	}
	
	//開始綁定
	public void startBinding(String UID) {
		// The UID goes into Constants.ISGame_UID for the launch activity. Unlike startLogin,
		// ReloginKey keeps whatever value it last had.
		ISLog.i(TAG, "startBinding");
		
		//儲存ISGame UID
		saveISGame_UID(UID);
		
		//設定SDK ISGame Type = Binding
		setType(TAG, "binding");
		
		//設定全域變數ISGame_UID, 要綁定的ISGame UID
		Constants.ISGame_UID = UID;
		
		//開啟登入ISGameLaunch Activity
		Intent _Intent = new Intent();
		_Intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISGameLaunchActivity");
		Constants.UnityActivity.startActivity(_Intent);
	}

	
	//開啟活動頁面
	public void openActivityPage(String url) {

		ISLog.i(TAG, "openActivityPage");

		// When CheckValue rejects the url, the default base plus WV_GAME_PAGE from setDefaultAPI
		// is used. '?' is always appended, so a caller's url must not already carry a query. For
		// example, with no url, locale zh_TW and client id C, the page opened is the base plus
		// "api-SdkRedirect.html?locale=zh_TW&client_id=C&type=activity&global=1".
		if(!CheckValue.checkValue(url)){
			url = "https://iservice.gamesdk.example/" + Constants.WV_GAME_PAGE;
		}
		
		//組合參數
		url  = url + "?"+ buildLocalParam() + "&" + buildParams("activity");

		showPage(url);
	}
	//開啟公告頁面
	public void openNewsPage(String url) {

		ISLog.i(TAG, "openNewsPage");
		
		
		// Same flow as openActivityPage. Only the type parameter differs, so the same default page
		// gets type=news.
		if(!CheckValue.checkValue(url)){
			url = "https://iservice.gamesdk.example/" + Constants.WV_GAME_PAGE;
		}
		
		//組合參數
		url  = url + "?"+ buildLocalParam() + "&" + buildParams("news");

		showPage(url);
	}
	
	//開啟回報
	public void openReportPage(String url, String note) {

		// Refuses to open anything unless checkUserData passes. On refusal the missing fields are
		// listed in SDKLogUserInfoText, which callers can read with getSDKLogUserInfoText.
		ISLog.i(TAG, "openReportPage");

	
		//檢查
		if(!checkUserData()){
			//檢查失敗
			ISLog.i(TAG, "You need Save GameInfo");
			return;
		}
		
		
		// The default here is WV_REPORT_MAIN rather than the game page. The url is logged before
		// and after the change to show which branch was taken.
		if(!CheckValue.checkValue(url)){
			ISLog.i(TAG, "Set url : url = " + url);
			url = "https://iservice.gamesdk.example/" + Constants.WV_REPORT_MAIN;
			ISLog.i(TAG, "Set url Done : url = " + url);
		}else {
			ISLog.i(TAG, "Non Set url : url = " + url);
		}
		
		//組合參數
		url  = url + "?"+ buildReportParams(note);

		// The report query has no locale/client_id/type block from buildParams. All of its
		// context, including locale, comes from buildReportParams.
		showPage(url);
	}

	private void showPage(String url){
		// Hands the URL to any app that handles ACTION_VIEW with CATEGORY_BROWSABLE, started from
		// the host activity. If no such app exists, startActivity throws
		// ActivityNotFoundException, and nothing here catches it.
		ISLog.i(TAG, "showPage :" + url);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		Constants.UnityActivity.startActivity(intent);

	}
	

	private String buildReportParams(String note){
		
		// A note that CheckValue rejects becomes an empty string, so "note=" is still the last
		// parameter. ts is seconds since the epoch. hash is the lowercase hex MD5 of report client
		// id, ISGame UID, game UID and ts joined with no separator. For example, ids "c", "u", "g"
		// and ts 1700000000 hash the string "cug1700000000".
		ISLog.i(TAG, "buildReportParams");
		
		if(!CheckValue.checkValue(note)){
			note ="";
		}
		
		// Read once, so the ts parameter and the value fed into the hash are identical. Two
		// separate clock reads could fall on different seconds.
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		String hash = md5(Constants.ISGameReport_ClientID + Constants.ISGame_UID + Constants.Game_UID + ts);
			
		// sdk_version here must match the value returned by getSDK_Version. Each value is
		// URL-encoded, so an "&", "#" or space in it stays inside its own parameter.
		return
				"sdk="			+"1"  +"&"+
				"sdk_version="	+ "2.2.0"							+"&"+
				"game_version="	+ Uri.encode(Constants.Game_Version)			+"&"+
				"game_build="	+ Uri.encode(Constants.Game_Build)				+"&"+
				"client_id="	+ Uri.encode(Constants.ISGameReport_ClientID)	+"&"+
				"uid="			+ Uri.encode(Constants.ISGame_UID)				+"&"+
				"login_platform="	+ Uri.encode(Constants.LoginPlatform)		+"&"+
				"login_uid="	+ Uri.encode(Constants.LoginUID)				+"&"+
				"game_uid="		+ Uri.encode(Constants.Game_UID)				+"&"+
				"nickname="		+ Uri.encode(Constants.Game_NickName)			+"&"+
				"area_id="		+ Uri.encode(Constants.Game_AreaID)				+"&"+
				"area_name="	+ Uri.encode(Constants.Game_AreaName)			+"&"+
				"server_id="	+ Uri.encode(Constants.Game_ServerID)			+"&"+
				"server_name="	+ Uri.encode(Constants.Game_ServerName)			+"&"+
				"locale="		+ Uri.encode(Constants.ISGame_Locale)			+"&"+
				"device="		+ Uri.encode(Constants.DEVICE)					+"&"+
				"platform="   +"Android"      +"&"+
				"system_version="   + Uri.encode(android.os.Build.VERSION.RELEASE)      +"&"+
				"ts="			+ ts								+"&"+
				"hash="			+ hash								+"&"+
				"note="			+ Uri.encode(note);
	}

	//登出
	public void startLogout() {

		// Clears the session and game fields. Client ids, secrets, locale, server choice, Platform
		// and the push id stay as they are, so a later login reuses them.
		ISLog.i(TAG, "startLogout");

		//清除SDK所有的登入資料
		Constants.LoginStatus = "";
		Constants.ISGame_UID = "";
		Constants.LoginUID = "";
		Constants.LoginPlatform = "";
		Constants.Game_UID = "";
		Constants.Game_Version  = "";
		Constants.Game_Build = "";
		Constants.Game_NickName = "";
		Constants.Game_AreaID = "";
		Constants.Game_AreaName = "";
		Constants.Game_ServerID = "";
		Constants.Game_ServerName = "";
		Constants.LoginCode = "";
		Constants.ReloginKey = "";

		// Both provider logouts run whatever platform was used. The logout callback then fires
		// with "Success"; no outcome from the two calls is checked first.
		GoogleP_Logout();
		FB_Logout();

		//登出回傳
		Constants.cal_ISGameCallback.ISGame_LogoutCallback("Success");
	}

	//選轉方向
	public void setOrientation(int orientation){
		// Whichever of this method, setSDKOrientation or the manifest key ISGame_Landscape writes
		// last decides the orientation.
		ISLog.i(TAG, "setOrientation");
		// Takes any ActivityInfo screen-orientation constant and overrides the manifest value.
		Constants.ISGame_Orientation = orientation;
	}
	
	//選轉方向
	public void setSDKOrientation(boolean landscape){
		ISLog.i(TAG, "setSDKOrientation");
		// The sensor variants let the screen turn between the two landscape, or the two portrait,
		// directions.
		if(landscape){
			Constants.ISGame_Orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		}else {
			Constants.ISGame_Orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		}
	}
	
	//取得code
	public String getCode(){
		// LoginCode is emptied by startLogout. Nothing else in this class assigns it.
		return Constants.LoginCode;
	}
	
	/*************************************************************
	 * Debug
	 ************************************************************/
	
	//Debug開關
	public void debug(){
		// Writes the same flag that the manifest key ISGame_DebugLog sets at startup, so a later
		// call overrides the manifest value.
		Constants.ISGame_DebugLog = true;
	}
	public void debug(boolean setdebug){
		Constants.ISGame_DebugLog = setdebug;
	}
	
	
	/*************************************************************
	 * SDK  底層基本功能
	 ************************************************************/
	
	/*
	 * 取得SDK Activity
	 */
	public static Activity getActivity() {
		// Returns the object getInstance assigned. It is also the context of the two alert dialogs
		// in this class.
		return Constants.SDKActivity;
	}
	

	/*******************************************************************
	 * 切換語系
	 *******************************************************************/
	public void changeLocale() {
		// A two-way toggle. zh_TW becomes en, and any other value, including en or an unset
		// locale, becomes zh_TW. For example, "ja" turns into "zh_TW". Zone then applies the new
		// value.
		ISLog.i(TAG, "changeLocale");

		Zone mZone = new Zone(Constants.UnityActivity);

		if("zh_TW".equals(Constants.ISGame_Locale)){
			ISLog.i(TAG, "Set Local to  en");
			Constants.ISGame_Locale = "en";
			
		}else {
			ISLog.i(TAG, "Set Local to  zh_TW");
			Constants.ISGame_Locale = "zh_TW";
			
		}
		
		ISLog.i(TAG, "Set Local");
		mZone.setLocale(Constants.ISGame_Locale);
	}
	
	//切換開發模式
	public void changeSDKMode(){
		
		ISLog.i(TAG, "changeSDKMode");
		
		// Inverts SDKMode. The flag decides whether saveGame_UID posts the push id, and which
		// logout path Google_Logout takes.
		if(Constants.SDKMode){
			Constants.SDKMode = false;
		}else {
			Constants.SDKMode = true;
		}
	
	}
	
	
	/*******************************************************************
	 * Developer 開發者客製畫元件
	 *******************************************************************/
	//客製化 重登
	public void customerRelogin(String ReloginKey) {

		// Like startLogin but with type cu_relogin. The key is stored for the launch activity in
		// the same way.
		ISLog.i(TAG, "customerRelogin");
		//設定SDK類型
		setType(TAG, "cu_relogin");
		
		// 設定ReloginKey
		Constants.ReloginKey = ReloginKey;

		//開啟登入ISGameLaunch Activity
		Intent _Intent = new Intent();
		_Intent.setClass(Constants.UnityActivity, ISGameLaunchActivity.class);
		Constants.UnityActivity.startActivity(_Intent);

	}
	
	//客製化 快速登入
	public void customerFastLogin() {

		// Leaves ReloginKey at its last value. The FB and Google login variants below clear it
		// instead.
		ISLog.i(TAG, "customerFastLogin");
		
		//設定SDK類型
		setType(TAG, "cu_fast_login");
		

		//開啟登入ISGameLaunch Activity
		Intent _Intent = new Intent();
		_Intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISGameLaunchActivity");
		Constants.UnityActivity.startActivity(_Intent);

	}
	
	
	
	//客製化 FB登入
	public void customerFBLogin() {

		// Clears ReloginKey so the launch activity does not see a key from an earlier relogin
		// during the FB flow.
		ISLog.i(TAG, "customerFBLogin");
		//設定SDK類型
		setType(TAG, "cu_fb_login");
		
		//清除ReloginKey
		Constants.ReloginKey = "";

		//開啟登入ISGameLaunch Activity
		Intent _Intent = new Intent();
		_Intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISGameLaunchActivity");
		Constants.UnityActivity.startActivity(_Intent);
	}
	
	//客製化 FB綁定
	public void customerFBBinding(String UID){

		// The UID travels as the "uid" intent extra. startBinding instead writes it to
		// Constants.ISGame_UID, and this method does not touch that field.
		ISLog.i(TAG, "customerFBBinding");
		//設定SDK類型
		setType(TAG, "cu_fb_binding");
		
		//開啟登入ISGameLaunch Activity
		Intent _Intent = new Intent();
		_Intent.putExtra("uid", UID);
		_Intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISGameLaunchActivity");
		Constants.UnityActivity.startActivity(_Intent);
	}
	
	//客製化 google登入
	public void customerGoogleLogin() {

		// Same pattern as customerFBLogin, with type cu_google_login, and ReloginKey is cleared as
		// well.
		ISLog.i(TAG, "customerGoogleLogin");
		
		//設定SDK類型
		setType(TAG, "cu_google_login");
		
		//清除ReloginKey
		Constants.ReloginKey = "";
		
		//開啟登入ISGameLaunch Activity
		Intent _Intent = new Intent();
		_Intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISGameLaunchActivity");
		Constants.UnityActivity.startActivity(_Intent);
	}
	
	//客製化 google綁定
	public void customerGoogleBinding(String UID){

		// The Google counterpart of customerFBBinding: the UID is passed only as the "uid" extra.
		ISLog.i(TAG, "customerGoogleBinding");
		//設定SDK類型
		setType(TAG, "cu_google_binding");
		
		//開啟登入ISGameLaunch Activity
		Intent _Intent = new Intent();
		_Intent.putExtra("uid", UID);
		_Intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISGameLaunchActivity");
		Constants.UnityActivity.startActivity(_Intent);
		
	}
	
	//客製化 顯示隱私權
	public void customerProvisionPage(){

		// Shows the privacy page inside ISWebView rather than the external browser. The address is
		// the OAuth base for the current ISGame_ServerSelect plus WV_PRIVACY.
		ISLog.i(TAG, "customerProvisionPage");
		
		ISWebView mWebView = ISWebView.getIntance(Constants.UnityActivity);
		mWebView.showProvisionPage(getServerOAuth() + Constants.WV_PRIVACY);
	}
	
	//客製化 進入維護
	public void customerMaintain(String message, String url){
		
		// The message and url reach the launch activity only as intent extras, together with type
		// cu_maintain.
		ISLog.i(TAG, "customerMaintain");
		//設定SDK類型
		setType(TAG, "cu_maintain");
		
		//開啟登入ISGameLaunch Activity
		Intent _Intent = new Intent();
		_Intent.putExtra("url", url);
		_Intent.putExtra("message", message);
		_Intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISGameLaunchActivity");
		Constants.UnityActivity.startActivity(_Intent);
	}
	
	
	/*******************************************************************
	 * ISGame  內部使用元件
	 * 
	 * 1. 產生 MD5 功能
	 *******************************************************************/
	
	private String md5(String str) {

		// Returns the 32-character lowercase hex of the MD5 of str's UTF-8 bytes. If hashing
		// throws, including for a null str, digest keeps its empty start value and the result is
		// an empty string.
		ISLog.i(TAG, "md5");
		byte[] digest = new byte[0];
		try {
		   digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		 } catch(Exception e){
         ISLog.ex(TAG, "Get hash : "+ e);
         
         }
		
		
		StringBuilder sb = new StringBuilder(digest.length * 2);

		for (byte b : digest) {
			// Integer.toHexString drops leading zeros, so values below 0x10 get a "0" first: byte
			// 0x0A gives "0a", not "a". The & 0xFF maps negative bytes onto 0..255, so 0xF3 gives
			// "f3" rather than "fffffff3".
			if ((b & 0xFF) < 0x10)
				sb.append("0");
			sb.append(Integer.toHexString(b & 0xFF));
		}

		return sb.toString();
	}
	/*******************************************************************
	 * ISGame  API部分
	 * 
	 * 1. 建立參數
	 *******************************************************************/
	private String buildLocalParam() {

		ISLog.i(TAG, "buildLocalParam");
		
		// The locale goes in exactly as stored. Unlike buildReportParams, nothing here is passed
		// through Uri.encode.
		return "locale=" + Constants.ISGame_Locale;
	}
	
	private String buildParams(String type) {

		ISLog.i(TAG, "buildParams");
		
		// global is always 1. type is "activity" or "news", depending on which page opener called
		// this.
		return "client_id="		+ Constants.ISGame_ClientID		+"&"+
						"type="				+ type				+"&"+
						"global="				+ "1"				;
	}
	
	
	/*******************************************************************
	 * ISGame  Data部分
	 * 
	 * 1. 檢查必要資料是否填入
	 * 2. 取得顯示在Log上的資訊
	 * 3. 取得開發模式資訊
	 * 4. 全體過程結束
	 *******************************************************************/
	//檢查必要資訊
	public boolean checkUserData() {

		// Checks all seven fields instead of stopping at the first gap, so SDKLogUserInfoText
		// lists every missing one, each ending in a newline. For example, a missing nickname and
		// server name give "No nickname \nNo server_name \n". The text is cleared first, so after
		// a passing check it is empty.
		ISLog.i(TAG, "checkUserData");
		
		boolean checkResult = true;
		
		Constants.SDKLogUserInfoText ="";
		
		if(!CheckValue.checkValue(Constants.ISGame_ClientID)){
			ISLog.i(TAG, "No client_id");
			Constants.SDKLogUserInfoText = Constants.SDKLogUserInfoText + "No client_id \n";
			checkResult = false;
		}
		if(!CheckValue.checkValue(Constants.Game_UID)){
			ISLog.i(TAG, "No game_uid");
			Constants.SDKLogUserInfoText = Constants.SDKLogUserInfoText + "No game_uid \n";
			
			checkResult = false;
		}
		if(!CheckValue.checkValue(Constants.Game_NickName)){
			ISLog.i(TAG, "No nickname");
			Constants.SDKLogUserInfoText = Constants.SDKLogUserInfoText + "No nickname \n";
			
			checkResult = false;
		}
		if(!CheckValue.checkValue(Constants.Game_AreaID)){
			ISLog.i(TAG, "No area_id");
			Constants.SDKLogUserInfoText = Constants.SDKLogUserInfoText + "No area_id \n";
			checkResult = false;
		}
		if(!CheckValue.checkValue(Constants.Game_AreaName)){
			ISLog.i(TAG, "No area_name");
			Constants.SDKLogUserInfoText = Constants.SDKLogUserInfoText + "No area_name \n";
			checkResult = false;
		}
		if(!CheckValue.checkValue(Constants.Game_ServerID)){
			ISLog.i(TAG, "No server_id");
			Constants.SDKLogUserInfoText = Constants.SDKLogUserInfoText + "No server_id \n";
			checkResult = false;
		}
		if(!CheckValue.checkValue(Constants.Game_ServerName)){
			ISLog.i(TAG, "No server_name");
			Constants.SDKLogUserInfoText = Constants.SDKLogUserInfoText + "No server_name \n";
			checkResult = false;
		}
		
		if(!checkResult){
			ISLog.i(TAG, "缺少必要參數");
		}

		
		return checkResult;
	}
	
	//取得顯示在Log上的資訊
	public String getSDKLogUserInfoText(){
		// Holds the result of the most recent checkUserData call, and is empty before the first
		// one.
		ISLog.i(TAG, "getSDKLogUserInfoText " + Constants.SDKLogUserInfoText);
		return Constants.SDKLogUserInfoText;
	}
	
	//取得開發模式狀態
	public boolean getSDKMode(){
		ISLog.i(TAG, "getSDKMode");
		return Constants.SDKMode;
	}
	
	//結束整個SDK過程
	protected static void finishSDK() {
		
		// Resets the dialog flags and the flow type, then finishes Constants.SDKActivity. The
		// connect-failed alert's button leads here.
		ISLog.i(TAG, "finishSDK");
		
		//重設各項旗標
		Constants.bDialogLogin = false;
		// Clearing every flag keeps a dialog request from this run from showing again the next
		// time the launch activity opens.
		Constants.bDialogBinding = false;
		Constants.bDialogBindingSuccess = false;
		Constants.bDialogMaintain = false;
		
		//清除SDK類型
		setType(TAG, "");
		
		//結束SDK Activity
		Constants.SDKActivity.finish();

	}
	
	protected static void setType(String name, String value) {
		
		// name only appears in the log line; the stored value is the only effect.
		ISLog.i(TAG, "setType : name = "+ name + " value = " + value);
		Constants.Type = value;
	}
	
	
	
	/*******************************************************************
	 * ISGame  SDK真正起始
	 * 
	 * 1. 檢查GCM註冊資訊
	 *******************************************************************/
	
	private void checkRegDevice()
	{
		// Acts only when RegDeviceResult is present and JsonValid reports it invalid; a valid
		// reply or no reply only logs. An invalid reply with msgId "1511" takes the maintenance
		// branch. One with no "valid" key shows the connect-failed alert, and anything else shows
		// the retry alert.
		ISLog.i(TAG, "checkRegDevice");
		if (CheckValue.checkValue(Constants.RegDeviceResult)) {
			
			JsonValid valid = new JsonValid(Constants.RegDeviceResult);
			
			if(!valid.isValid()){
				ISLog.i(TAG, "json valid fail");
				
				String msgId = valid.getValue("msgId");
				
				if("1511".equals(msgId)){
					ISLog.i(TAG, "show maintain" );
					//維護
					ISGameLaunchActivity.Maintain_message = valid.getValue("msg");
					
					// The maintenance text is put straight into the launch activity's static
					// field, and the flag records that the maintenance dialog should be shown.
					Constants.bDialogMaintain = true;
				}else if(Constants.RegDeviceResult.isNull("valid")){
					//沒有valid欄位 跳Alert
					showGCMAlert();
				}else {
					//GCM註冊失敗訊息
					ISLog.i(TAG, "show retry alert" );
					// JSONObject.isNull counts both a missing "valid" key and a JSON null value,
					// so only a non-null "valid" value reaches this branch.
					showRetryAlert();
				}
				
			}

		}else {
			ISLog.i(TAG, "not get RegDeviceResult");
		}
	}
	
	private void showGCMAlert(){
		
		// The dialog cannot be cancelled, so its single button is the only way out, and that
		// button ends the SDK activity through finishSDK. Title and message are looked up by
		// resource name through ResourceIDHelper.
		ISLog.i(TAG, "showGCMAlert");
		
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(Constants.SDKActivity);
		MyAlertDialog.setPositiveButton("retry", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _Dialog,int whichButton){
				if(_Dialog != null){
					_Dialog.dismiss();
				}
				finishSDK();
			}
		});
		
		
		MyAlertDialog.setTitle(ResourceIDHelper.getInstance(Constants.SDKActivity).getString("isg_login_failed"));
		MyAlertDialog.setMessage(ResourceIDHelper.getInstance(Constants.SDKActivity).getString("isg_connect_failed"));
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.show();
	}
	
	private void showRetryAlert(){
		
		// Also cannot be cancelled. Its button runs initialGCM again, so the registration can be
		// attempted once more without restarting.
		ISLog.i(TAG, " showRetryAlert" );
		
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(Constants.SDKActivity);
		MyAlertDialog.setPositiveButton("retry", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _Dialog,int whichButton){
				if(_Dialog != null){
					_Dialog.dismiss();
				}
				_Dialog.dismiss();

				ISGCM.getInstance().initialGCM();
			}
		});
		
		
		String msg = ResourceIDHelper.getInstance(Constants.SDKActivity).getString("isg_connect_failed");
		
		MyAlertDialog.setMessage(msg);
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.show();
	}
	
	
	
	/*******************************************************************
	 * ISGame  Server選定
	 * 提供伺服器選擇
	 *******************************************************************/
	
	//在Release與Test之間切換
	public void changeISGame_ServerSelect(){

		// Cycles through the first two servers: 0 becomes 1, and any value of 1 or more, including
		// 2 from changeISGame_ServerTrina, becomes 0. A negative value becomes its value plus one.
		ISLog.i(TAG, "changeISGameServerSelect");
		
		//伺服器取法
		if(Constants.ISGame_ServerSelect <1){
			Constants.ISGame_ServerSelect ++;
		}else {
			Constants.ISGame_ServerSelect = 0;
			
		}
		ISLog.i(TAG, "ISGame_ServerSelect = " + Constants.ISGame_ServerSelect);
		
		// After the switch, the demo-info flag is raised, device info is sent again and default
		// data is requested again, all after ISGame_ServerSelect already holds the new value.
		Constants.ShowDemoInfo = true;
		
		ISGCM.getInstance().SendDeviceInfo();
		
		//取得設定
		HttpControler.getInstance().getDefaultData();
	}

	//切換到Trina
	public void changeISGame_ServerTrina(){
		
		ISLog.i(TAG, "changeISGame_ServerTrina");
		
		
		// Picks the third base in getServerOAuth. Calling changeISGame_ServerSelect afterwards
		// moves back to 0.
		Constants.ISGame_ServerSelect = 2;
		ISLog.i(TAG, "ISGame_ServerSelect = " + Constants.ISGame_ServerSelect);
		
		Constants.ShowDemoInfo = true;
		
		ISGCM.getInstance().SendDeviceInfo();
		
		
		//取得設定
		HttpControler.getInstance().getDefaultData();
	}
	
	public static String getServerOAuth(){
		// Maps 0, 1 and 2 to three OAuth bases, each ending in "/". Any other value leaves the
		// empty string, so callers then build relative paths such as "privacy/index/sdk.html".
		ISLog.i(TAG, "getServerOAuth");
		ISLog.i(TAG, "ISGame_ServerSelect = " + Constants.ISGame_ServerSelect);

		String ServerOath = "";
		
		switch (Constants.ISGame_ServerSelect) {
		case 0:
			ServerOath = "https://oauth.gamesdk.example/";
			break;
		case 1:
			ServerOath = "https://test-oauth.gamesdk.example/";
			break;
		case 2:
			ServerOath = "https://alt-oauth.gamesdk.example/";
			break;
		}
		
		ISLog.i(TAG, "ServerOath = " + ServerOath);
		return ServerOath;
	}
	
	
	
	/*******************************************************************
	 * ISGame  起始所有SDK功能
	 * 
	 * 
	 *******************************************************************/
	
	//起始所有需要之SDK功能
	public void initialSDK(){
		
		// Public, but getInstance already calls it once, and each extra call runs every helper
		// init again. AdjustLifecycleCallbacks is handed to ISADJust together with the
		// Application. The GA init event is sent last, after every other helper has started.
		ISLog.i(TAG, "initialSDK");
		
		//初始ADJust
		ISADJust.getInstance().initialADJust(Constants.UnityActivity.getApplication(), Constants.UnityActivity.getApplicationContext(), ISGame.AdjustLifecycleCallbacks);
		
		//初始AppsFlyer
		ISAF.getInstance().initialAF();
		
		//初始GA
		ISGA.getInstance().initialGA();
		
		//初始GCM
		ISGCM.getInstance().initialGCM();
		
		//初始化FB
		FacebookSdk.sdkInitialize(Constants.UnityActivity.getApplicationContext());
		
		//紀綠SDK被初始化狀態
		ISGA.getInstance().SendInitGAEvent();
	}
	
	/*******************************************************************
	 * Meta資料
	 * 
	 * 1.讀取AndoidManifest Meta中的資料
	 *******************************************************************/
	private void getMetaData(){
		
		// If the manifest lookup fails, bundle stays null. The first read in the block below then
		// throws into its catch, so no meta-data key is applied.
		ISLog.i(TAG, "getMetaData");
		
		//取得ApplicatonInfro
		Bundle bundle = null;
		
		try {
			
			ApplicationInfo ai = Constants.SDKApplication.getPackageManager().getApplicationInfo(Constants.SDKApplication.getPackageName(), PackageManager.GET_META_DATA);
			
			bundle = ai.metaData;
		} catch (Exception e){
			ISLog.ex(TAG, "getMetaData" + e);
		}
		
		//取得meta 資料
		try {
			//伺服器選定
			if(CheckValue.checkValue(bundle.getInt("ISGame_ServerSelect"))){
				// Each key is copied only when CheckValue accepts the value read. Missing keys
				// come back as 0, false, 0f or null from the typed getters, so whether they are
				// skipped depends on CheckValue. All keys sit in one try, so an exception at one
				// key stops every key after it.
				Constants.ISGame_ServerSelect  = bundle.getInt("ISGame_ServerSelect");
				ISLog.i(TAG, "ISGame_ServerSelect = " + Constants.ISGame_ServerSelect);
			}else {
				ISLog.i(TAG, "Non Set ISGame_ServerSelect");
			}
			
			//開發模式
			if(CheckValue.checkValue(bundle.getBoolean("ISGame_SDKMode"))){
				Constants.SDKMode  = bundle.getBoolean("ISGame_SDKMode");
				ISLog.i(TAG, "ISGame_SDKMode = " + Constants.SDKMode);
				
			}else {
				ISLog.i(TAG, "Non Set ISGame_SDKMode");
			}
			
			//方向性
			if(CheckValue.checkValue(bundle.getBoolean("ISGame_Landscape"))){
				
				if(bundle.getBoolean("ISGame_Landscape")){
					Constants.ISGame_Orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				}else {
					Constants.ISGame_Orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				}
				
				ISLog.i(TAG, "ISGame_Orientation= " + Constants.ISGame_Orientation);
				
			}else {
				ISLog.i(TAG, "Non Set ISGame_Landscape");
			}
			//Client ID
			if(CheckValue.checkValue(bundle.getString("ISGame_ClientID"))){
				Constants.ISGame_ClientID  = bundle.getString("ISGame_ClientID");
				ISLog.i(TAG, "ISGame_ClientID = " + Constants.ISGame_ClientID);
			}else {
				ISLog.i(TAG, "Non Set ISGame_ClientID");
			}

			//Client Secrect
			if(CheckValue.checkValue(bundle.getString("ISGame_ClientSecrect"))){
				Constants.ISGame_ClientSecrect  = bundle.getString("ISGame_ClientSecrect");
				// Secret values are logged only as "set", never printed, unlike the other keys.
				ISLog.i(TAG, "ISGame_ClientSecrect set");
			}else {
				ISLog.i(TAG, "Non Set ISGame_ClientSecrect");
			}
			
			//Report Client ID
			if(CheckValue.checkValue(bundle.getString("ISGameReport_ClientID"))){
				Constants.ISGameReport_ClientID  = bundle.getString("ISGameReport_ClientID");
				ISLog.i(TAG, "ISGameReport_ClientID = " + Constants.ISGameReport_ClientID);
			}else {
				ISLog.i(TAG, "Non Set ISGameReport_ClientID");
			}

			//Report Client Secrect
			if(CheckValue.checkValue(bundle.getString("ISGameReport_ClientSecrect"))){
				Constants.ISGameReport_ClientSecrect  = bundle.getString("ISGameReport_ClientSecrect");
				ISLog.i(TAG, "ISGameReport_ClientSecrect set");
			}else {
				ISLog.i(TAG, "Non Set ISGameReport_ClientSecrect");
			}
			
			//Redirect URI
			if(CheckValue.checkValue(bundle.getString("ISGame_RedirectUri"))){
				Constants.ISGame_Redirect_Uri  = bundle.getString("ISGame_RedirectUri");
				ISLog.i(TAG, "ISGame_Redirect_Uri = " + Constants.ISGame_Redirect_Uri);
			}else {
				ISLog.i(TAG, "Non Set ISGame_Redirect_Uri");
			}
			
			//ISGame_Locale
			if(CheckValue.checkValue(bundle.getString("ISGame_Locale"))){
				Constants.ISGame_Locale  = bundle.getString("ISGame_Locale");
				ISLog.i(TAG, "ISGame_Locale = " + Constants.ISGame_Locale);
			}else {
				ISLog.i(TAG, "Non Set ISGame_Locale");
			}

			//ISGame_DebugLog
			if(CheckValue.checkValue(bundle.getBoolean("ISGame_DebugLog"))){
				Constants.ISGame_DebugLog  = bundle.getBoolean("ISGame_DebugLog");
				ISLog.i(TAG, "ISGame_DebugLog = " + Constants.ISGame_DebugLog);
			}else {
				ISLog.i(TAG, "Non Set ISGame_DebugLog");
			}
			
			//ISGame_BackgroundColor
			if(CheckValue.checkValue(bundle.getInt("ISGame_BackgroundColor"))){
				Constants.ISGame_BackgroundColor  = bundle.getInt("ISGame_BackgroundColor");
				ISLog.i(TAG, "ISGame_BackgroundColor = " + Constants.ISGame_BackgroundColor);
			}else {
				ISLog.i(TAG, "Non Set ISGame_BackgroundColor");
			}
			
			//ISGame_BackgroundAlpha
			if(CheckValue.checkValue(bundle.getFloat("ISGame_BackgroundAlpha"))){
				Constants.ISGame_BackgroundAlpha  = bundle.getFloat("ISGame_BackgroundAlpha");
				ISLog.i(TAG, "ISGame_BackgroundAlpha = " + Constants.ISGame_BackgroundAlpha);
			}else {
				ISLog.i(TAG, "Non Set ISGame_BackgroundAlpha");
			}
			
			//FB_AppID
			if(CheckValue.checkValue(bundle.getString("com.facebook.sdk.ApplicationId"))){
				Constants.FB_APPID  = bundle.getString("com.facebook.sdk.ApplicationId");
				ISLog.i(TAG, "FB_APPID = " + Constants.FB_APPID);
			}else {
				ISLog.i(TAG, "Non Set FB_APPID");
			}
			
			//GoogleI Client ID
			if(CheckValue.checkValue(bundle.getString("Google_ClientID"))){
				Constants.Google_ClientID  = bundle.getString("Google_ClientID");
				ISLog.i(TAG, "Google_ClientID = " + Constants.Google_ClientID);
			}else {
				ISLog.i(TAG, "Non Set Google_ClientID");
			}
		
			//GoogleIAB ConsoleKey
			if(CheckValue.checkValue(bundle.getString("GoogleIAB_ConsoleKey"))){
				Constants.GoogleIAB_ConsoleKey  = bundle.getString("GoogleIAB_ConsoleKey");
				ISLog.i(TAG, "GoogleConsoleKey = " + Constants.GoogleIAB_ConsoleKey);
			}else {
				ISLog.i(TAG, "Non Set GoogleConsoleKey");
			}
			
			//GoogleIABTest
			//GoogleIabTest HaveAllData
			if(CheckValue.checkValue(bundle.getBoolean("GoogleIABTest_HaveAllData"))){
				Constants.GoogleIABTest_HaveAllData  = bundle.getBoolean("GoogleIABTest_HaveAllData");
				ISLog.i(TAG, "GoogleIABTest_HaveAllData = " + Constants.GoogleIABTest_HaveAllData);
			}else {
				ISLog.i(TAG, "Non Set GoogleIABTest_HaveAllData");
			}
			//GoogleIabTest HaveProductList
			if(CheckValue.checkValue(bundle.getBoolean("GoogleIABTest_HaveProductList"))){
				Constants.GoogleIABTest_HaveProductList  = bundle.getBoolean("GoogleIABTest_HaveProductList");
				ISLog.i(TAG, "GoogleIABTest_HaveProductList  = " + Constants.GoogleIABTest_HaveProductList);
			}else {
				ISLog.i(TAG, "Non Set GoogleIABTest_HaveProductList");
			}
			//GoogleIabTest BuyAdd UserOderID
			if(CheckValue.checkValue(bundle.getBoolean("GoogleIABTest_BuyAddOrderID"))){
				Constants.GoogleIABTest_BuyAddOrderID  = bundle.getBoolean("GoogleIABTest_BuyAddOrderID");
				ISLog.i(TAG, "GoogleIABTest_BuyAddOrderID = " + Constants.GoogleIABTest_BuyAddOrderID);
			}else {
				ISLog.i(TAG, "Non Set GoogleIABTest_BuyAddOrderID");
			}
			
			//GA_AppID
			if(CheckValue.checkValue(bundle.getString("GA_AppID"))){
				Constants.GA_APPID  = bundle.getString("GA_AppID");
				ISLog.i(TAG, "GA_APPID = " + Constants.GA_APPID);
			}else {
				ISLog.i(TAG, "Non Set GA_APPID");
			}
			
			//AF_DevKey
			if(CheckValue.checkValue(bundle.getString("AF_DevKey"))){
				Constants.AF_DevKey  = bundle.getString("AF_DevKey");
				ISLog.i(TAG, "AF_DevKey = " + Constants.AF_DevKey);
			}else {
				ISLog.i(TAG, "Non Set AF_DevKey");
			}

			//AF_CurrencyCode
			if(CheckValue.checkValue(bundle.getString("AF_CurrencyCode"))){
				Constants.AF_CurrencyCode  = bundle.getString("AF_CurrencyCode");
				ISLog.i(TAG, "AF_CurrencyCode = " + Constants.AF_CurrencyCode);
			}else {
				ISLog.i(TAG, "Non Set AF_CurrencyCode");
			}
			
			//AF_DeviceTrackingDisabled
			if(CheckValue.checkValue(bundle.getBoolean("AF_DeviceTrackingDisabled"))){
				Constants.AF_DeviceTrackingDisabled  = bundle.getBoolean("AF_DeviceTrackingDisabled");
				ISLog.i(TAG, "AF_DeviceTrackingDisabled = " + Constants.AF_DeviceTrackingDisabled);
			}else {
				ISLog.i(TAG, "Non Set AF_DeviceTrackingDisabled");
			}
			
			//Event_FinishLaunching
			if(CheckValue.checkValue(bundle.getString("Event_FinishLaunching"))){
				Constants.Event_FinishLaunching  = bundle.getString("Event_FinishLaunching");
				ISLog.i(TAG, "Event_FinishLaunching = " + Constants.Event_FinishLaunching);
			}else {
				ISLog.i(TAG, "Non Set Event_FinishLaunching");
			}
			
			//Event_CreateRole
			if(CheckValue.checkValue(bundle.getString("Event_CreateRole"))){
				Constants.Event_CreateRole  = bundle.getString("Event_CreateRole");
				ISLog.i(TAG, "Event_CreateRole = " + Constants.Event_CreateRole);
			}else {
				ISLog.i(TAG, "Non Set Event_CreateRole");
			}
			
			//Event_Purchase
			if(CheckValue.checkValue(bundle.getString("Event_Purchase"))){
				Constants.Event_Purchase  = bundle.getString("Event_Purchase");
				ISLog.i(TAG, "Event_Purchase = " + Constants.Event_Purchase);
			}else {
				ISLog.i(TAG, "Non Set Event_Purchase");
			}
			
			
			//GA Event
			if(CheckValue.checkValue(bundle.getString("Event_GAAction"))){
				Constants.Event_GAAction  = bundle.getString("Event_GAAction");
				ISLog.i(TAG, "Event_GAAction = " + Constants.Event_GAAction);
			}else {
				ISLog.i(TAG, "Non Event_GA_Action");
			}
			
			
			//ADJust APP Token
			if(CheckValue.checkValue(bundle.getString("ADJust_APPToken"))){
				Constants.ADJust_APPToken  = bundle.getString("ADJust_APPToken");
				ISLog.i(TAG, "ADJust_APPToken = " + Constants.ADJust_APPToken);
			}else {
				ISLog.i(TAG, "Non Set ADJust_APPToken");
			}
			
			//ADJust Event_FinishLaunching
			if(CheckValue.checkValue(bundle.getString("ADJust_EventFinishLaunching"))){
				Constants.ADJust_Event_FinishLaunching  = bundle.getString("ADJust_EventFinishLaunching");
				ISLog.i(TAG, "ADJust_Event_FinishLaunching = " + Constants.ADJust_Event_FinishLaunching);
			}else {
				ISLog.i(TAG, "Non Set ADJust_Event_FinishLaunching");
			}
			
			//ADJust Event_CreateRole
			if(CheckValue.checkValue(bundle.getString("ADJust_EventCreateRole"))){
				Constants.ADJust_Event_CreateRole  = bundle.getString("ADJust_EventCreateRole");
				ISLog.i(TAG, "ADJust_Event_CreateRole = " + Constants.ADJust_Event_CreateRole);
			}else {
				ISLog.i(TAG, "Non Set ADJust_Event_CreateRole");
			}
			
			//ADJust Event_Purchase
			if(CheckValue.checkValue(bundle.getString("ADJust_EventPurchase"))){
				Constants.ADJust_Event_Purchase  = bundle.getString("ADJust_EventPurchase");
				ISLog.i(TAG, "ADJust_EventPurchase = " + Constants.ADJust_Event_Purchase);
			}else {
				ISLog.i(TAG, "Non Set ADJust_Event_Purchase");
			}
			
			
			
		}
		catch (Exception e)
		{
			// Reached for a null bundle or any read that throws. Keys applied before the failure
			// keep their new values.
			ISLog.ex(TAG, "getMetaData Value " + e);
		}
	}
	
	/*******************************************************************
	 * ISGame  裝置資料
	 *******************************************************************/
	private void getDeviceData() {
		
		// Builds a comma-joined string from the build fields. For example, model M1, product p1,
		// release 13 and SDK level 33 give "Android,M1,p1,13,33". The report page passes it on
		// through Uri.encode.
		ISLog.i(TAG, "getDeviceData");
		String model = android.os.Build.MODEL;
		String product = android.os.Build.PRODUCT;
		String androidVersion = android.os.Build.VERSION.RELEASE;
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		
		Constants.DEVICE  = "Android,"+ model + "," + product  + "," +  androidVersion+","+ sdkVersion;
		
	}
	
	/*******************************************************************
	 * ISGame  API部分
	 * 
	 * 1. 設定API位置
	 * 2. 設定WEB位置
	 *******************************************************************/
	private void setDefaultAPI(){

		// All entries are relative paths. The API names are appended to getServerOAuth(), and
		// WV_REPORT_MAIN and WV_GAME_PAGE to the service base in the page openers. Every call
		// rewrites all of them.
		ISLog.i(TAG, "setDefaultAPI");
		
		Constants.API_LOGIN_FB = "fb_guest.html";
		Constants.API_LOGIN_GOOGLE = "google_accessGuest.html";
		Constants.API_LOGIN_ISGAME = "login_check.html";
		Constants.API_LOGIN_GUEST = "login_sdkguest.html";
		Constants.API_CHANGE_DEVICE = "login_code.html";
		Constants.API_BINDING_GUEST = "guestbinding.html";
		Constants.API_BINDING_CHECK = "guestbinding_checkbinding.html";
		Constants.API_RELOGIN = "login_sdkrelogin_json.html";
		Constants.API_EXTRA_DATA = "deviceinfo.html";
		Constants.API_EXTRA_DATA_Lite = "deviceinfo_PushRegister.html";
		
		Constants.WV_TERMS = "privacy/license/sdk.html";
		Constants.WV_PRIVACY = "privacy/index/sdk.html";
		Constants.WV_REPORT_MAIN ="faq.html";
		Constants.WV_GAME_PAGE = "api-SdkRedirect.html";
		
		
		ISLog.i(TAG, "API_LOGIN_FB = " +Constants.API_LOGIN_FB);
		ISLog.i(TAG, "API_LOGIN_GOOGLE = " +Constants.API_LOGIN_GOOGLE);
		ISLog.i(TAG, "API_LOGIN_ISGAME = " +Constants.API_LOGIN_ISGAME);
		ISLog.i(TAG, "API_LOGIN_GUEST = " +Constants.API_LOGIN_GUEST);
		ISLog.i(TAG, "API_CHANGE_DEVICE = " +Constants.API_CHANGE_DEVICE);
		ISLog.i(TAG, "API_BINDING_GUEST = " +Constants.API_BINDING_GUEST);
		ISLog.i(TAG, "API_BINDING_CHECK = " +Constants.API_BINDING_CHECK);
		ISLog.i(TAG, "API_RELOGIN = " +Constants.API_RELOGIN);
		ISLog.i(TAG, "API_EXTRA_DATA = " +Constants.API_EXTRA_DATA);
		ISLog.i(TAG, "API_EXTRA_DATA_Lite = " +Constants.API_EXTRA_DATA_Lite);
		
		ISLog.i(TAG, "WV_TERMS = " +Constants.WV_TERMS);
		ISLog.i(TAG, "WV_PRIVACY = " +Constants.WV_PRIVACY);
		ISLog.i(TAG, "WV_REPORT_MAIN= " +Constants.WV_REPORT_MAIN);
		ISLog.i(TAG, "WV_GAME_PAGE = " +Constants.WV_GAME_PAGE);
	}
	
	
	/*******************************************************************
	 * ISGame  APK資料
	 * 
	 * 1. 設定Bundle ID
	 * 2. 取得APP版本
	 *******************************************************************/
	private void setAPKData() {
		
				ISLog.i(TAG, "setAPKData");
				
				// Bundle_ID comes from the application context. The version below is looked up
				// through the activity's package name.
				Constants.Bundle_ID = Constants.UnityActivity.getApplicationContext().getPackageName();
				ISLog.i(TAG, "Bundle_ID = " + Constants.Bundle_ID);
				
				try{
					PackageInfo pInfo = Constants.UnityActivity.getPackageManager().getPackageInfo(
					Constants.UnityActivity.getPackageName(), 0); 
					// If getPackageInfo throws, App_Version keeps its previous value, and the log
					// line below prints that value.
					Constants.App_Version  = pInfo.versionName;
				}catch(Exception e){
					ISLog.ex(TAG, "get App Version");
				}
				
				ISLog.i(TAG, "APP_VERSION = "+ Constants.App_Version);
				
	}
	
	
	/** 
	 * 呼叫Google+登出
	 * 
	 */
	  protected void GoogleP_Logout() {
		  
		  // Clears LoginStatus only when it names Google. The revoke-and-disconnect call runs only
		  // when the newly built client reports itself connected.
		  ISLog.i(TAG, "GoogleP_Logout");
		  
		  if("Google".equals(Constants.LoginStatus)){
			  Constants.LoginStatus = "";
		  }
		  
		  GoogleApiClient _mGoogleApiClient = new GoogleApiClient.Builder(Constants.UnityActivity)
					.addApi(Plus.API, Plus.PlusOptions.builder().addActivityTypes(MomentUtil.ACTIONS).build())
				   .addScope(Plus.SCOPE_PLUS_LOGIN).build();

		  if (_mGoogleApiClient.isConnected()) {
			  
			  Plus.AccountApi.revokeAccessAndDisconnect(_mGoogleApiClient) 
               .setResultCallback(new ResultCallback<Status>() { 
                   @Override 
                   public void onResult(Status status) {
                       if (status.isSuccess()) { 
                            
                       } 
                   } 
           }); 
		  }
	  }
	  
	
	/*******************************************************************
	 * FB 機制
	 * 
	 * 
	 *******************************************************************/
	public  void  FB_Login(){
		
		// Each FB_ method logs, then passes its arguments unchanged to the ISFB singleton. Results
		// come back through that helper, not through return values here.
		ISLog.i(TAG, "FB_Login");
		ISFB.getInstance().Login();
	}
	
	public void  FB_Logout(){
		ISLog.i(TAG, "FB_Logout");
		ISFB.getInstance().Logout();
	}
	
	public  void  FB_GetUserInfoList(ArrayList<String> user_ids){
		ISLog.i(TAG, "FB_GetUserInfoList");
		ISFB.getInstance().getUserInfoList(user_ids);
	}
	
	public  void  FB_GetAuthFriendList(Long limit){
		ISLog.i(TAG, "FB_GetAuthFriendList");
		ISFB.getInstance().getAuthFriendList(limit);
	}


	public  void  FB_GetInviteFriendList(Long limit,ArrayList<String> excluded_ids){
		ISLog.i(TAG, "FB_GetInviteFriendList");
		ISFB.getInstance().getInviteFriendList(limit,excluded_ids);
	}
	
	public  void  FB_SendInvite(String message, ArrayList<String> invitable_tokens, Boolean autoSelect,Long limit){
		ISLog.i(TAG, "FB_SendInvite");
		ISFB.getInstance().sendInvite(message, invitable_tokens, autoSelect,limit);
	}
	
	public  void  FB_SendInviteUseToken(String message, String invitable_tokens,Long limit){
		ISLog.i(TAG, "FB_SendInviteUseToken");
		ISFB.getInstance().sendInviteUseToken(message, invitable_tokens, limit);
	}

	
	public  void  FB_SendStory(String message, String objectId, String actionType, ArrayList<String> user_ids){
		ISLog.i(TAG, "FB_SendStory");
		ISFB.getInstance().sendStory(message, objectId, actionType, user_ids);
	}
	
	public  void  FB_ShareLink(String link,String title,String picUrl,String message,Boolean autoSharing){
		ISLog.i(TAG, "FB_ShareLink");
		ISFB.getInstance().shareLink(link, title, picUrl, message, autoSharing);
	}

	/*******************************************************************
	 * Google 機制
	 * 
	 * 
	 *******************************************************************/
	public  void  Google_Login(){
		
		// Forwards to the ISGoogle singleton, as the FB_ methods do with ISFB.
		ISLog.i(TAG, "Google_Login");
		ISGoogle.getInstance().Login();
	}
	
	public void  Google_Logout(){
		
		// When SDKMode is true, ISGoogle handles the logout. Otherwise the Plus path in
		// GoogleP_Logout runs, the same one startLogout uses.
		ISLog.i(TAG, "Google_Logout");
		if(Constants.SDKMode){
			ISGoogle.getInstance().Logout();
		}else {
			GoogleP_Logout();
		}
	}
	
	
	
	/*******************************************************************
	 * Billing機制
	 * 
	 * 1. 確認Recoup
	 * 2. Buy Product
	 *******************************************************************/

	//確認IAB付費
	public void GoogleIAB_Recoup(){
		
		// Both billing entries forward unchanged to the ISBilling singleton.
		ISLog.i(TAG, "GoogleIAB_Recoup");
		ISBilling.getInstance().CheckRecoup();
	}
    
	
	
	//執行付費
	
	public void GoogleIAB_BuyProduct(String product_id, String user_order_id){
		ISLog.i(TAG, "GoogleIAB_BuyProduct");
		ISBilling.getInstance().GoogleIAB_BuyProduct(product_id, user_order_id);
		
	}
	
	
	/*******************************************************************
	 * 紀錄事件機制
	 * 
	 * 1. 所有紀錄事件呼叫入口
	 * 2. GA 紀錄事件入口
	 * 3. AppsFlyer 紀錄事件入口
	 * 4. Adjust 紀錄事件入口
	 * 
	 *******************************************************************/
	
	public void Event_TrackEvent(String type, String value) {
		// Goes through ISGame_EventController. The Event_GA_, Event_AF_ and Event_ADJust_ methods
		// below each call one tracker directly.
		ISLog.i(TAG, "Event_TrackEvent");
		ISGame_EventController.trackEvent(type, value);
	}
	
	/**
	 * dispatchPeriod, newSession and Cloudsetting are passed through untouched in every GA wrapper
	 * here. Their meaning lives in ISGA.
	 */
	public void Event_GA_TrackEvent(String eventCategory, String eventAction, String eventLabel, Long value, boolean nonInteraction, boolean newSession, Long dispatchPeriod, String Cloudsetting){
		ISLog.i(TAG, "Event_GA_TrackEvent");
		ISGA.getInstance().sendTrackEvent(eventCategory, eventAction, eventLabel, value,nonInteraction, newSession, dispatchPeriod, Cloudsetting);
	}
	
	public void Event_GA_TrackScreenEvent(String screenName, boolean newSession, Long dispatchPeriod, String Cloudsetting){
		ISLog.i(TAG, "Event_GA_TrackScreenEvent");
		ISGA.getInstance().sendTrackScreen(screenName, newSession, dispatchPeriod, Cloudsetting);
	}
	
	public void Event_GA_TrackTimeEvent(String eventCategory, String eventVariable, Long eventTime, String eventLabel, boolean nonInteraction, boolean newSession, Long dispatchPeriod, String Cloudsetting){
		ISLog.i(TAG, "Event_GA_TrackTimeEvent");
		ISGA.getInstance().sendTimeEvent(eventCategory, eventVariable, eventTime, eventLabel, nonInteraction, newSession, dispatchPeriod, Cloudsetting);
	}
	
	public void Event_GA_TrackExceptionEvent(boolean isFatal, String exceptionDescription, boolean newSession, Long dispatchPeriod, String Cloudsetting){
		ISLog.i(TAG, "Event_GA_TrackExceptionEvent");
		ISGA.getInstance().sendException(isFatal, exceptionDescription, newSession, dispatchPeriod, Cloudsetting);
	}

	public void Event_AF_TrackEvent(String event, String value) {
		ISLog.i(TAG, "Event_AF_TrackEvent");
		ISAF.getInstance().trackEvent(event, value);
	}

	/**
	 * The only event wrapper with a result. It returns whatever ISAF holds when called.
	 */
	public String Event_AF_GetConversionData() {
		ISLog.i(TAG, "Event_AF_GetConversionData");
		return ISAF.getInstance().getConversionData();
	}
	
	/**
	 * Calls the static trackEvent on ISADJust rather than going through getInstance.
	 */
	public void Event_ADJust_TrackEvent(String event){
		ISLog.i(TAG, "Event_ADJust_TrackEvent");
		ISADJust.trackEvent(event);
	}
	
	
	
	/*******************************************************************
	 * 儲存各項資訊
	 * 
	 * 1. 所有資訊設定入口
	 * 
	 *******************************************************************/
	//ISGame Client ID
	public void saveISGame_ClientID(String client_id){
		// The save/get pairs below are plain setters and getters over Constants. They do no
		// checks, and the setters log the value passed.
		ISLog.i(TAG, "saveISGame_ClientID : " + client_id);
		Constants.ISGame_ClientID = client_id;
	}
	
	public String getISGame_ClientID(){
		ISLog.i(TAG, "getISGame_ClientID");
		return Constants.ISGame_ClientID;
	}

	//ISGame Client Secrect
	public void saveISGame_ClientSecrect(String clientsecrect){
		// Secret setters and getters log only the method name, never the value.
		ISLog.i(TAG, "saveISGame_ClientSecrect");
		Constants.ISGame_ClientSecrect = clientsecrect;
	}
	
	public String getISGame_ClientSecrect(){
		ISLog.i(TAG, "getISGame_ClientSecrect");
		return Constants.ISGame_ClientSecrect;
	}

	//ISGame Report Client Secrect
	public void saveISGameReport_ClientSecrect(String clientsecrect){
		ISLog.i(TAG, "saveISGameReport_ClientSecrect");
		Constants.ISGameReport_ClientSecrect = clientsecrect;
	}
	
	public String getISGameReport_ClientSecrect(){
		ISLog.i(TAG, "getISGameReport_ClientSecrect");
		return Constants.ISGameReport_ClientSecrect;
	}
	//ISGame UID
	public void saveISGame_UID(String uid){
		ISLog.i(TAG, "saveISGame_UID : " + uid);
		Constants.ISGame_UID = uid;
	}
	
	public String getISGame_UID(){
		ISLog.i(TAG, "getISGame_UID");
		return Constants.ISGame_UID;
	}
	
	//Game Version
	public void saveGame_Version(String version){
		ISLog.i(TAG, "saveGame_Version : " + version);
		Constants.Game_Version = version;
	}
	
	public String getGame_Version(){
		ISLog.i(TAG, "getGame_Version");
		return Constants.Game_Version;
	}
	
	//Game_Build
	public void saveGame_Build(String build){
		ISLog.i(TAG, "saveGame_Build : " + build);
		Constants.Game_Build = build;
	}
	
	public String getGame_Build(){
		ISLog.i(TAG, "getGame_Build");
		return Constants.Game_Build;
	}

	//Game UID
	public void saveGame_UID(String game_uid){
		ISLog.i(TAG, "saveGame_UID : " + game_uid);
		
		// SDKMode decides the behavior. When it is false, any value is stored, even one CheckValue
		// rejects. When it is true, a rejected value leaves Game_UID unchanged, and an accepted
		// one is stored and then posted along with the push id.
		if(Constants.SDKMode){
			
			if(!CheckValue.checkValue(game_uid)){
				ISLog.i(TAG, "GAME_UID =  nonlogin  使用者未登入ID");
			}else {
				
				ISLog.i(TAG, "GAME_UID =  " + game_uid);
				
				Constants.Game_UID = game_uid;
				//上傳PUSH ID到伺服器
				
					Http_Alone saveUID = new Http_Alone();
					// The post goes to API_EXTRA_DATA_Lite on the current server base, with
					// platform fixed to "Android" and an empty phone number.
					String url = getServerOAuth() + Constants.API_EXTRA_DATA_Lite;
					
					
					saveUID.setUrl(url);
					saveUID.addPostData("platform", "Android");
					saveUID.addPostData("push_id", Constants.Google_PushID);
					saveUID.addPostData("phone_number", "");
					
					
					saveUID.execute();
			}
		}else {
			Constants.Game_UID = game_uid;
		}
	}
	
	public String getGame_UID(){
		ISLog.i(TAG, "getGame_UID");
		return Constants.Game_UID;
	}
	
	//Game Nickname
	public void saveGame_Nickname(String nickname){
		// The nickname is stored first, and only then is the nickname event tracked.
		ISLog.i(TAG, "saveGame_Nickname : " + nickname);
		Constants.Game_NickName = nickname;
		
		//紀錄事件
		ISGame_EventController.trackNickNameEvent();
	}
	
	public String getGame_Nickname(){
		ISLog.i(TAG, "getGame_Nickname");
		return Constants.Game_NickName;
	}
	
	//Game area id
	public void saveGame_AreaID(String area_id){
		ISLog.i(TAG, "saveGame_AreaID : " + area_id);
		Constants.Game_AreaID = area_id;
	}
	
	public String getGame_AreaID(){
		ISLog.i(TAG, "getGame_AreaID");
		return Constants.Game_AreaID;
	}
	
	//Game areaName
	public void saveGame_AreaName(String area_name){
		ISLog.i(TAG, "saveAreaName : " + area_name);
		Constants.Game_AreaName = area_name;
	}
	
	public String getGame_AreaName(){
		ISLog.i(TAG, "getGame_AreaName");
		return Constants.Game_AreaName;
	}
	
	//Game Server id
	public void saveGame_ServerID(String server_id){
		ISLog.i(TAG, "saveGame_ServerID : " + server_id);
		Constants.Game_ServerID = server_id;
	}
	
	public String getGame_ServerID(){
		ISLog.i(TAG, "getGame_ServerID");
		return Constants.Game_ServerID;
	}
	
	//Game Server name
	public void saveGame_ServerName(String server_name){
		ISLog.i(TAG, "saveGame_ServerName : " + server_name);
		Constants.Game_ServerName = server_name;
	}
	
	public String getGame_ServerName(){
		ISLog.i(TAG, "getGame_ServerName");
		return Constants.Game_ServerName;
	}	
	
	//Login UID
	public void saveLoginUID(String login_uid){
		ISLog.i(TAG, "saveLoginUID : " + login_uid);
		Constants.LoginUID = login_uid;
	}
	
	public String getLoginUID(){
		ISLog.i(TAG, "getLoginUID");
		return Constants.LoginUID;
	}
	
	//Platform
	public void savePlatform(String platform){
		// Platform is a separate field from LoginPlatform. Only LoginPlatform goes into the report
		// parameters and is cleared on logout.
		ISLog.i(TAG, "savePlatform : " + platform);
		Constants.Platform = platform;
	}
	
	public String getPlatform(){
		ISLog.i(TAG, "getPlatform");
		return Constants.Platform;
	}
	
	/*******************************************************************
	 * 取得各項資訊
	 * 1. SDK
	 * 2. Device
	 * 3. Push
	 * 4. ProductList
	 * 
	 *******************************************************************/
	//SDK  Version
	public String getSDK_Version(){
		// Returns a literal and reads no other state.
		ISLog.i(TAG, "getSDK_Version");
		
		return "2.2.0";
	}

	//Device
	public String getDevice(){
		
		ISLog.i(TAG, "getDevice");
		
		return  Constants.DEVICE;
	}
	
	//Get PushID
	public String getPushID(){
		
		ISLog.i(TAG, "getPushID");
		ISLog.i(TAG, "Google_PushID = " + Constants.Google_PushID);
		
		return  Constants.Google_PushID;
	}
	
	//PID
	public String getProductList(){
		
		ISLog.i(TAG, "getProductList");
		
		return  Constants.Client_ProductList;
	}
	
	//ISGame Server Select
	public int getISGame_ServerSelect(){
		ISLog.i(TAG, "getISGame_ServerSelect");
		return Constants.ISGame_ServerSelect;
	}
	
	//SetSDK Mode
	public void setSDKMode(boolean sdkMode){
		ISLog.i(TAG, "setSDKMode");
		Constants.SDKMode = sdkMode;
	}
	//set Locale
	public void setLocale(String locale){
		ISLog.i(TAG, "setLocale");
		// Applies the locale through Zone. This method itself does not write
		// Constants.ISGame_Locale.
		Zone mZone = new Zone(Constants.UnityActivity);
		mZone.setLocale(locale);
	}
	
	//Login Platform
	public void saveLoginPlatform(String LoginPlatform){
		ISLog.i(TAG, "saveLoginPlatform : " + LoginPlatform);
		Constants.LoginPlatform = LoginPlatform;
	}
	
	//Relogin Key (只記錄Log)
	public void saveReloginKey(String ReloginKey){
		// Only logs. ReloginKey is set through startLogin or customerRelogin instead.
		ISLog.i(TAG, "saveReloginKey : " + ReloginKey);
		
	}
	
	//Save PlayData
	public void saveGameInfo(String PlayData){
		
		ISLog.i(TAG, "saveGameInfo");
		
		// Both start as the text "null", so a key missing from the JSON appears as "null" in the
		// customer id. For example, only GameUID "g1" gives "null_g1".
		String UID = "null";
		String GameUID = "null";
		
		try {
			
			// Only the "UID" and "GameUID" keys are read, and other keys are skipped. getString
			// converts non-string values, so a number 42 becomes "42". Malformed text throws
			// JSONException before anything is stored or sent.
			JSONObject mPlayJSON = new JSONObject(PlayData);
			Iterator<?> keys = mPlayJSON.keys(); 
			while(keys.hasNext()){
				String key = (String)keys.next();
				switch (key) {
				case "UID":
					UID = mPlayJSON.getString("UID");
					Constants.ISGame_UID = UID;
					break;
				case "GameUID":
					GameUID = mPlayJSON.getString("GameUID");
					Constants.Game_UID = GameUID;
					break;
				}
			}
			
			//AppsFlyer CustomerID
			
			AppsFlyerLib.getInstance().setCustomerUserId(UID +"_"+ GameUID);
			// The AppsFlyer customer id is the UID and the game UID joined by "_". It is set after
			// the loop, so it reflects both keys whatever order they come in.
			ISLog.i(TAG, "CustomerUserID = " + UID +"_"+ GameUID);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/*******************************************************************
	 * ADJust機制
	 * 
	 * 1. 提供ADJust生命週期
	 *******************************************************************/
	public static Application.ActivityLifecycleCallbacks AdjustLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

		// One static callback object serves every activity it is registered for. Only
		// onActivityResumed and onActivityPaused do work; the other methods just log.
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			
			ISLog.i(TAG, "onActivityCreated");
			
		}

		@Override
		public void onActivityStarted(Activity activity) {
			
			ISLog.i("", "onActivityStarted");

		}

		@Override
		public void onActivityResumed(Activity activity) {
			
			 ISLog.i(TAG, "onActivityResumed");
			 
	    	// The Adjust SDK tracks sessions from these resume and pause calls, so removing either
	    	// would change how session time is counted.
	    	Adjust.onResume();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			
			ISLog.i(TAG, "onActivityPaused");
			
	    	// Paired with Adjust.onResume above, so each resumed activity is reported as paused
	    	// once it leaves the foreground.
	    	Adjust.onPause();

		}

		@Override
		public void onActivityStopped(Activity activity) {
			
			ISLog.i(TAG, "onActivityStopped");

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			
			ISLog.i(TAG, "onActivitySaveInstanceState");

		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			
			ISLog.i(TAG, "onActivityDestroyed");

		}
	};

}
