/*
 * Shows a maintenance notice dialog over the SDK activity, with a message and a button that opens
 * the platform notices page. The dialog is sized from the screen metrics against a 1920x1080
 * design, scaled uniformly by the smaller axis ratio. create stores the page URL in a static field
 * and builds the dialog; the constructor computes all sizes, inflates the layout for the
 * orientation, scales margins and text, and wires the button. showDialog must then be called: it
 * shows the window, applies the computed pixel size and sets the content view. Dismissing the
 * dialog finishes the SDK.
 */
package com.zallavio.ISGameSDK;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 *  Maintain Dialog
 */
class DialogMaintain extends Dialog{
    private static final String TAG = "DialogMaintain";
    /**
     * Dialog window size in pixels, computed in initDialog and applied to the window only in
     * showDialog.
     */
    private int i_Dialog_Width = 1;
    private int i_Dialog_Height = 1;
    /**
     * Screen width and height after swapping so they match the orientation the game uses, not the
     * current rotation.
     */
    private int i_Width;
    private int i_Height;
    private float f_WidthMultiple = 1f;
    private float f_HeightMultiple = 1f;
    /**
     * Uniform scale for every design-pixel value: the smaller of the two axis ratios, so the
     * dialog fits both ways.
     */
    private float f_Item_Multiple;
    private int id_lay_MainDialog;
    private int id_lay_Title;
    private int id_lay_Content;
    private int id_lay_Btn;
    private int id_btn_Notices;
    private int id_txt_Title;
    private int id_txt_Maintain_Description;
    private LinearLayout lay_MainDialog;
    private LinearLayout lay_Title;
    private LinearLayout lay_Content;
    private LinearLayout lay_Btn;
    private Button btn_game_notices;
    private TextView tv_context;
    private TextView tv_title;
    /**
     * Static, so each create call overwrites it and the click listener of any open dialog reads
     * the latest URL.
     */
    private static String mUrl;
    private DisplayMetrics mMetrics;

