/*
 * Looks up resource IDs and strings by name at run time through Resources.getIdentifier in the
 * stored Context's package, instead of through the compiled R constants. The Context passed to the
 * first getInstance call is kept for the life of the process, and contexts passed later are
 * ignored.
 */
package com.zallavio.ISGameSDK;

import android.content.Context;
import android.content.pm.ActivityInfo;

class ResourceIDHelper {

    private static final String TAG = "ResourceIDHelper";

    /**
     * Static and set only by the constructor, so it belongs to whichever context created the
     * singleton; getStringFormContext uses its own argument instead.
     */
    private static Context mContext;
    private static ResourceIDHelper  instance = null;
    private ResourceIDHelper(Context context) {
        mContext = context;
    }

    public static ResourceIDHelper getInstance(Context context){
        if(instance == null){
            instance = new  ResourceIDHelper(context);
        }

        return instance;
    }

    /**
     * getIdentifier returns 0 when no resource with that name and type exists, and callers get
     * that 0 back.
     */
    public int getResidByLayout(String name) {
        return mContext.getResources().getIdentifier(name, "layout",  mContext.getPackageName());
    }

    public int getResidById(String name){
        return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
    }

    public int getResidByDrawable(String name){
        return mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
    }

    public String getString(String name){
    	int resId = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
    	// A resId of 0 from an unknown name makes getString throw Resources.NotFoundException.
    	return mContext.getResources().getString(resId);
    }

    public String getStringFormContext(Context context,String name){
    	int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
    	return context.getResources().getString(resId);
    }

    /*
    Return Layout for dialog showing.
    Parameters : 
         layout_portrait : Portrait Layout's name.
         layout_land : Landscape Layout's name.
    */
    public int getLayout(String layout_portrait,String layout_land) {
        ISLog.i(TAG, "getLayout");
        // Every orientation other than sensor portrait, including landscape and unset values,
        // picks the landscape layout.
        if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
            return getResidByLayout(layout_portrait);
        }else{
            return getResidByLayout(layout_land);
        }
    }
}
