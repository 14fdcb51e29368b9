/*
 * Builds and shows a fixed-size dialog that cannot be cancelled, where a guest player chooses
 * Facebook or Google to bind their account, or backs out of the SDK. Construction goes through
 * create, whose constructor runs initDialog to measure the screen of Constants.SDKActivity and
 * derive one scale factor from a 1920x1080 design grid. initDialog then picks and inflates a
 * portrait or landscape layout and sizes the buttons, margins and text from that factor.
 * showDialog must follow, since it applies the computed window size and attaches the inflated
 * view. Clicks reach BindClickListener, which either cancels and finishes the SDK, or records a
 * binding type and hands off to a separate binding activity, checking the accounts permission
 * first on the Google path.
 */
package com.zallavio.ISGameSDK;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 *	訪客帳號綁定對話框
 */
class DialogBindingGuest extends AlertDialog{

	/**Log/Toast訊息標籤 */
    private final static String TAG = "DialogBindingGuest";
    /** 手機螢幕度量 */
    private DisplayMetrics mMetrics;
    /** 螢幕寬度 */
    private int i_Width;
    /** 螢幕高度 */
    private int i_Height;
    /** 對話框寬度 */
    private int i_Dialog_Width = 1;
    /** 對話框高度 */
    private int i_Dialog_Height = 1;
    /** 螢幕比例 */
    private float f_WidthMultiple = 1;
    /** 螢幕比例 */
    private float f_HeightMultiple = 1;
    /** 物件放大倍率 */
    private float f_Item_Multiple;
    /** FB按鈕 ResourceID */
    private int id_btn_FB;
    /** Google按鈕 ResourceID */
    private int id_btn_Google;
    /** 返回按鈕 ResourceID */
    private int id_btn_Back;
    /** MainDialog ResourceID */
    private int id_lay_MainDialog;
    /** BackLayout ResourceID */
    private int id_lay_Back;
	/** Title ResourceID */
    private int id_txt_Title;
    /** SaveDescription ResourceID */
    private int id_txt_SaveDescription;
    /** BindingDescription ResourceID */
    private int id_txt_BindingDescription;
    /** MainDialog物件 */
    private LinearLayout lay_MainDialog;
    /** BindingDescription物件 */
    private TextView txt_BindingDescription;
    /** 取得Google授權常數 */
    private static final int GET_ACCOUNTS = 1;
    /** 跳頁用Intent */
    private Intent mIntent;
    
    /**
     * 建構子
     * @param parent 觸發建構用Activity
     */
    private DialogBindingGuest(Activity parent){
        super(parent);
		ISLog.i(TAG, "DialogBindingGuest");
		// All layout work happens here in the constructor, so when create returns, the view tree
		// and sizes are ready but nothing is on screen yet.
		initDialog();
    }
    
    /**
     * 用來創建物件
     * @param parent 觸發建構用Activity
     * @return 客製化的Dialog
     */
    public static DialogBindingGuest create(Activity parent){
    	// The constructor is private, so this factory is the only way to build the dialog.
    	ISLog.i(TAG, "create");
    	return new DialogBindingGuest(parent);
    }

