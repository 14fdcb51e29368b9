/*
 * Exposes Facebook actions to the game through a lazily created singleton. Login and each
 * share-type request build an explicit Intent for ISFBActivity, resolved against
 * Constants.UnityActivity. Each intent carries an "action" extra ("login" or "share") and an
 * "event" name, plus only those optional extras that are present and valid, and is started from
 * the Unity activity, so Constants.UnityActivity must be set before any call. Logout instead runs
 * inline: it clears the Facebook SDK session and reports through Constants.cal_ISGameCallback, and
 * Constants.SDKMode picks which callbacks fire.
 */
package com.zallavio.ISGameSDK;

import android.content.Intent;

import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;

import java.util.ArrayList;

public class ISFB {
    private static final String TAG = "ISFB";
    //Single Singleton
    private static ISFB instance = null;
    /**
     * Filled only by sendInviteUseToken with at most 20 tokens; being static, it is shared by
     * every caller and is replaced by a new list on each call rather than appended to.
     */
    protected static ArrayList<String> InviteList;

    private ISFB() {
    }

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static ISFB getInstance() {
        if (instance == null) {
            instance = new ISFB();
        }
        return instance;
    }

    public void Login() {
        ISLog.i(TAG, "Login");
        Intent _intent = new Intent();
        // The target is named by class string in the Unity activity's package and launched from
        // that activity, so a null Constants.UnityActivity stops any request here; the "action"
        // extra distinguishes login from the share-type requests.
        _intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISFBActivity");
        _intent.putExtra("action", "login");
        Constants.UnityActivity.startActivity(_intent);
    }

