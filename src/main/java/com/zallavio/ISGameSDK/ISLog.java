/*
 * Wrappers over android.util.Log that write only when Constants.ISGame_DebugLog is true, prefixing
 * every tag with "ISGame " so all SDK output shares one filter.
 */
package com.zallavio.ISGameSDK;

import android.util.Log;

public class ISLog {
    public static void d(){
        if(Constants.ISGame_DebugLog)
            Log.d("ISGame ","Debug Test");
    }

    public static void d(String logMessage){
        if(Constants.ISGame_DebugLog)
            Log.d("ISGame ",logMessage);
    }

    public static void i(String TAG,String logMessage){
        if(Constants.ISGame_DebugLog)
            Log.i("ISGame "+TAG,logMessage);
    }

    /**
     * Exceptions go out at info level, not error, with " Exception : " put before the message.
     */
    public static void ex(String TAG,String logMessage){
        if(Constants.ISGame_DebugLog)
            Log.i("ISGame "+TAG," Exception : "+logMessage);
    }

    private static void e(String TAG,String logMessage){
        if(Constants.ISGame_DebugLog)
            Log.e("ISGame "+TAG,logMessage);
    }

    /**
     * The function name is joined into the tag: TAG "Zone" with "setLocale" gives the tag "ISGame
     * Zone setLocale".
     */
    private static void e(String TAG,String functionName, String logMessage){
        if(Constants.ISGame_DebugLog)
            Log.e("ISGame "+TAG+" "+functionName,logMessage);
    }
}
