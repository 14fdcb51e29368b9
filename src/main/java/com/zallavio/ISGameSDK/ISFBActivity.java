/*
 * Runs the Facebook side of the game SDK as an activity with no title bar. The launching intent's
 * "action" and "event" extras choose the work, and its other extras carry the arguments. onCreate
 * either starts a Facebook login at once or first queries /me on a background thread. The session
 * counts as ready only when that query returns an id and the shared FB_Login flag is set;
 * otherwise the flow falls back to login. Once ready, StartFBAction dispatches on the event to
 * Graph API queries, game-request dialogs or link sharing, which report to cal_ISGameCallback and
 * then finish the activity. Login and dialog results reach their callbacks only because
 * onActivityResult hands them to the shared callbackManager.
 */
package com.zallavio.ISGameSDK;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.adjust.sdk.Adjust;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.zallavio.ISGameSDK.Constants.FB_AccessToken;
import static com.zallavio.ISGameSDK.Constants.FB_Login;
import static com.zallavio.ISGameSDK.Constants.cal_ISGameCallback;
import static com.zallavio.ISGameSDK.ISFB.InviteList;

/**
 * Activity handling Facebook login, friend lists, invites, stories and link sharing
 */
public class ISFBActivity extends Activity {
    private static final String TAG = "ISFBActivity";
    /**
     * Shared by all the login, game-request and share callbacks this activity registers. They are
     * invoked only when onActivityResult passes it the result of a Facebook screen.
     */
    private CallbackManager callbackManager;
    /**
     * Written inside GraphRequest callbacks on an AsyncTask background thread and read in
     * onPostExecute on the main thread. Each is reset to "" before parsing, so a response that
     * fails before the final assignment is reported as an empty string.
     */
    private String getUserInfoListCompleteJSON;
    private String getAuthFriendListCompleteJSON;
    private String getInviteFriendListCompleteJSON;

    /**
     * Static, so it outlives each activity instance. It is created on the first onCreate that
     * finds it null and is passed as the parameters of CheckUser's /me request.
     */
    private static Bundle mBundle;
    /**
     * Static and overwritten by every onCreate. Callbacks read it later to tell a login-only
     * launch ("login") from a launch that must go on to an event.
     */
    private static String mAction;
    /**
     * Static copy of the id from the last /me response that CheckUser could parse.
     */
    private static String Now_FB_ID;
    /**
     * Static copy of the token delivered by the last successful Login, kept for later launches.
     */
    private static AccessToken mAccessToken;
    /**
     * Result handler for link sharing, built fresh in shareLinkRequest and used by either ShareApi
     * or ShareDialog.
     */
    private FacebookCallback<Sharer.Result> facebookCallback;

    /**
     * Written on the background thread in CheckUser's callback and read in onPostExecute. It is
     * true only when /me returned an id and FB_Login was already true.
     */
    private boolean CheckFBID;
    /**
     * Holds the /me response object at index 0. CheckUser and getUserInfoList each rebuild it
     * before their request.
     */
    private JSONArray userInfoList;
    /**
     * Recipients for sendStory. The only place that adds to it is sendInvite's auto-select path,
     * which appends the first invitable friend id.
     */
    private ArrayList<String> friend_id = new ArrayList<String>();
    /**
     * Recipients used by sendInviteRequest when autoSelect is on. It is filled by the auto-select
     * paths of sendInvite or sendInviteByToken before sendInviteRequest runs.
     */
    private ArrayList<String> autoInviteList;
    /**
     * Static share builder. shareLinkRequest replaces it on every share, so the instance made in
     * onCreate is only a starting value.
     */
    private static ShareLinkContent.Builder builder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ISLog.i(TAG, "onCreate");
        // A window feature must be requested before any content is set. This activity sets no
        // content view of its own, so only the Facebook screens and dialogs it opens are visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隱藏標題
        // Created before either branch below runs, because Login and every dialog register their
        // callbacks on it.
        callbackManager = CallbackManager.Factory.create();

        //設定Bundle
        if(mBundle==null){
            // Runs only while the static mBundle is still null, that is on the first launch in the
            // process. Later launches reuse the same Bundle.
            mBundle = new Bundle();
            builder = new ShareLinkContent.Builder();
        }

        //取得參數
        mAction = getIntent().getStringExtra("action");

