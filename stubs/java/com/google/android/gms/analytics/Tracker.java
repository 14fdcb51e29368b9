/** Stand-in for Google Analytics' Tracker (stubs/): keeps its fields and logs each sent hit, with those fields, under the tag StubGA. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final Map<String, String> mFields = new TreeMap<String, String>();

    Tracker(String trackingId) {
        mFields.put("&tid", trackingId);
    }

    public String get(String key) {
        return mFields.get(key);
    }

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public void setScreenName(String screenName) {
        mFields.put("&cd", screenName);
    }

    public void setSessionTimeout(long sessionTimeout) {
        mFields.put("&sessionTimeout", String.valueOf(sessionTimeout));
    }

    public void enableAutoActivityTracking(boolean enabled) {
        mFields.put("&autoActivityTracking", String.valueOf(enabled));
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(mFields);
        hit.putAll(params);
        Log.i("StubGA", "send " + hit);
    }
}