    private DialogMaintain (String msg){
	// Constants.SDKActivity must be set before this runs, since it is both the dialog context and
	// the source of the screen metrics.
	super(Constants.SDKActivity);
	ISLog.i(TAG, "DialogMaintain");
	initDialog(msg);
    }
    /**
     * The only way to build the dialog, because the constructor is private.
     */
    public static DialogMaintain create(String msg,String url){
	ISLog.i(TAG, "create");
	mUrl = url;
	return new DialogMaintain(msg);
    }
    /**
     * init Dialog
     */
    private void initDialog(String msg){
	ISLog.i(TAG, "initDialog");
        // get Screen Size
        mMetrics = new DisplayMetrics();
        // Gives the current display size in pixels, which the swaps below normalise.
        Constants.SDKActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        i_Width = mMetrics.widthPixels;
        i_Height = mMetrics.heightPixels;
        // to regulate length
        if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        {
            // In sensor landscape (the orientation requested below), width is made the long side.
            // Otherwise it is the short side, whatever the current rotation.
            if(i_Width < i_Height){
            	ISLog.i(TAG, "Change Width and Height");
            	int s = i_Width; 
            	i_Width = i_Height;
            	i_Height = s;
            }
        }    
        else
        {
            if(i_Height < i_Width){
            	ISLog.i(TAG, "Change Width and Height");
            	int s = i_Width; 
            	i_Width = i_Height;
            	i_Height = s;
            }
        }
        // to regulat Dialog Size
        if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            // Landscape design is 1920x1080; for example a 2400x1080 screen gives ratios 1.25 and
            // 1.0.
            f_WidthMultiple = (float)i_Width / 1920;
            f_HeightMultiple =(float)i_Height / 1080;
            // Taking the smaller ratio keeps the dialog inside the screen; with 2400x1080 the 1.0
            // height ratio wins.
            if(f_WidthMultiple <= f_HeightMultiple){
        	f_Item_Multiple = f_WidthMultiple;
            }else{
        	f_Item_Multiple = f_HeightMultiple;
            }
            // The dialog is 1400x900 design pixels, so the 2400x1080 example gives 1400x900 real
            // pixels.
            i_Dialog_Width = (int)(1400 * f_Item_Multiple) ;
            i_Dialog_Height = (int)(900 * f_Item_Multiple) ;
        }else{
            // Taken for every orientation other than sensor landscape, with a 1080x1920 design and
            // a 900x1400 dialog.
            f_WidthMultiple = (float)i_Width / 1080;
            f_HeightMultiple =(float)i_Height / 1920;
            if(f_WidthMultiple <= f_HeightMultiple){
        	f_Item_Multiple = f_WidthMultiple;
            }else{
        	f_Item_Multiple = f_HeightMultiple;
            }
            i_Dialog_Width = (int)(900 * f_Item_Multiple) ;
            i_Dialog_Height = (int)(1400 * f_Item_Multiple) ;
        }
        ISLog.i(TAG, "f_Item_Multiple = "+f_Item_Multiple);
        ISLog.i(TAG, "Width = "+i_Width+" Height = "+i_Height);
        ISLog.i(TAG, "f_WidthMultiple = "+f_WidthMultiple+" f_HeightMultiple = "+f_HeightMultiple);
        ISLog.i(TAG, "Dialog Width = "+i_Dialog_Width+" Dialog Height  = "+i_Dialog_Height);
        float text_change = f_Item_Multiple;
        ISLog.i(TAG, "手機螢幕縮小倍率為 "+mMetrics.scaledDensity);
    	// Rounded up so the divisor is a whole density step.
    	float f_Metrics =(float)Math.ceil(mMetrics.scaledDensity);
    	// setTextSize takes sp, which Android multiplies by scaledDensity; for example scale 1.0
    	// and scaledDensity 2.625 give ceil 3, text_change 1.0, so 12 sp renders as 36 px,
    	// tracking 12 design sizes times the scale.
    	text_change = 3*text_change/f_Metrics;
        ISLog.i(TAG, "text_change = "+text_change);
        // Load The Layout
        if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
            // Locks the activity to the same orientation the sizes above assumed.
            Constants.SDKActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            this.id_lay_MainDialog = Constants.SDKActivity.getResources().getIdentifier("dialog_maintain",
    						"layout",
    						Constants.SDKActivity.getPackageName());
        }
        else if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            Constants.SDKActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            this.id_lay_MainDialog = Constants.SDKActivity.getResources().getIdentifier("dialog_maintain_landscape", 
    					"layout", 
    					Constants.SDKActivity.getPackageName());
        }else{
            ISLog.i(TAG, "Orientation Not Sensor");
            // Neither sensor orientation is set, so both layout names are passed to the helper to
            // pick one.
            this.id_lay_MainDialog = ResourceIDHelper.getInstance(Constants.SDKActivity).getLayout("dialog_maintain_landscape","dialog_maintain");
        }
        // get Resource ID
        this.id_txt_Title = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Text_Title");
    	this.id_txt_Maintain_Description = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Text_Maintain_Description");
    	this.id_btn_Notices = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Btn_Notices");
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so the root's own size does not matter; the window size set in
        // showDialog bounds it.
        this.lay_MainDialog = (LinearLayout) inflater.inflate(id_lay_MainDialog, null);
    	this.id_lay_Title = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Layout_Title");
    	this.id_lay_Content = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Layout_Content");
    	this.id_lay_Btn = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Layout_Btn");
    	// Both layouts must contain all these ids, as each view found here is used without a null
    	// check.
    	lay_Title = (LinearLayout)lay_MainDialog.findViewById(id_lay_Title);
    	lay_Content = (LinearLayout)lay_MainDialog.findViewById(id_lay_Content);
    	lay_Btn = (LinearLayout)lay_MainDialog.findViewById(id_lay_Btn);
    	btn_game_notices = (Button)lay_MainDialog.findViewById(id_btn_Notices);
    	tv_context = (TextView)lay_MainDialog.findViewById(id_txt_Maintain_Description);
        tv_title = (TextView)lay_MainDialog.findViewById(id_txt_Title);
        // Change the layout magin
        LinearLayout.LayoutParams par_Title = (LinearLayout.LayoutParams) lay_Title.getLayoutParams();
        LinearLayout.LayoutParams par_Content = (LinearLayout.LayoutParams) lay_Content.getLayoutParams();
        LinearLayout.LayoutParams par_Btn = (LinearLayout.LayoutParams) lay_Btn.getLayoutParams();
        // The else branch serves landscape and non-sensor orientations; for example at scale 1.0
        // portrait puts the title 500 px down and landscape 320 px.
        if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
            //================= Layout_Title
            par_Title.topMargin = (int)(500 * this.f_Item_Multiple);
            par_Title.height = (int)(300 * this.f_Item_Multiple); 
            //================= Layout_Content
            par_Content.topMargin = (int)(100 * this.f_Item_Multiple);
            //================= Layout_Btn
            par_Btn.topMargin = (int)(100 * this.f_Item_Multiple);
            //================= Button
            btn_game_notices.getLayoutParams().width = (int)(500 * this.f_Item_Multiple);
            btn_game_notices.getLayoutParams().height = (int) (80 * this.f_Item_Multiple);
        }
        else
        {
            //================= Layout_Title
            par_Title.topMargin = (int)(320 * this.f_Item_Multiple);
            par_Title.height = (int)(100 * this.f_Item_Multiple); 
            //================= Layout_Content
            par_Content.topMargin = (int)(50 * this.f_Item_Multiple);
            //================= Layout_Btn
            par_Btn.topMargin = (int)(50 * this.f_Item_Multiple);
            //================= Button
            btn_game_notices.getLayoutParams().width = (int)(500 * this.f_Item_Multiple);
            btn_game_notices.getLayoutParams().height = (int) (80 * this.f_Item_Multiple);
        }
        lay_Title.setLayoutParams(par_Title);
        lay_Content.setLayoutParams(par_Content);
        lay_Btn.setLayoutParams(par_Btn);
        
        // Must come before any content is added, which happens later in showDialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An empty message keeps the description text defined in the layout.
        if(!"".equals(msg))
        {
            tv_context.setText(msg);
        } 
        // Every branch currently sets the same size, 12 times text_change, on all three views.
        if("en".equals(Constants.ISGame_Locale))
       	{
       	    if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
       		tv_context.setTextSize(12*text_change);
       		btn_game_notices.setTextSize(12*text_change);
       		tv_title.setTextSize(12*text_change);
       	    }else{
       		tv_context.setTextSize(12*text_change);
       		btn_game_notices.setTextSize(12*text_change);
       		tv_title.setTextSize(12*text_change);
       	    }
        }else{
            if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
        	tv_context.setTextSize(12*text_change);
        	btn_game_notices.setTextSize(12*text_change);
        	tv_title.setTextSize(12*text_change);
            }else{
        	tv_context.setTextSize(12*text_change);
        	btn_game_notices.setTextSize(12*text_change);
        	tv_title.setTextSize(12*text_change);
            }
        }
        btn_game_notices.setOnClickListener(new mOnClickListener());
    }
    /**
     * for Show Dialog
     */
    public void showDialog() { 
    	ISLog.i(TAG, "Activity = "+Constants.SDKActivity+" Info =");
        // show() creates the window first; the size written to its attributes after this is what
        // the dialog finally uses.
        this.show();
        //設定Dialog 長寬比例
        WindowManager.LayoutParams params = getWindow().getAttributes();
         ISLog.i(TAG, "dpi = "+mMetrics.densityDpi);
        // Pixel values from initDialog replace the window's default wrap size.
        params.width = this.i_Dialog_Width;
        params.height = this.i_Dialog_Height; 
        ISLog.i(TAG, "Dialog Width = "+params.width+" Dialog Height = "+params.height);
        getWindow().setAttributes(params);
        setContentView(lay_MainDialog);
    }
    /**
     * for Exit
     */
    @Override 
    public void onStop() { 
    	ISLog.i(TAG, "onStop");
	// The framework calls onStop while a dismissal is under way, and dismiss() finishes the SDK.
	super.onStop();
    }
    /**
     * for Dismiss Dialog
     */
    @Override
    public void dismiss() {
	// The window is closed before the SDK is finished.
	super.dismiss();
	ISLog.i(TAG, "dismiss");
        // This runs on every dismissal, including cancel.
        ISGame.finishSDK();
    }
    /**
     * Dialog Button Click
     *
     */
    private class mOnClickListener implements android.view.View.OnClickListener {
       	/**
     	 * Button Click on method
     	 */
        @Override
        public void onClick(View v) {
    	    // Only the notices button has this listener, but the id is still checked.
    	    int id =v.getId();
            //  ====連接平台 遊戲公告====
            if(id == id_btn_Notices){
              ISLog.i(TAG, "====開啟iSGame平台 公告頁====");
              // Uses the URL from the most recent create call.
              ISGame.getInstance(Constants.SDKActivity).openNewsPage(DialogMaintain.mUrl);
            }
        }
    } 
}
