/*
 * Holds the SDK's shared state as mutable public static fields, which other classes read and write
 * directly instead of passing values along. Type chooses the login flow: BindingMethodISGame sends
 * the relogin request when Type is "relogin", and after a failed relogin it clears ReloginKey and
 * sets bDialogLogin. Http_Default and Http_Payment_Check read client, app, device and game fields
 * inside doInBackground, so those fields must be set before such a task starts.
 */
package com.zallavio.ISGameSDK;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;

import com.facebook.AccessToken;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared state of the SDK: settings from the manifest meta-data, API paths, the player and login
 * data, billing data and the dialog flags.
 */
public class Constants {

	/** Product list (GET, a JSON array of productId/consumable) and payment server pages. */
	public static String ISG_PID_URL = "https://oauth.gamesdk.example/payment_productlist.html";
	public static String ISG_PAYMENT_USER_REGISTER = "https://oauth.gamesdk.example/payment_userregister.html";
	/**
	 * Http_Payment_Check posts the receipt to this address, along with the client, game, device
	 * and PayUserToken fields.
	 */
	public static String ISG_PAYMENT_CHECK = "https://oauth.gamesdk.example/payment_check.html";

	/** Activities, application and game callback. */
	public static Activity UnityActivity;
	/**
	 * Passed to ResourceIDHelper to get the text of the wait dialog, so it must be set before a
	 * progress dialog is shown.
	 */
	public static Activity SDKActivity;
	public static Application SDKApplication;
	/**
	 * Receives ISGame_LoginCallback with LoginCode after a valid guest or relogin reply; if it is
	 * null, that call throws.
	 */
	public static ISGameCallback cal_ISGameCallback;

	/** Manifest meta-data. */
	public static int ISGame_ServerSelect = 0;
	public static boolean SDKMode = false;
	public static int ISGame_Orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/**
	 * Sent as client_id in the default-data query string and as ClientID in the payment check.
	 */
	public static String ISGame_ClientID = "";
	/**
	 * Posted as ClientSecret in the payment check.
	 */
	public static String ISGame_ClientSecrect = "";
	public static String ISGameReport_ClientID = "";
	public static String ISGameReport_ClientSecrect = "";
	public static String ISGame_Redirect_Uri = "";
	public static String ISGame_Locale = "";
	public static boolean ISGame_DebugLog = false;
	public static int ISGame_BackgroundColor = 0;
	public static float ISGame_BackgroundAlpha = 0;
	public static String FB_APPID = "";
	public static String Google_ClientID = "";
	public static String GoogleIAB_ConsoleKey = "";
	public static boolean GoogleIABTest_HaveAllData = false;
	public static boolean GoogleIABTest_HaveProductList = false;
	public static boolean GoogleIABTest_BuyAddOrderID = false;
	public static boolean GoogleIABTest_ProductConsume = false;
	public static String GA_APPID = "";
	public static String AF_DevKey = "";
	public static String AF_CurrencyCode = "";
	public static boolean AF_DeviceTrackingDisabled = false;
	public static String Event_FinishLaunching = "";
	public static String Event_CreateRole = "";
	public static String Event_Purchase = "";
	public static String Event_GAAction = "";
	public static String ADJust_APPToken = "";
	public static String ADJust_Event_FinishLaunching = "";
	public static String ADJust_Event_CreateRole = "";
	public static String ADJust_Event_Purchase = "";

	/** API paths on the OAuth server and web page paths, set by ISGame.setDefaultAPI. */
	public static String API_LOGIN_FB = "";
	public static String API_LOGIN_GOOGLE = "";
	public static String API_LOGIN_ISGAME = "";
	/**
	 * The address BindingMethodISGame uses for the guest login; it stays empty until it is set.
	 */
	public static String API_LOGIN_GUEST = "";
	public static String API_CHANGE_DEVICE = "";
	public static String API_BINDING_GUEST = "";
	public static String API_BINDING_CHECK = "";
	/**
	 * The address BindingMethodISGame uses for the relogin request.
	 */
	public static String API_RELOGIN = "";
	public static String API_EXTRA_DATA = "";
	public static String API_EXTRA_DATA_Lite = "";
	public static String WV_TERMS = "";
	public static String WV_PRIVACY = "";
	public static String WV_REPORT_MAIN = "";
	public static String WV_GAME_PAGE = "";

	/** App, device and push data. */
	public static String Bundle_ID = "";
	/**
	 * Http_Default posts this as bundle_id, and App_Version as app_version.
	 */
	public static String App_Version = "";
	/**
	 * Posted as Device in the payment check.
	 */
	public static String DEVICE = "";
	public static String Advertising_ID = "";
	public static String Google_PushID = "";
	public static boolean GCMInitialed = false;
	public static JSONObject RegDeviceResult;

	/** Flow type, login and player data. */
	public static String Type = "";
	/**
	 * Set to "Fast" after a valid guest or relogin reply.
	 */
	public static String LoginStatus = "";
	public static String LoginCode = "";
	/**
	 * Sent by the relogin request and reset to "" after a failed relogin.
	 */
	public static String ReloginKey = "";
	public static String LoginUID = "";
	public static String LoginPlatform = "";
	/**
	 * Posted as Platform in the payment check.
	 */
	public static String Platform = "";
	public static String ISGame_UID = "";
	/**
	 * Posted as GameUid; Game_AreaID and Game_ServerID go as GameArea and GameServer.
	 */
	public static String Game_UID = "";
	public static String Game_Version = "";
	public static String Game_Build = "";
	public static String Game_NickName = "";
	public static String Game_AreaID = "";
	public static String Game_AreaName = "";
	public static String Game_ServerID = "";
	public static String Game_ServerName = "";
	public static String SDKLogUserInfoText = "";
	public static boolean ShowDemoInfo = false;

	/** Facebook session. */
	public static AccessToken FB_AccessToken;
	public static boolean FB_Login = false;

	/** Dialogs and the flags that CheckDialog reads. */
	public static DialogLogin mDialogLogin;
	public static DialogBindingGuest mDialogBinding;
	public static DialogBindingSuccess mDialogBindingSuccess;
	public static DialogMaintain mDialogMaintain;
	/**
	 * Set to true after a failed relogin.
	 */
	public static boolean bDialogLogin = false;
	public static boolean bDialogBinding = false;
	public static boolean bDialogBindingSuccess = false;
	public static boolean bDialogMaintain = false;

	/** Products and billing. */
	public static HashMap<String, String> Product_List = new HashMap<String, String>();
	public static JSONArray Product_List_JSON = new JSONArray();
	public static String Client_ProductList = "";
	public static String Product_ID = "";
	public static String Product_OrderID = "";
	public static String Product_Type = "";
	public static String Product_Currency = "";
	public static float Product_Price = 0;
	public static String Product_RecoupType = "";
	/**
	 * Posted as PayUserToken with each receipt check.
	 */
	public static String GoogleIAB_PayUserToken = "";
	public static String GoogleIAB_Receipt = "";
	public static boolean Recoup_Receipt = false;
	/**
	 * This field, CheckMsg_msg and CheckMsg_Del_Receipt hold msg_code, the msg after
	 * UnicodeToString, and Del_Receipt from the last payment-check reply that had a msg_code. A
	 * reply without one leaves all three unchanged.
	 */
	public static String CheckMsg_msg_code = "";
	public static String CheckMsg_msg = "";
	public static String CheckMsg_Del_Receipt = "";
	public static boolean InitAFCheck = false;
	public static boolean InitBillingCheck = false;
}
