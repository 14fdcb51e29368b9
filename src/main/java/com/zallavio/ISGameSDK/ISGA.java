package com.zallavio.ISGameSDK;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps Google Analytics trackers kept by tracking id. Calls without a tracking code use the
 * Constants.GA_APPID tracker.
 */
public class ISGA {
    private static final String TAG = "ISGA";
    private static ISGA instance = null;
    /**
     * Only initialGA fills this map, so any other tracking code returns null and its hits are
     * skipped.
     */
    private static Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();
    /**
     * Static, so the launch event is sent once per process, not once per activity.
     */
    private static boolean launch = false;

    private ISGA() {
    }

    public static ISGA getInstance() {
        if (instance == null) {
            instance = new ISGA();
        }
        return instance;
    }

    public void initialGA() {
        ISLog.i(TAG, "InitialGA Start");
        // Must run before any send. Until then every tracker lookup is null and sends do nothing.
        mTrackers.put(Constants.GA_APPID,
                GoogleAnalytics.getInstance(Constants.SDKApplication).newTracker(Constants.GA_APPID));
        ISLog.i(TAG, "InitialGA Done");
    }

    //==========================================================================================<<Send App Event
    public void SendInitGAEvent() {
        ISLog.i(TAG, "SendInitGAEvent");
        //Install
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Constants.SDKApplication.getApplicationContext());
        // The install flag lives in default SharedPreferences, so clearing app data sends
        // "install" again. commit() writes it before returning.
        if (!sp.getBoolean("ISGame_Installed", false)) {
            sendTrackEvent("app", "install", null, null, false, false, null, null);
            Log.d(TAG, "First install");
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("ISGame_Installed", true);
            editor.commit();
        }
        //Launch
        if (launch == false) {
            sendTrackEvent("app", "launch", null, null, false, false, null, null);
            launch = true;
        }
    }
    //==========================================================================================>>Send App Event

    //==========================================================================================<<from Multiple trackEvent

    //==========================================================================================Send Billing Event
    public void sendBillingTrackEvent() {
        ISLog.i(TAG, "sendBillingTrackEvent : ");
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        //Must
        eventBuilder.setCategory(Constants.Event_Purchase).setNonInteraction(false);
        if (checkValue(Constants.Product_ID)) eventBuilder.setAction(Constants.Product_ID);
        if (checkValue(Constants.Product_Currency)) eventBuilder.setLabel(Constants.Product_Currency);
        // If the price is a floating type, the cast drops the fraction, e.g. 4.99 becomes 4.
        if (checkValue(Constants.Product_Price)) eventBuilder.setValue((long) Constants.Product_Price);
        //Set UserId
        Tracker tracker = setUserId(getTracker(Constants.GA_APPID));
        //Set tracker
        if (checkValue(tracker)) {
            tracker.send(eventBuilder.build());
        }
    }

    //==========================================================================================Send TrackEvent
    /**
     * Searched Only: Sends a structured event. Events have a category (Video, Images, etc.), an action
     * (Play, Pause, Resume, etc), and optional label (the name of the clip being played) and value (such as
     * the playback time of a video). When used sparingly, events are useful for tracking user interaction with
     * elements on a screen, like a view event when a user watches a video, or a guess event when user tries to
     * guess a number they see. You can also track custom events.
     */
    public void sendTrackEvent(String category, String action, String label, Long value, boolean nonInteraction, boolean openNewSession, Long sessionTimeout, String trackingCode) {
        ISLog.i(TAG, "sendTrackEvent : category = " + category + " action = " + action);//Check Must
        // Only category is required. Action, label and value are added only when present.
        if (!checkValue(category)) {
            ISLog.i(TAG, "缺少category或action必要參數");
        } else {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            //Must
            eventBuilder.setCategory(category).setNonInteraction(nonInteraction);
            //Nullable
            if (checkValue(action)) eventBuilder.setAction(action);
            if (checkValue(label)) eventBuilder.setLabel(label);
            if (checkValue(value)) eventBuilder.setValue(value);
            if (openNewSession) eventBuilder.setNewSession();
            //Set Tracker
            Tracker tracker = setUserId(getTrackerOrDefault(trackingCode));
            if (checkValue(tracker)) {
                // The timeout is set on the shared tracker, so it also applies to later hits on
                // that tracker.
                if (checkValue(sessionTimeout)) tracker.setSessionTimeout(sessionTimeout);
                tracker.send(eventBuilder.build());
            }
        }
    }

    //==========================================================================================>>from Multiple trackEvent

    //==========================================================================================<<from Multiple Send Screen
    public void sendTrackScreen(String screenName, boolean openNewSession, Long sessionTimeout, String trackingCode) {
        ISLog.i(TAG, "sendTrackScreen : screenName = " + screenName);//Check Must
        if (!checkValue(screenName)) {
            ISLog.i(TAG, "缺少screenName必要參數");
        } else {

            HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
            if (openNewSession) screenViewBuilder.setNewSession();
            //Set Tracker
            Tracker tracker = setUserId(getTrackerOrDefault(trackingCode));
            if (checkValue(tracker)) {
                if (checkValue(sessionTimeout)) tracker.setSessionTimeout(sessionTimeout);
                // The screen name stays on the tracker and is attached to later hits sent through
                // it.
                tracker.setScreenName(screenName);
                tracker.enableAutoActivityTracking(true);
                tracker.send(screenViewBuilder.build());
            }
        }
    }

    //==========================================================================================>>from Multiple Send Screen

    //==========================================================================================sendTimeEvent
    /**
     * Searched Only: Sends a timed event.Timed events are used to track times; for example you can use timing to
     * measure how long it takes resources to load, or a user to interact with an element. Timed events have a
     * category (e.g. 'JavaScript Dependencies'), a variable (e.g. 'load'), a value in milliseconds, and an optional label.
     */
    public void sendTimeEvent(String category, String variable, Long value, String label, boolean nonInteraction, boolean openNewSession, Long sessionTimeout, String trackingCode) {
        ISLog.i(TAG, "sendTimeEvent : category = " + category + " trackingCode= " + trackingCode);//Check Must
        // categoryName, variableName, categoryTime
        if (!checkValue(category) || !checkValue(variable) || !checkValue(value)) {
            ISLog.i(TAG, "缺少category, variable, value必要參數");
        } else {
            HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder();
            //Must
            timingBuilder.setCategory(category).setVariable(variable).setValue(value).setNonInteraction(nonInteraction);
            //Nullable
            if (checkValue(label)) timingBuilder.setLabel(label);
            if (openNewSession) timingBuilder.setNewSession();
            //Set Tracker
            Tracker tracker = setUserId(getTrackerOrDefault(trackingCode));
            if (checkValue(tracker)) {
                if (checkValue(sessionTimeout)) tracker.setSessionTimeout(sessionTimeout);
                tracker.send(timingBuilder.build());
            }
        }
    }

    //==========================================================================================>>sendTimeEvent

    //==========================================================================================sendException
    /**
     * Searched Only: Sends an uncaught exception event.
     */
    public void sendException(boolean isFatal, String description, boolean openNewSession, Long sessionTimeout, String trackingCode) {
        ISLog.i(TAG, "sendException : trackingCode= " + trackingCode);

        HitBuilders.ExceptionBuilder exceptionBuilder = new HitBuilders.ExceptionBuilder();
        //Must
        exceptionBuilder.setFatal(isFatal).setDescription(description);
        if (openNewSession) exceptionBuilder.setNewSession();
        //Set Tracker
        Tracker tracker = setUserId(getTrackerOrDefault(trackingCode));
        if (checkValue(tracker)) {
            if (checkValue(sessionTimeout)) tracker.setSessionTimeout(sessionTimeout);
            tracker.send(exceptionBuilder.build());
        }
    }
    //==========================================================================================>>sendException

    //==========================================================================================<<setUserId
    public Tracker setUserId(Tracker tracker) {
        if (!checkValue(tracker)) {
            ISLog.i(TAG, "請先初始化");
        } else {
            // Sets &uid when the tracker has none and Game_UID exists, or when it differs from
            // Game_UID and ISGame reports a game UID.
            if ((!checkValue(tracker.get("&uid")) && checkValue(Constants.Game_UID))
                    || (checkValue(tracker.get("&uid")) && ISGame.getInstance(Constants.SDKActivity).getGame_UID() != null && !tracker.get("&uid").equals(Constants.Game_UID))) {
                ISLog.i(TAG, "Set GameUID : " + Constants.Game_UID);
                tracker.set("&uid", Constants.Game_UID);
            }

        }
        // Returned even when null, so callers must still check it before sending.
        return tracker;
    }
    //==========================================================================================>>setUserId

    //==========================================================================================<<Chk function
    private Tracker getTrackerOrDefault(String trackingCode) {
        // A null or empty code falls back to the default GA_APPID tracker.
        return (checkValue(trackingCode)) ? getTracker(trackingCode) : getTracker(Constants.GA_APPID);
    }

    public Tracker getTracker(String trackingCode) {
        ISLog.i(TAG, "getTracker");
        return mTrackers.get(trackingCode);
    }

    private boolean checkValue(Object value) {
        // Only Strings treat "" as missing. Other values pass whenever they are non-null, so 0 and
        // false count as present.
        return (value != null && !(value instanceof String && value.equals("")));
    }
//==========================================================================================>>Chk function
}