    //==========================================================================================<<登出Facebook
    public void Logout(){
        ISLog.i(TAG, "Logout");
        // The login flag is cleared before either branch runs, so it reads false even when the
        // SDK-mode logout below ends in the error callback.
        Constants.FB_Login = false;
        // In SDK mode the outcome goes to the FB_Logout success or error callback; otherwise the
        // stored login type is reset only when the current login came through Facebook, and
        // ISGame_LogoutCallback then receives "Success".
        if (Constants.SDKMode) {
            try {
                //清除FBSDK的登入資訊
                LoginManager.getInstance().logOut();
                //回傳成功
                Constants.cal_ISGameCallback.FB_LogoutSuccessCallback();
            } catch(Exception e) {
                //回傳錯誤
                Constants.cal_ISGameCallback.FB_LogoutErrorCallback(e.getMessage());
            }
        } else {
            //清除FBSDK的登入資訊
            LoginManager.getInstance().logOut();
            if ("FB".equals(Constants.LoginStatus)) {
                Constants.LoginStatus = "";
                ISGame.setType("ISFB", "");
            }
            //回傳成功
            Constants.cal_ISGameCallback.ISGame_LogoutCallback("Success");
        }
        // Runs after both branches, resetting the LoginManager default audience to NONE.
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.NONE);
    }
    //==========================================================================================>>登出Facebook

    //==========================================================================================<<分享Facebook連結、故事
    //==========================================================================================<<get UserInfoList
    public void getUserInfoList(ArrayList<String> user_ids){
        ISLog.i(TAG, "getUserInfoList");
        Intent _intent = new Intent();
        _intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISFBActivity");
        // Every share-type request uses action "share" and differs only in its "event" extra and
        // the payload that follows it.
        _intent.putExtra("action", "share");
        _intent.putExtra("event","getUserInfoList");
        //選項参數(null+可變動參數)>>
        if( CheckValue.checkValue(user_ids) && user_ids.size() > 0 ){
            _intent.putStringArrayListExtra("user_ids", user_ids);
        }
        //選項参數(null+可變動參數)<<
        Constants.UnityActivity.startActivity(_intent);
    }
    //==========================================================================================>>get UserInfoList

    //==========================================================================================<<获取授权好友列表
    public void getAuthFriendList(Long limit){
        ISLog.i(TAG, "getAuthFriendList");
        Intent _intent = new Intent();
        _intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISFBActivity");
        _intent.putExtra("action", "share");
        _intent.putExtra("event","getAuthFriendList");
        //選項参數(null+可變動參數)>>
        if( CheckValue.checkValue(limit) &&  limit > 0){
            _intent.putExtra("limit", limit);
        }
        //選項参數(null+可變動參數)<<
        Constants.UnityActivity.startActivity(_intent);
    }
    //==========================================================================================>>获取授权好友列表

    //==========================================================================================<<获取可邀請好友列表
    public void getInviteFriendList(Long limit, ArrayList<String> excluded_ids){
        ISLog.i(TAG, "getInviteFriendList");
        Intent _intent = new Intent();
        _intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISFBActivity");
        _intent.putExtra("action", "share");
        _intent.putExtra("event","getInviteFriendList");
        //選項参數(null+可變動參數)>>
        if( CheckValue.checkValue(limit) &&  limit > 0){
            _intent.putExtra("limit", limit);
        }
        // Excluded ids travel as one bracketed, single-quoted string: ["a", "b"] becomes ['a','b']
        // and a single id "a" becomes ['a']. An empty or failing list adds no extra at all.
        if( CheckValue.checkValue(excluded_ids) &&  excluded_ids.size() > 0){
            //將String array包裝成String，才能用URL的方式傳入getInviteFriendList
            //限制上，直接傳入String array只能用getArrayList接收值
            StringBuilder sExcluded_ids = new StringBuilder();
            sExcluded_ids.append("['" + excluded_ids.get(0));
            for(int i=1; i<excluded_ids.size(); i++) {
                sExcluded_ids.append("','" + excluded_ids.get(i));
            }
            sExcluded_ids.append("']");
            _intent.putExtra("excluded_ids", sExcluded_ids.toString());
        }
        //選項参數(null+可變動參數)<<
        Constants.UnityActivity.startActivity(_intent);
    }
    //==========================================================================================>>获取可邀請好友列表

    //==========================================================================================<<邀请对话框
    public void sendInvite(String message, ArrayList<String> invitable_tokens, Boolean autoSelect, Long limit){
        ISLog.i(TAG, "sendInvite : invitable_tokens = "+invitable_tokens+ "message = "+ message);
        Intent _intent = new Intent();
        _intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISFBActivity");
        _intent.putExtra("action", "share");
        _intent.putExtra("event","sendInvite");
        //必填参數>>
        _intent.putExtra("message", message);
        //必填参數<<
        //選項参數(null use default)>>
        if(CheckValue.checkValue(invitable_tokens) && invitable_tokens.size() > 0 ){
            _intent.putStringArrayListExtra("invitable_tokens", invitable_tokens);
        }
        // autoSelect is put even when null; a Boolean argument binds to the Serializable overload
        // of putExtra, so no unboxing takes place here.
        _intent.putExtra("autoSelect", autoSelect);
        //選項参數(null use default)<<
        //選項参數(null+可變動參數)>>
        if( CheckValue.checkValue(limit) &&  limit > 0){
            _intent.putExtra("limit", limit);
        }
        //選項参數(null+可變動參數)<<
        Constants.UnityActivity.startActivity(_intent);
    }

    //second version: Using Token
    public void sendInviteUseToken(String message, String invitable_tokens, Long limit) {
        ISLog.i(TAG, "sendInviteUseToken : invitable_tokens = "+invitable_tokens+ " message = "+ message);
        Intent _intent = new Intent();
        _intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISFBActivity");
        _intent.putExtra("action", "share");
        // This request uses event "sendInviteByToken", and the tokens themselves are not put in
        // the intent; they are left in the static InviteList, while the intent carries only
        // message, autoSelect and limit.
        _intent.putExtra("event","sendInviteByToken");
        //必填参數>>
        _intent.putExtra("message", message);
        //必填参數<<
        //選項参數(null use default)>>
        //將String轉成String array，才能用getArrayList方式傳值
        //限制上，直接string array可以傳入getInviteFriendList，但是只能用getArrayList接收值
        String[] InviteString = new String[0];
        // Tokens arrive as one comma-separated string: "t1,t2,t3" splits into three entries, and a
        // string without a comma gives a one-element array. If invitable_tokens is null, split
        // throws, the fallback write into the zero-length array throws too, and the array stays
        // empty.
        try {
            InviteString = invitable_tokens.split(",");
        }catch(Exception e){
            ISLog.i(TAG, "InviteString have only one or no id"+ e);

            try{
            InviteString[0] = invitable_tokens;
            }catch(Exception e2){
                ISLog.i(TAG, "No InviteString"+ e2);
            }

        }
        int InviteNumber = InviteString.length;
        InviteList = new ArrayList<String>();
        //Max Number is 20
        if (InviteNumber>20){
            InviteNumber = 20;
        }
        //Put In the List
        for (int i=0; i<InviteNumber;i++){
            ISLog.i(TAG, "InviteList" + i + " = " +InviteString[i]);
            InviteList.add(InviteString[i]);
        }
        //Add the option that "auto select friend which has the app"
        _intent.putExtra("autoSelect", true);
        //選項参數(null use default)<<
        //選項参數(null+可變動參數)>>
        if( CheckValue.checkValue(limit) &&  limit > 0){
            ISLog.i(TAG, "Add limit : "+ limit);
            _intent.putExtra("limit", limit);
        }
        //選項参數(null+可變動參數)<<
        Constants.UnityActivity.startActivity(_intent);
    }
    //==========================================================================================>>邀请对话框

    //==========================================================================================<<故事分享
    public void sendStory(String message, String objectId, String actionType, ArrayList<String> user_ids){
        ISLog.i(TAG, "sendStory");
        Intent _intent = new Intent();
        _intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISFBActivity");
        _intent.putExtra("action", "share");
        _intent.putExtra("event","sendStory");
        //必填参數>>
        _intent.putExtra("message", message);
        // message and objectId are put without any check, so a null argument becomes a null extra.
        _intent.putExtra("objectId", objectId);
        //必填参數<<
        //選項参數(null use default)>>
        if( CheckValue.checkValue(actionType)){
            _intent.putExtra("actionType", actionType);
        }else{
            _intent.putExtra("actionType", "send");
        }
        //選項参數(null use default)<<
        //選項参數(null+可變動參數)>>
        if( CheckValue.checkValue(user_ids) && user_ids.size() > 0){
            _intent.putStringArrayListExtra("user_ids", user_ids);
        }
        //選項参數(null+可變動參數)<<
        Constants.UnityActivity.startActivity(_intent);
    }
    //==========================================================================================>>故事分享

    //==========================================================================================<<连结分享
    public void shareLink(String link, String title, String picUrl, String message, Boolean autoSharing){
        ISLog.i(TAG, "shareLink");
        Intent _intent = new Intent();
        _intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISFBActivity");
        _intent.putExtra("action", "share");
        _intent.putExtra("event","shareLink");
        //必填参數>>
        _intent.putExtra("link", link);
        //必填参數<<
        //選項参數(null use default)>>
        if( CheckValue.checkValue(title)){
            _intent.putExtra("title", title);
        }
        if( CheckValue.checkValue(picUrl)){
            _intent.putExtra("picUrl", picUrl);
        }
        //選項参數(null use default)<<
        //選項参數(none)>>
        _intent.putExtra("message", message);
        _intent.putExtra("autoSharing", autoSharing);
        //選項参數(none)<<
        Constants.UnityActivity.startActivity(_intent);
    }
    //==========================================================================================>>连结分享

    //==========================================================================================>>分享Facebook連結、故事
}