    /**
     * 由xml檔創建Dialog
     */
    @SuppressLint("InflateParams")
	private void initDialog(){
    	ISLog.i(TAG, "initDialog");
		Zone mZone = new Zone(Constants.SDKActivity);
		mZone.setLocale(Constants.ISGame_Locale);
        mMetrics = new DisplayMetrics();
        // Metrics come from Constants.SDKActivity's default display, not from the parent passed
        // in, so that shared activity must be set before create is called.
        Constants.SDKActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        i_Width = mMetrics.widthPixels;
        i_Height = mMetrics.heightPixels;
        
        // Normalizes the measured size to the orientation the game asked for, in case the device
        // is currently held the other way. Landscape makes width the longer side; every other
        // setting, including unrestricted, makes height the longer side. Example: a 1080x2400
        // reading under landscape becomes 2400x1080.
        if(Constants.ISGame_Orientation ==  ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){	//橫版
    		if(i_Width < i_Height){
    			ISLog.i(TAG, "Change Width and Height");
    			int s = i_Width;
    			i_Width = i_Height;
    			i_Height = s;
    		}
    	}else{	//直版
    		if(i_Height < i_Width){
    			ISLog.i(TAG, "Change Width and Height");
    			int s = i_Width;
    			i_Width = i_Height;
    			i_Height = s;
    		}	
    	}

        // Takes the smaller of the two axis ratios against a 1920x1080 design grid (1080x1920 for
        // anything not landscape), so the dialog fits on both axes. Example: landscape 2400x1080
        // gives 1.25 vs 1.0, so the factor is 1.0 and the dialog is 1400x900 px. Portrait
        // 1080x2340 gives 1.0 vs about 1.22, so the factor is 1.0 and the dialog is 900x1400 px.
        if(Constants.ISGame_Orientation ==  ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){	//橫版
	        f_WidthMultiple = (float) i_Width/1920;
	        f_HeightMultiple = (float) i_Height/1080;
	        if(f_WidthMultiple <= f_HeightMultiple){
	        	f_Item_Multiple = f_WidthMultiple;
	        }else{
	        	f_Item_Multiple = f_HeightMultiple;
	        }
	        i_Dialog_Width = (int) (1400 * f_Item_Multiple);
	        i_Dialog_Height = (int) (900 * f_Item_Multiple);	        
        }else{	//直版
	        f_WidthMultiple = (float) i_Width/1080;
	        f_HeightMultiple = (float) i_Height/1920;
	        if(f_WidthMultiple <= f_HeightMultiple){
	        	f_Item_Multiple = f_WidthMultiple;
	        }else{
	        	f_Item_Multiple = f_HeightMultiple;
	        }
	        i_Dialog_Width = (int) (900 * f_Item_Multiple);
	        i_Dialog_Height = (int) (1400 * f_Item_Multiple);	        
        }

        ISLog.i(TAG, "f_Item_Multiple = " + f_Item_Multiple);
        ISLog.i(TAG, "Width = " + i_Width + " Height = " + i_Height);
        ISLog.i(TAG, "f_WidthMultiple = " + f_WidthMultiple + " f_HeightMultiple = " + f_HeightMultiple);
        ISLog.i(TAG, "Dialog Width = " + i_Dialog_Width + " Dialog Height  = " + i_Dialog_Height);
        
        float text_change = f_Item_Multiple;
        ISLog.i(TAG, "手機螢幕縮小倍率為 " + mMetrics.scaledDensity);
        // setTextSize takes sp, which Android multiplies by scaledDensity; dividing by that
        // density rounded up cancels most of it. Example: scaledDensity 2.75 rounds up to 3, and
        // factor 1.0 gives f_text_change 1.0. The title's 20 sp then renders at 55 px, and at
        // exactly 3.0 density it would render at 60 px.
        float f_Metrics = (float) Math.ceil(mMetrics.scaledDensity);
        final float f_text_change = 3 * text_change / f_Metrics;
        ISLog.i(TAG, "text_change = " + f_text_change);
        // One Intent is kept and reused by startFBFlow and startGoogleFlow, and each only changes
        // its target class.
        mIntent = new Intent();
        
        // The portrait and landscape settings also lock the activity orientation and load their
        // layout by name. Any other setting leaves orientation free and lets ResourceIDHelper
        // choose between the two layout names.
        if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){	//直版
        	ISLog.i(TAG, "Orientation Portrait");
        	Constants.SDKActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            id_lay_MainDialog = Constants.SDKActivity.getResources().getIdentifier("dialog_binding_guest", "layout", Constants.SDKActivity.getPackageName());
        }else if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){	//橫版
        	ISLog.i(TAG, "Orientation Landscape");
        	Constants.SDKActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            id_lay_MainDialog = Constants.SDKActivity.getResources().getIdentifier("dialog_binding_guest_landscape", "layout", Constants.SDKActivity.getPackageName());
        }else{	//不限制
        	ISLog.i(TAG, "Orientation Not Sensor");
        	id_lay_MainDialog = ResourceIDHelper.getInstance(Constants.SDKActivity).getLayout("dialog_binding_guest_landscape", "dialog_binding_guest");
        }

        // Ids are looked up by name at runtime, so the layouts must use these exact id names.
        // These fields are also what onClick compares against.
        id_btn_FB = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Btn_FB");
        id_btn_Google = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Btn_Google");
        id_btn_Back = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Btn_Back");
        id_txt_Title = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Text_Title");
        id_txt_SaveDescription = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Text_SaveDescription");

        LayoutInflater inflater = getLayoutInflater();
        
        // Inflated without a parent, so attributes on the root element that need a parent are not
        // applied. The root must be a LinearLayout for this cast.
        lay_MainDialog = (LinearLayout) inflater.inflate(id_lay_MainDialog, null);
    	final ImageButton btn_FB = (ImageButton) lay_MainDialog.findViewById(id_btn_FB);
    	final ImageButton btn_Google = (ImageButton) lay_MainDialog.findViewById(id_btn_Google);
        final Button btn_Back = (Button) lay_MainDialog.findViewById(id_btn_Back);
        
        final TextView txt_Title = (TextView) lay_MainDialog.findViewById(id_txt_Title);
        final TextView txt_SaveDescription = (TextView) lay_MainDialog.findViewById(id_txt_SaveDescription);

        // Both provider buttons become squares of 300 design units, for example 300 px at factor
        // 1.0. The LinearLayout.LayoutParams casts below require each adjusted view to sit
        // directly inside a LinearLayout.
        btn_FB.getLayoutParams().height = (int) (300 * f_Item_Multiple);	//調整Button大小
        btn_FB.getLayoutParams().width = (int) (300 * f_Item_Multiple);	//調整Button大小
        btn_Google.getLayoutParams().height = (int) (300 * f_Item_Multiple);	//調整Button大小
        btn_Google.getLayoutParams().width = (int) (300 * f_Item_Multiple);	//調整Button大小
        
        LinearLayout.LayoutParams par_Back = (LinearLayout.LayoutParams)btn_Back.getLayoutParams();	//返回按鈕LinearLayout參數
        
        LinearLayout.LayoutParams par_Title = (LinearLayout.LayoutParams)txt_Title.getLayoutParams();	//標題LinearLayout參數
        LinearLayout.LayoutParams par_SaveDescription = (LinearLayout.LayoutParams)txt_SaveDescription.getLayoutParams();	//說明字排LinearLayout參數

        LinearLayout.LayoutParams params_google = (LinearLayout.LayoutParams) btn_Google.getLayoutParams();
        params_google.leftMargin = (int) (60 * f_Item_Multiple);

        // The else branch covers landscape and also the unrestricted setting, so whichever layout
        // was inflated must contain Layout_Back and Text_BindingDescription. Otherwise the lookups
        // there yield null views and the layout-param calls throw.
        if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){	//若為直版
            par_Title.topMargin = (int) (400 * f_Item_Multiple);	//上移標題
            
            par_SaveDescription.topMargin = (int) (50 * f_Item_Multiple);
            par_SaveDescription.bottomMargin = (int) (50 * f_Item_Multiple);
            
            par_Back.topMargin = (int) (200 * f_Item_Multiple);	//下移按鈕
            btn_Back.getLayoutParams().width = (int) (500 * f_Item_Multiple);	//調整Button大小
            btn_Back.getLayoutParams().height = (int) (80 * f_Item_Multiple);	//調整Button大小
        }else{	//橫版
        	id_lay_Back = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Layout_Back");
            final LinearLayout lay_BackLayout = (LinearLayout) lay_MainDialog.findViewById(id_lay_Back);
            
            id_txt_BindingDescription = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Text_BindingDescription");
            txt_BindingDescription = (TextView) lay_MainDialog.findViewById(id_txt_BindingDescription);
            
            LinearLayout.LayoutParams par_BindingDescription = (LinearLayout.LayoutParams)txt_BindingDescription.getLayoutParams();

            lay_BackLayout.getLayoutParams().width = (int) (650 * f_Item_Multiple);
            btn_Back.getLayoutParams().width = (int) (530 * f_Item_Multiple);	//調整Button大小
            btn_Back.getLayoutParams().height = (int) (80 * f_Item_Multiple);	//調整Button大小
            
            par_Back.topMargin = (int) (650 * f_Item_Multiple);
            par_Back.leftMargin = (int) (60 * f_Item_Multiple);
            par_Title.topMargin = (int) (150 * f_Item_Multiple);	//上移標題
            par_SaveDescription.topMargin = (int) (40 * f_Item_Multiple);
            par_BindingDescription.topMargin = (int) (40 * f_Item_Multiple);
            par_BindingDescription.bottomMargin = (int) (40 * f_Item_Multiple);
        }

        // This must run before content is set, and setContentView is deferred to showDialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        
        btn_FB.setOnClickListener(new BindClickListener());
        btn_Google.setOnClickListener(new BindClickListener());
        btn_Google.setOnClickListener(new BindClickListener());
        btn_Back.setOnClickListener(new BindClickListener());

        // Sizes are 20 units for the title and 12 for the rest, each multiplied by f_text_change.
        // txt_BindingDescription is only found in the non-portrait branch above, so only
        // non-portrait branches size it.
        if("en".equals(Constants.ISGame_Locale)){
            if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){	//若為直版
	            txt_Title.setTextSize(20*f_text_change);
	            txt_SaveDescription.setTextSize(12*f_text_change);
	            btn_Back.setTextSize(12*f_text_change);	            
            }else{
                txt_Title.setTextSize(20*f_text_change);
                txt_SaveDescription.setTextSize(12*f_text_change);
                txt_BindingDescription.setTextSize(12*f_text_change);
	            btn_Back.setTextSize(12*f_text_change);	            
            }
        }else{
            if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){	//若為直版
	            txt_Title.setTextSize(20*f_text_change);
	            txt_SaveDescription.setTextSize(12*f_text_change);
	            btn_Back.setTextSize(12*f_text_change);	            
            }else{
                txt_Title.setTextSize(20*f_text_change);
                txt_SaveDescription.setTextSize(12*f_text_change);
                txt_BindingDescription.setTextSize(12*f_text_change);
	            btn_Back.setTextSize(12*f_text_change);	            
            }
        }
    }

	/**
	 * Dialog事件監聽
	 */
	private class BindClickListener implements View.OnClickListener{
		/**
		 * 按下物件事件
		 */
		@Override
		public void onClick(View v) {
	        // Compares against the ids resolved in initDialog. Back cancels the dialog and then
	        // calls ISGame.finishSDK. A click from any other view takes the binding path but
	        // matches neither button, so nothing happens.
	        int id = v.getId();
	        if(id == id_btn_Back){
	        	cancel();
	        	ISGame.finishSDK();
	        }else{
				// When CheckValue accepts the stored UID, the chosen flow starts directly;
				// otherwise that provider's logout is called first. Both paths record the same
				// type string under this TAG before starting.
				if(CheckValue.checkValue(Constants.ISGame_UID)){
					ISLog.i(TAG, "Start Binding");

					if(id == id_btn_FB){
						ISGame.setType(TAG, "fb_binding");
						startFBFlow();
					}else if(id == id_btn_Google){
						ISGame.setType(TAG, "google_binding");
						// Google goes through the permission check instead of calling
						// startGoogleFlow directly.
						checkPermission();
					}
		        }else{
					if(id == id_btn_FB){
						ISGame.getInstance(Constants.SDKActivity).FB_Logout();

						ISLog.i(TAG, "Start FB Login");
						ISGame.setType(TAG, "fb_binding");
						startFBFlow();
					}else if(id == id_btn_Google){
						ISGame.getInstance(Constants.SDKActivity).GoogleP_Logout();

						ISLog.i(TAG, "Start Google Login");
						ISGame.setType(TAG, "google_binding");
						checkPermission();
					}
				}
			}
		}
    }

    /**
     * 顯示Dialog
     */
    public void showDialog() {
    	ISLog.i(TAG, "showDialog");
        // show() runs first so the window exists. Its attributes then take the pixel size computed
        // in initDialog, for example 1400x900 on a 2400x1080 landscape screen.
        show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        ISLog.i(TAG, "dpi = " + mMetrics.densityDpi);
        params.width = i_Dialog_Width;	//寬
        params.height = i_Dialog_Height;	//高
        ISLog.i(TAG, "Dialog Width = " + params.width + " Dialog Height = " + params.height);
        getWindow().setAttributes(params);
        
        // The layout this instance inflated. A view can only have one parent, so that layout must
        // not already be attached to another dialog.
        setContentView(lay_MainDialog);
        // With cancelling disabled, the back key and outside touches do not close the dialog, so
        // the three buttons are the only way out.
        setCancelable(false);
    }
    
    /**
     * 檢查取得Google授權
     */
    public void checkPermission(){
    	ISLog.i(TAG, "check Permission");
    	// Runtime permissions exist only from API 23 (M). Below that, or when GET_ACCOUNTS is
    	// already granted, the Google flow starts at once.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
		&& ContextCompat.checkSelfPermission(Constants.SDKActivity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED){
    		getPermission();
		}else{
    		ISLog.i(TAG, "Start Google Init");
    		startGoogleFlow();
    	}
    }
    
    /**
     * 取得Google授權
     */
   	public void getPermission(){
    	ISLog.i(TAG, "getPermission");
    	// Repeats the same check so this method also works when called on its own.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
		&& ContextCompat.checkSelfPermission(Constants.SDKActivity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED){
			// The request is asynchronous. Its result, tagged with request code GET_ACCOUNTS (1),
			// goes to Constants.SDKActivity's permission callback; nothing in this class continues
			// the Google flow after a grant.
			ActivityCompat.requestPermissions(Constants.SDKActivity, new String[] { Manifest.permission.GET_ACCOUNTS }, GET_ACCOUNTS);
		}else{
    		ISLog.i(TAG, "Start Google Init");
    		startGoogleFlow();
    	}
   	}

    /**
     * 開始FB綁定流程
     */
	private void startFBFlow(){
		ISLog.i(TAG, "startFBFlow");
		// Dismisses the dialog held in Constants.mDialogBinding, then starts an activity named by
		// a string. Renaming BindingMethodFB therefore means changing this literal.
		Constants.mDialogBinding.dismiss();
    	mIntent.setClassName(Constants.SDKActivity, "com.zallavio.ISGameSDK.BindingMethodFB");
        Constants.SDKActivity.startActivity(mIntent);
	}

    /**
     * 開始Google綁定流程
     */
	public void startGoogleFlow(){
		ISLog.i(TAG, "startGoogleFlow");
		// Same hand-off as startFBFlow; the BindingMethodGoogle class name is also resolved only
		// at runtime.
		Constants.mDialogBinding.dismiss();
    	mIntent.setClassName(Constants.SDKActivity, "com.zallavio.ISGameSDK.BindingMethodGoogle"); 
        Constants.SDKActivity.startActivity(mIntent);
	}
	
    /**
     * 取消並關閉Dialog
     */
    @Override
    public void cancel(){
		// super.cancel also notifies any cancel listener set on the dialog, and it routes through
		// the overridden dismiss below.
		super.cancel();
		ISLog.i(TAG, "cancel");
		dismiss();
    }
    
    /**
     * 關閉Dialog
     */
    @Override
    public void dismiss(){
		// Overridden only to log. The binding hand-offs close the dialog through here, and cancel
		// does as well.
		super.dismiss();
		ISLog.i(TAG, "dismiss");
    }
}