        // Example: action "login" goes straight to Facebook login. Any other action, or none,
        // first checks the existing session with CheckUser, which calls Login itself when the
        // check fails.
        if("login".equals(mAction)){
            Login();
        } else {
            CheckUser();
        }
    }

    /**
     * Decides whether Facebook work may run without a new login. It queries /me in the background,
     * then either reports login success, runs the requested event, or starts Login.
     */
    private void CheckUser(){
        ISLog.i(TAG, "CheckUser");
        // Reset on every call so that a failed check never reuses an earlier success. Login's
        // onSuccess calls this method again.
        CheckFBID = false;
        //建立UserList
        userInfoList = new JSONArray();
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                ISLog.i(TAG,"doInBackground");
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,picture,first_name,last_name,gender,locale,link,updated_time");
                /* make the API call */
                AccessToken accessToken = mAccessToken;
                accessToken = AccessToken.getCurrentAccessToken();
                // executeAndWait runs the request synchronously on this background thread, so the
                // callback has set CheckFBID and the strings before doInBackground returns and
                // onPostExecute reads them.
                new GraphRequest(
                        accessToken,
                        "/me",
                        mBundle,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                /* handle the result */
                                ISLog.i(TAG, "onCompleted  ");
                                ISLog.i(TAG, "JSONObject = " + response.toString());
                                //判斷有沒有ID，有=取得成功，無=取得失敗
                                getUserInfoListCompleteJSON = "";
                                try {
                                    ISLog.i(TAG, "put UserInfoList");
                                    //用來裝上 Date 人物ID
                                    userInfoList.put(0,response.getJSONObject());
                                    ISLog.i(TAG,"getUserInfoListCompleteJSON");
                                    getUserInfoListCompleteJSON = userInfoList.toString();
                                    // A response with no body or no "id" throws a JSONException or
                                    // NullPointerException here. The catch blocks swallow it, and
                                    // CheckFBID keeps the false set at the start, which makes
                                    // onPostExecute call Login.
                                    Now_FB_ID = userInfoList.getJSONObject(0).get("id").toString();
                                    ISLog.i(TAG,"Now_FB_ID = "+Now_FB_ID);
                                    //如果已登入，則直接進行分享等動作
                                    if(FB_Login){
                                        // An id alone is not enough. FB_Login must also be set,
                                        // which this activity's login and dialog success callbacks
                                        // do, before an event may run without a new login.
                                        CheckFBID = true;
                                    }
                                    //尚未登入，呼叫要求登入
                                    else{
                                        CheckFBID = false;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                ).executeAndWait();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                ISLog.i(TAG, "onPostExecute");
                // Example: with a valid id and FB_Login true, action "login" reports the token and
                // finishes, while any other action runs its event. A failed check, whatever the
                // action, goes to Login.
                if (CheckFBID){
                    if("login".equals(mAction)){
                        ISLog.i(TAG, "FB Login Success");
                        // Login's onSuccess runs on the main thread, and this method is
                        // delivered on the main thread after it returns, so FB_AccessToken has
                        // already been assigned there by the time it is read here, even
                        // though CheckUser starts before that assignment.
                        cal_ISGameCallback.FB_LoginSuccessCallback(FB_AccessToken.getToken().toString());
                        // Ends the launch once the game has its token, so the activity does not
                        // stay on top of the game.
                        finish();
                    }else{
                        StartFBAction();
                    }
                }else {
                    //要求登入
                    Login();
                }
            }
        }.execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ISLog.i(TAG, "onActivityResult");
        ISLog.i(TAG, "requestCode = "+requestCode+" resultCode = "+resultCode+" data = "+data);
        // Without this forwarding, none of the FacebookCallbacks registered on callbackManager
        // (login, game request, share) would ever be called. The activity would then stay open
        // with no result.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Registers the login outcome handlers and then opens Facebook login with permissions chosen
     * by the event. The outcome arrives later through onActivityResult.
     */
    private void Login(){
        ISLog.i(TAG, "Login");
        ISLog.i(TAG, "FB Login = "+FB_Login);
        ISLog.i(TAG, "Start FB Login");

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                ISLog.i(TAG, "Login onSuccess");
                FB_Login=true;
                // FB_Login is set before this call so that the /me check accepts the session. Its
                // onPostExecute then either reports the token (action "login") or runs the
                // requested event.
                CheckUser();
                mAccessToken = loginResult.getAccessToken();
                FB_AccessToken = loginResult.getAccessToken();
            }

            @Override
            public void onCancel() {
                ISLog.i(TAG, "Login onCancel");
                // A cancel is reported to the game only for a login-only launch. For an event
                // launch the activity just closes, with no callback.
                if("login".equals(mAction)){
                    cal_ISGameCallback.FB_LoginCancelCallback();
                }else {
                    ISLog.i(TAG,"Login Cancel");
                }
                finish();
            }

            @Override
            public void onError(FacebookException exception) {
                ISLog.i(TAG, "Login onError");
                // An error is reported as a login error whatever the action was, and the activity
                // closes.
                cal_ISGameCallback.FB_LoginErrorCallback(exception.getMessage());
                finish();
            }
        });
        //取得權限
        ISLog.i(TAG, "Get Permission");
        String event = getIntent().getStringExtra("event");

        // Only "shareLink" asks for publish_actions at login. Any other event, including a missing
        // one, requests public_profile, user_friends and email.
        if ("shareLink".equals(event)){
            ISLog.i(TAG, "Get Publis Permission");
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add("publish_actions");
            LoginManager.getInstance().logInWithPublishPermissions(this,permissions);
        } else {
            ISLog.i(TAG, "Get Read  Permission");
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends","email"));
        }

    }
    /**
     * Runs only after the session check succeeded. The "event" extra must be present, because a
     * switch on a null String throws NullPointerException. An unrecognised event finishes the
     * activity without calling back the game.
     */
    private void StartFBAction(){
        ISLog.i(TAG, "StartFBAction");
        String event = getIntent().getStringExtra("event");

        switch (event){
            case "getUserInfoList":
                getUserInfoList();
                break;
            case "getAuthFriendList":
                getAuthFriendList();
                break;
            case "getInviteFriendList":
                getInviteFriendList();
                break;
            case "sendInvite":
                sendInvite();
                break;
            case "sendInviteByToken":
                sendInviteByToken();
                break;
            case "sendStory":
                sendStory();
                break;
            case "shareLink":
                shareLink();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Login variant that, on success, sets FB_Login and goes straight to StartFBAction without a
     * /me check. Cancel and error are reported through the share callbacks rather than the login
     * ones.
     */
    private void ShareLogin(){
        ISLog.i(TAG, "ShareLogin");
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                ISLog.i(TAG, "onSuccess");
                FB_Login=true;
                StartFBAction();
            }

            @Override
            public void onCancel() {
                ISLog.i(TAG, "onCancel");
                cal_ISGameCallback.FB_ShareCancelCallback();
                finish();
            }

            @Override
            public void onError(FacebookException exception) {
                ISLog.i(TAG, "onError");
                cal_ISGameCallback.FB_ShareErrorCallback(exception.getMessage());
                finish();
            }
        });
        //取得權限
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends","email"));
    }

    /**
     * Sends the game the JSON array text whose index 0 is the /me object. The object carries id,
     * name, picture, first_name, last_name, gender, locale, link and updated_time. The activity
     * then finishes.
     */
    private void getUserInfoList(){
        ISLog.i(TAG, "getUserInfoList");

        //建立UserList
        userInfoList = new JSONArray();

        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                ISLog.i(TAG,"doInBackground");
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,picture,first_name,last_name,gender,locale,link,updated_time");
                /* make the API call */
                AccessToken accessToken = mAccessToken;
                accessToken = AccessToken.getCurrentAccessToken();
                new GraphRequest(
                        accessToken,
                        "/me",
                        parameters,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                /* handle the result */
                                ISLog.i(TAG, "onCompleted  ");
                                ISLog.i(TAG, "JSONObject = " + response.toString());
                                //判斷有沒有ID，有=取得成功，無=取得失敗
                                getUserInfoListCompleteJSON = "";
                                try {
                                    //用來裝上 Date 人物ID
                                    userInfoList.put(0,response.getJSONObject());
                                    // The array is serialised before "id" is read, so a response
                                    // that lacks an id but was stored still reaches the game. The
                                    // failure only shows up in the log.
                                    getUserInfoListCompleteJSON = userInfoList.toString();

                                    JSONObject RespData = userInfoList.getJSONObject(0);
                                    ISLog.i(TAG,"FB_userID = "+RespData.get("id"));
                                } catch (JSONException e) {
                                    ISLog.i(TAG,response.getRawResponse());
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                ).executeAndWait();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                ISLog.i(TAG, "onPostExecute");
                // Runs on the main thread after the synchronous request, so the string is final
                // here; it may be "".
                cal_ISGameCallback.FB_GetUserInfoListCallback(getUserInfoListCompleteJSON);
                finish();
            }
        }.execute();
    }

    /**
     * Fetches /me/friends in the background, reduces each friend to id, name and picture URL, and
     * posts the JSON array text to FB_GetAuthFriendListCallback before finishing.
     */
    private void getAuthFriendList(){
        ISLog.i(TAG, "getAuthFriendList");
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                ISLog.i(TAG,"doInBackground");
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,picture");

                //以下為參數的設定
                Long limit = getIntent().getLongExtra("limit",0);
                // getLongExtra yields 0 when the extra is absent, and checkValue rejects only 0,
                // so limit>0 also turns negatives into the default. Example: 50 sends "50", while
                // a missing extra or -3 sends "1000".
                if(ISFBActivity.this.checkValue(limit) && limit>0){
                    parameters.putString("limit",limit.toString());
                }else {
                    parameters.putString("limit","1000");
                }



                /* make the API call */
                AccessToken accessToken = mAccessToken;
                accessToken = AccessToken.getCurrentAccessToken();
                new GraphRequest(
                        accessToken,
                        "/me/friends",
                        parameters,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                /* handle the result */
                                ISLog.i(TAG, "onCompleted  ");
                                ISLog.i(TAG, "JSONObject = " + response.toString());
                                //判斷有沒有ID，有=取得成功，無=取得失敗
                                getAuthFriendListCompleteJSON = "";
                                try {
                                    JSONArray originData = response.getJSONObject().getJSONArray("data");
                                    JSONArray returnData = new JSONArray();

                                    // Flattens each entry to {id, name, pictureUrl}, with the URL
                                    // taken from picture.data.url. Example:
                                    // {"id":"1","name":"A","picture":{"data":{"url":"u"}}} becomes
                                    // {"id":"1","name":"A","pictureUrl":"u"}. If any entry lacks
                                    // these fields, the whole list is reported as "", because
                                    // returnData is assigned only after the loop.
                                    for (int i=0;i<originData.length();i++){
                                        JSONObject userData = new JSONObject();
                                        userData.put("id",originData.getJSONObject(i).getString("id"));
                                        userData.put("name",originData.getJSONObject(i).getString("name"));
                                        userData.put("pictureUrl",originData.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url"));

                                        returnData.put(i,userData);
                                    }

                                    getAuthFriendListCompleteJSON = returnData.toString();
                                } catch (JSONException e) {
                                    ISLog.i(TAG,response.getRawResponse());
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                ).executeAndWait();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                ISLog.i(TAG, "onPostExecute");
                cal_ISGameCallback.FB_GetAuthFriendListCallback(getAuthFriendListCompleteJSON);
                finish();
            }
        }.execute();
    }

    /**
     * Fetches /me/invitable_friends with the same limit rule as getAuthFriendList plus an optional
     * exclusion list. It flattens the entries the same way and posts them to
     * FB_GetInviteFriendListCallback. A GameRequestDialog callback is registered first; its
     * success path posts the dialog's recipients to the same game callback.
     */
    private void getInviteFriendList(){
        ISLog.i(TAG, "getInviteFriendList");
        GameRequestDialog requestDialog = new GameRequestDialog(this);

        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                ISLog.i(TAG, "onSuccess");
                FB_Login=true;
                cal_ISGameCallback.FB_GetInviteFriendListCallback(result.getRequestRecipients().toString());
                finish();
            }

            @Override
            public void onCancel() {
                ISLog.i(TAG, "onCancel");
                cal_ISGameCallback.FB_ShareCancelCallback();
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                ISLog.i(TAG, "onError : "+error.toString());
                cal_ISGameCallback.FB_ShareErrorCallback(error.getMessage());
                finish();
            }
        });

        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                ISLog.i(TAG,"doInBackground");
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,picture");

                //以下為參數的設定
                Long limit = getIntent().getLongExtra("limit",0);
                if(ISFBActivity.this.checkValue(limit) && limit>0){
                    parameters.putString("limit",limit.toString());
                }else {
                    parameters.putString("limit","1000");
                }

                String excluded_ids = getIntent().getStringExtra("excluded_ids");
                // excluded_ids is forwarded only when it is non-null and non-empty, as checkValue
                // decides. Otherwise the request carries no exclusion.
                if(ISFBActivity.this.checkValue(excluded_ids)){
                    parameters.putString("excluded_ids",excluded_ids);
                }

                /* make the API call */
                ISLog.i(TAG,"Start GraphRequest");
                AccessToken accessToken = mAccessToken;
                accessToken = AccessToken.getCurrentAccessToken();
                new GraphRequest(
                        accessToken,
                        "/me/invitable_friends",
                        parameters,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                /* handle the result */
                                ISLog.i(TAG, "onCompleted  ");
                                ISLog.i(TAG, "JSONObject = " + response.toString());
                                //判斷有沒有ID，有=取得成功，無=取得失敗
                                getInviteFriendListCompleteJSON = "";
                                try {
                                    JSONArray originData = response.getJSONObject().getJSONArray("data");
                                    JSONArray returnData = new JSONArray();

                                    for (int i=0;i<originData.length();i++){
                                        JSONObject userData = new JSONObject();
                                        userData.put("id",originData.getJSONObject(i).getString("id"));
                                        userData.put("name",originData.getJSONObject(i).getString("name"));
                                        userData.put("pictureUrl",originData.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url"));

                                        returnData.put(i,userData);
                                    }

                                    getInviteFriendListCompleteJSON = returnData.toString();
                                    ISLog.i(TAG,"Start GraphRequest Finish");
                                } catch (JSONException e) {
                                    ISLog.i(TAG,response.getRawResponse());
                                    e.printStackTrace();
                                    ISLog.i(TAG,"Start GraphRequest JSONException");
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    ISLog.i(TAG,"Start GraphRequest NullPointerException");
                                }
                            }
                        }
                ).executeAndWait();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                ISLog.i(TAG, "onPostExecute");
                cal_ISGameCallback.FB_GetInviteFriendListCallback(getInviteFriendListCompleteJSON);
                finish();
            }
        }.execute();
    }

    /**
     * Sends a game request. The dialog opens at once unless the caller supplied no tokens and
     * asked for auto-selection; in that case invitable friend ids are fetched first and become the
     * recipients.
     */
    private void sendInvite(){
        ISLog.i(TAG , "sendInvite");

        //有Token或未自動選取 => 直接發送邀請
        ArrayList<String> invitable_tokens = this.getIntent().getStringArrayListExtra("invitable_tokens");
        Boolean autoSelect = this.getIntent().getBooleanExtra("autoSelect",false);
        // && binds tighter than ||, so this reads (tokens present) || !autoSelect. Example: tokens
        // ["a"] go direct whatever autoSelect is, and no tokens with autoSelect false go direct.
        // Only no tokens with autoSelect true takes the fetch path.
        if (this.checkValue(invitable_tokens) && invitable_tokens.size()>0 || !autoSelect){
            this.sendInviteRequest();
        }else {
            //進行用朋友清單取得並設定
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... voids) {
                    ISLog.i(TAG,"doInBackground");
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id");

                    //以下為參數的設定

                    Long limit = getIntent().getLongExtra("limit",20);
                    // The default here is 20, not the 1000 of the list queries. Zero or negative
                    // values also fall back, so -1 sends "20".
                    if(limit<=0){
                        limit = Long.valueOf("20");
                    }
                    parameters.putString("limit",limit.toString());


                    /* make the API call */
                    AccessToken accessToken = mAccessToken;
                    accessToken = AccessToken.getCurrentAccessToken();
                    new GraphRequest(
                            accessToken,
                            "/me/invitable_friends",
                            parameters,
                            HttpMethod.GET,
                            new GraphRequest.Callback() {
                                public void onCompleted(GraphResponse response) {
                                    /* handle the result */
                                    ISLog.i(TAG, "onCompleted  ");
                                    ISLog.i(TAG, "JSONObject = " + response.toString());
                                    //判斷有沒有ID，有=取得成功，無=取得失敗
                                    autoInviteList = new ArrayList<String>();
                                    try {
                                        // autoInviteList is replaced just before this, so
                                        // sendInviteRequest always receives a list. Ids collected
                                        // before a parse failure are kept, and a failed request
                                        // leaves it empty.
                                        JSONArray originData = response.getJSONObject().getJSONArray("data");
                                        for (int i=0;i<originData.length();i++){
                                            autoInviteList.add(i,originData.getJSONObject(i).getString("id"));
                                        }

                                        //handle data
                                        JSONObject tmp = (JSONObject) originData.get(0);

                                        // With an empty data array the loop adds nothing and
                                        // get(0) throws a JSONException, which is caught.
                                        // friend_id then stays unchanged.
                                        friend_id.add(tmp.getString("id"));
                                    } catch (JSONException e) {
                                        ISLog.i(TAG,response.getRawResponse());
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    ).executeAndWait();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    ISLog.i(TAG, "onPostExecute");
                    // Always goes on to the dialog, even when no recipients were collected.
                    ISFBActivity.this.sendInviteRequest();
                }
            }.execute();
        }
    }

    /**
     * Same gate as sendInvite. On the auto-select path, however, the /me/invitable_friends
     * response is only logged: the recipients come from ISFB.InviteList, assigned in the callback
     * so they are in place before onPostExecute opens the dialog.
     */
    private void sendInviteByToken(){
        ISLog.i(TAG , "sendInviteByToken");

        //有Token或未自動選取 => 直接發送邀請
        ArrayList<String> invitable_tokens = this.getIntent().getStringArrayListExtra("invitable_tokens");
        Boolean autoSelect = this.getIntent().getBooleanExtra("autoSelect",false);
        if (this.checkValue(invitable_tokens) && invitable_tokens.size()>0 || !autoSelect){
            this.sendInviteRequest();
        }else {
            //進行用朋友清單取得並設定
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... voids) {
                    ISLog.i(TAG,"doInBackground");
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id");

                    //以下為參數的設定

                    Long limit = getIntent().getLongExtra("limit",20);
                    if(limit<=0){
                        limit = Long.valueOf("20");
                    }
                    parameters.putString("limit",limit.toString());


                    /* make the API call */
                    AccessToken accessToken = mAccessToken;
                    accessToken = AccessToken.getCurrentAccessToken();
                    new GraphRequest(
                            accessToken,
                            "/me/invitable_friends",
                            parameters,
                            HttpMethod.GET,
                            new GraphRequest.Callback() {
                                public void onCompleted(GraphResponse response) {
                                    /* handle the result */
                                    ISLog.i(TAG, "onCompleted  ");
                                    ISLog.i(TAG, "JSONObject = " + response.toString());
                                    //使用ISFB中已設定的邀請清單
                                    autoInviteList = InviteList;
                                }
                            }
                    ).executeAndWait();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    ISLog.i(TAG, "onPostExecute");
                    ISFBActivity.this.sendInviteRequest();
                }
            }.execute();
        }
    }

    /**
     * Opens the game request dialog. Recipients are picked in this priority: caller tokens, then
     * the auto-selected list, then none. The outcome is reported through the invite or share
     * callbacks.
     */
    private void sendInviteRequest(){
        ISLog.i(TAG , "sendInviteRequest");

        GameRequestDialog requestDialog = new GameRequestDialog(this);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                ISLog.i(TAG, "onSuccess");
                FB_Login=true;
                cal_ISGameCallback.FB_SendInviteCallback(result.getRequestRecipients().toString());
                finish();
            }

            @Override
            public void onCancel() {
                ISLog.i(TAG, "onCancel");
                cal_ISGameCallback.FB_ShareCancelCallback();
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                ISLog.i(TAG, "onError : "+error.toString());
                cal_ISGameCallback.FB_ShareErrorCallback(error.getMessage());
                finish();
            }
        });

        String message = getIntent().getStringExtra("message");
        ArrayList<String> invitable_tokens = this.getIntent().getStringArrayListExtra("invitable_tokens");
        Boolean autoSelect = this.getIntent().getBooleanExtra("autoSelect",false);

        GameRequestContent content;
        // Example: tokens ["t1"] with autoSelect true still use ["t1"]. No tokens with autoSelect
        // true use autoInviteList. No tokens with autoSelect false send only the message.
        if (this.checkValue(invitable_tokens) && invitable_tokens.size()>0){
            //建構要求的Builder => 並且發送邀請
            content = new GameRequestContent.Builder().setMessage(message).setRecipients(invitable_tokens).build();
        }else if(autoSelect){
            //建構要求的Builder => 並且發送邀請
            content = new GameRequestContent.Builder().setMessage(message).setRecipients(autoInviteList).build();
        }else{
            //建構要求的Builder => 並且發送邀請
            content = new GameRequestContent.Builder().setMessage(message).build();
        }

        // When the dialog cannot be shown, no callback would ever fire. So the failure is reported
        // here and the activity closed directly.
        if (GameRequestDialog.canShow()) {
            requestDialog.show(content);
        } else {
            cal_ISGameCallback.FB_ShareErrorCallback("GameRequestDialog can not show.");
            finish();
        }
    }

    /**
     * Opens a game request with an action type and object id, for example sending or asking for an
     * item. The result goes to FB_SendStoryCallback or the share cancel and error callbacks.
     */
    private void sendStory(){
        ISLog.i(TAG, "sendStory");
        GameRequestDialog requestDialog = new GameRequestDialog(this);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                ISLog.i(TAG, "onSuccess");
                FB_Login=true;
                cal_ISGameCallback.FB_SendStoryCallback(result.getRequestRecipients().toString());
                finish();
            }

            @Override
            public void onCancel() {
                ISLog.i(TAG, "onCancel");
                cal_ISGameCallback.FB_ShareCancelCallback();
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                ISLog.i(TAG, "onError : "+error);
                cal_ISGameCallback.FB_ShareErrorCallback(error.getMessage());
                finish();
            }
        });
        String message = getIntent().getStringExtra("message");
        String objectId = getIntent().getStringExtra("objectId");

        GameRequestContent.ActionType actionType;
        String oActionType = getIntent().getStringExtra("actionType");
        // The "actionType" extra must be present, since a switch on a null String throws. Example:
        // "askfor" gives ASKFOR, while "send" or any other value such as "gift" gives SEND.
        switch (oActionType){
            case "send":
                actionType = GameRequestContent.ActionType.SEND;
                break;
            case "askfor":
                actionType = GameRequestContent.ActionType.ASKFOR;
                break;
            default:
                actionType = GameRequestContent.ActionType.SEND;
        }

        GameRequestContent content;
        // friend_id is non-empty only if sendInvite's auto-select path added to it on this
        // instance. Otherwise the content carries no recipients.
        if (this.checkValue(friend_id) && friend_id.size()>0){
            //建構要求的Builder => 並且發送邀請
            content = new GameRequestContent.Builder().setMessage(message).setRecipients(friend_id).setActionType(actionType).setObjectId(objectId).build();
        }else {
            //建構要求的Builder => 並且發送邀請
            content = new GameRequestContent.Builder().setMessage(message).setActionType(actionType).setObjectId(objectId).build();
        }

        if (GameRequestDialog.canShow()) {
            requestDialog.show(content);
        } else {
            cal_ISGameCallback.FB_ShareErrorCallback("GameRequestDialog can not show.");
            finish();
        }

    }

    /**
     * Treats a value as set unless it is null, the empty String or a Long equal to 0. Example:
     * checkValue(5L) is true, checkValue(0L) false, and an empty ArrayList true, which is why list
     * callers also test size()>0.
     */
    private boolean checkValue(Object testData){

        if (testData == null)
            return false;
        if (testData instanceof String && testData.equals(""))
            return false;
        // Long.equals matches only Long values, so an Integer 0 would count as set.
        if (testData instanceof Long && testData.equals(Long.valueOf("0")))
            return false;
        return true;
    }

    /**
     * Shares only with publish_actions. When the current token lacks it, a publish login is
     * requested first; otherwise the share starts at once.
     */
    private void shareLink(){
        ISLog.i(TAG,"shareLink");
        ISLog.i(TAG, "Start Check Permissions");
        // getCurrentAccessToken is static, so the permissions checked are those of the SDK's
        // current token, whatever FB_AccessToken refers to.
        if(!FB_AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")){
            ISLog.i(TAG, "No Permissions");
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add("publish_actions");
            ShareLoginWithPublishPermissions(permissions);

        }else {
            ISLog.i(TAG, "Have Permissions");
            shareLinkRequest();
        }
    }

    /**
     * Requests the given publish permissions and, on success, continues the share. Cancel and
     * error are reported through the share callbacks.
     */
    private void ShareLoginWithPublishPermissions(ArrayList<String> publishPermissions){
        ISLog.i(TAG, "ShareLoginWithPublishPermissions");
        ISLog.i(TAG, "Start FB Login And Share");
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                ISLog.i(TAG, "onSuccess");
                FB_Login=true;

                // The event is read again here: only "shareLink" continues to the share, and any
                // other event finishes without a callback. shareLink is the only caller, so in
                // practice the event is "shareLink".
                switch (getIntent().getStringExtra("event")){
                    case "shareLink":
                        shareLinkRequest();
                        break;
                    default:
                        finish();
                }
            }

            @Override
            public void onCancel() {
                ISLog.i(TAG, "onCancel");
                cal_ISGameCallback.FB_ShareCancelCallback();
                finish();
            }

            @Override
            public void onError(FacebookException exception) {
                ISLog.i(TAG, "onError");
                cal_ISGameCallback.FB_ShareErrorCallback(exception.getMessage());
                finish();
            }
        });

        //取得權限
        ISLog.i(TAG, "Start get Permission Publish");
        LoginManager.getInstance().logInWithPublishPermissions(this,publishPermissions);
    }

    /**
     * Builds the link content from intent extras and posts it either directly through ShareApi or
     * through ShareDialog. The outcome goes to facebookCallback.
     */
    private void shareLinkRequest(){
        ISLog.i(TAG, "shareLinkRequest");

        //設定分享用參數
        String link = this.getIntent().getStringExtra("link");
        String title = this.getIntent().getStringExtra("title");
        String picUrl = this.getIntent().getStringExtra("picUrl");
        String message = this.getIntent().getStringExtra("message");
        Boolean autoSharing = this.getIntent().getBooleanExtra("autoSharing",false);

        //設定分享內容 (a new builder each time, so nothing of an earlier share is posted again)
        this.builder = new ShareLinkContent.Builder();
        // The link is always set as the content URL. Title, image URL and description are added
        // only when their extras are non-null and non-empty.
        this.builder.setContentUrl(Uri.parse(link));
        if(checkValue(title)){
            this.builder.setContentTitle(title);
        }
        if(checkValue(picUrl)){
            this.builder.setImageUrl(Uri.parse(picUrl));
        }
        if(checkValue(message)){
            this.builder.setContentDescription(message);
        }

        //分享 Builder
        final ShareLinkContent linkContent = this.builder.build();

        //加入上傳後的回復Callback
        facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                ISLog.i(TAG, "onSuccess");
                FB_Login=true;
                cal_ISGameCallback.FB_ShareLinkCallback();
                finish();
            }

            @Override
            public void onCancel() {
                ISLog.i(TAG, "onCancel");
                cal_ISGameCallback.FB_ShareCancelCallback();
                finish();
            }

            @Override
            public void onError(FacebookException exception) {
                ISLog.i(TAG, "onError");
                cal_ISGameCallback.FB_ShareErrorCallback(exception.getMessage());
                finish();
            }
        };

        //分享到FB上
        if(autoSharing){

            // ShareApi posts directly with the current token and shows no UI. This is why
            // shareLink first made sure publish_actions was granted.
            ISLog.i(TAG, "autoSharing");
            ISLog.i(TAG, "ShareApi = "+ShareApi.class.toString());
            ShareApi.share(linkContent, facebookCallback);
        }else{
            // When the dialog is unavailable, the error is reported and the activity finishes,
            // since no callback would arrive otherwise.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ISLog.i(TAG, "canShow");
                // The dialog is hosted by this activity, whose onActivityResult hands its result
                // to the callback registered with callbackManager.
                ShareDialog shareDialog = new ShareDialog(this);
                ISLog.i(TAG, "callbackManager = "+callbackManager.toString());
                ISLog.i(TAG, "facebookCallback = "+facebookCallback.toString());
                ISLog.i(TAG, "linkContent = "+linkContent.getContentDescription());
                ISLog.i(TAG, "linkContent = "+linkContent.getContentTitle());
                ISLog.i(TAG, "linkContent = "+linkContent.getImageUrl());

                shareDialog.registerCallback(callbackManager,facebookCallback);
                shareDialog.show(linkContent);
            }else{
                ISLog.i(TAG, "ShareDialog can not show.");
                cal_ISGameCallback.FB_ShareErrorCallback("ShareDialog can not show.");
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the Adjust SDK that this activity came to the foreground, and onPause tells it the
        // activity left. Its session tracking then also covers the time the Facebook flow sits
        // over the game.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
