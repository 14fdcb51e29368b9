/*
 * Applies the orientation configured in Constants.ISGame_Orientation to the given activity. Sensor
 * portrait or sensor landscape is set on it; any other value leaves the activity's requested
 * orientation untouched and is only logged.
 */
package com.zallavio.ISGameSDK;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class Orientation {
	private static final String TAG = "Orientation";
	
	public static void setOrientation(Activity mContext){
		
		ISLog.i(TAG,"setOrientation");
		
		if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
			ISLog.i(TAG,"Orientation Portrait");
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
			ISLog.i(TAG,"Orientation Landscape");
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			ISLog.i(TAG,"Orientation Not Sensor");
		}
	}
}
