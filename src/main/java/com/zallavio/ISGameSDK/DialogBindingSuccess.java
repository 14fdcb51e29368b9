/*
 * Builds and shows a dialog that reports a successful account binding and displays the user name.
 * The dialog is scaled from a 1920x1080 design reference (1080x1920 in portrait) to the real
 * screen. The constructor does all the setup through initDialog: it reads the display metrics,
 * picks a layout by orientation, and sets margins, sizes and text sizes. Callers must use create()
 * and then showDialog(). Pressing the back button cancels the dialog, which finishes the SDK, and
 * then reports the stored user name and info to the binding callback.
 */
package com.zallavio.ISGameSDK;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tied to shared static state in Constants: the SDK activity, orientation, locale and callback
 * must all be set before create() is called.
 */
class DialogBindingSuccess extends Dialog {
	private static final String TAG = "DialogBindingSuccess";
	/**
	 * The layout this instance inflated, which showDialog() shows.
	 */
	protected LinearLayout lay_MainDialog;
	/**
	 * Resource ids are resolved by name at runtime through ResourceIDHelper rather than taken from
	 * generated R constants.
	 */
	private int id_lay_MainDialog, id_btn_Back, id_txt_Username, id_txt_UsernameTitle ,id_txt_Title, id_txt_Info,id_txt_Congratulations, id_lay_Title, id_lay_Picture, id_lay_Content,id_lay_Username, id_lay_Congratulations;
	private LinearLayout lay_Username,lay_Content,lay_Title,lay_Picture,lay_Congratulations;
	private int i_Width, i_Height;
	/**
	 * Dialog window size in pixels; it stays 1x1 until initDialog computes it, and showDialog
	 * applies it.
	 */
	private int i_Dialog_Width =1 , i_Dialog_Height=1;
	private float f_WidthMultiple=1 ;
	private float f_HeightMultiple=1;
	/**
	 * The smaller of the two screen-to-design ratios, so that design sizes fit on both axes; it
	 * scales every margin, size and text size.
	 */
	private float f_Item_Multiple;
	protected DisplayMetrics mMetrics; 
	/**
	 * Static, so the last value written by any instance is shared by all instances; here it is
	 * only assigned and logged.
	 */
	private static Boolean b_Binding =false;
	private String UserName;
	private String Info;
	
	/**
	 * Private, so create() is the only way to build the dialog; all layout work happens here,
	 * before onCreate runs during show().
	 */
	private DialogBindingSuccess(Activity MainActivity,Boolean bindingSuccess,String Username,String Info) {
		super(MainActivity);
		ISLog.i(TAG, "DialogBindingSuccess");
		initDialog(bindingSuccess,Username,Info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ISLog.i(TAG, "onCreate");
		ISLog.i(TAG, "Type = "+ Constants.Type );
		ISLog.i(TAG, "LoginStatus = "+ Constants.LoginStatus);

	}
	
	public static DialogBindingSuccess create(Activity MainActivity,Boolean bindingSuccess,String Username,String Info) {
		ISLog.i(TAG, "create");
		return new DialogBindingSuccess(MainActivity,bindingSuccess,Username,Info);
	}
	
	private void initDialog(Boolean bindingSuccess,String Username,String Info) {
		ISLog.i(TAG, "initDialog");
		
		// The locale call is made before the layout is looked up and inflated.
		Zone mZone =new Zone(Constants.SDKActivity);
		mZone.setLocale(Constants.ISGame_Locale);
		mMetrics = new DisplayMetrics();
		// The metrics come from Constants.SDKActivity, not from the activity passed to the
		// constructor, which is only the dialog's context.
		Constants.SDKActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		i_Width = mMetrics.widthPixels;
		i_Height = mMetrics.heightPixels;

		// The display may still report the other orientation before the rotation is requested,
		// so the sides are swapped: in landscape the width is the longer side, otherwise the
		// shorter one.
		if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
			if(i_Width < i_Height){
				ISLog.i(TAG, "Change Width and Height");
				int s = i_Width;
				i_Width = i_Height;
				i_Height = s;
			}
		}
		else{
			if(i_Height < i_Width){
				ISLog.i(TAG, "Change Width and Height");
				int s = i_Width;
				i_Width = i_Height;
				i_Height = s;
			}
		}

		if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
			f_WidthMultiple= (float)i_Width/1920f; //計算各種螢幕和設計比較的倍率
			f_HeightMultiple= (float)i_Height/1080f; //計算各種螢幕和設計比較的倍率
			// Example: a 2340x1080 landscape screen gives ratios 1.21875 and 1.0, so the
			// multiplier is 1.0 and the dialog is 1400x900 pixels.
			if(f_WidthMultiple <= f_HeightMultiple)
			{
				f_Item_Multiple = f_WidthMultiple;
			}
			else
			{
				f_Item_Multiple =f_HeightMultiple;
			}
			i_Dialog_Width   = (int)(1400* f_Item_Multiple);
			i_Dialog_Height  = (int)(900  * f_Item_Multiple);
		}
		else{
			// The non-sensor orientations also end up here, so they are measured against the
			// portrait reference.
			f_WidthMultiple= (float)i_Width/1080f; //計算各種螢幕和設計比較的倍率
			f_HeightMultiple= (float)i_Height/1920f; //計算各種螢幕和設計比較的倍率
			if(f_WidthMultiple <= f_HeightMultiple)
			{
				f_Item_Multiple =  f_WidthMultiple;
			}
			else
			{
				f_Item_Multiple = f_HeightMultiple;
			}
			// Example: a 1080x2340 portrait screen gives ratios 1.0 and 1.21875, so the dialog is
			// 900x1400 pixels.
			i_Dialog_Width  = (int)(900 * f_Item_Multiple);
			i_Dialog_Height = (int)(1400 * f_Item_Multiple);
		}


		ISLog.i(TAG, "f_Item_Multiple = "+ f_Item_Multiple);
		ISLog.i(TAG, "Width = "+ i_Width  + " Height = " + i_Height);
		ISLog.i(TAG, "f_WidthMultiple = "+ f_WidthMultiple  + " f_HeightMultiple = " + f_HeightMultiple);
		ISLog.i(TAG, "Dialog Width = "+ i_Dialog_Width + " Dialog Height  = "+ i_Dialog_Height);
		float text_change = f_Item_Multiple;
		ISLog.i(TAG,"手機螢幕縮小倍率為 " + mMetrics.scaledDensity);
		// Rounds the density up to a whole number, e.g. 2.625 becomes 3. With a multiplier of 1.0,
		// text_change is then 3*1.0/3 = 1.0, so a base size of 12 gives 12sp.
		float f_Metrics = (float) Math.ceil(mMetrics.scaledDensity); 
		text_change= 3*f_Item_Multiple/f_Metrics;
		ISLog.i(TAG, "text_change = " +text_change);

		// Only the two sensor orientations request a rotation and name their layout directly; any
		// other value lets ResourceIDHelper choose between the landscape and portrait layout
		// names.
		if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
			ISLog.i(TAG, "Orientation Portrait");
			Constants.SDKActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			id_lay_MainDialog = Constants.SDKActivity.getResources().getIdentifier("dialog_binding_guest_success", "layout", Constants.SDKActivity.getPackageName());
		}
		else if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
			ISLog.i(TAG, "Orientation Landscape");
			Constants.SDKActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			id_lay_MainDialog = Constants.SDKActivity.getResources().getIdentifier("dialog_binding_guest_success_landscape", "layout", Constants.SDKActivity.getPackageName());
		}
		else{
			ISLog.i(TAG, "Orientation Not Sensor");
			id_lay_MainDialog = ResourceIDHelper.getInstance(Constants.SDKActivity).getLayout("dialog_binding_guest_success_landscape","dialog_binding_guest_success");
		}
		LayoutInflater inflater = getLayoutInflater();
		// The layout is inflated without a parent. The later findViewById calls need it to hold
		// views with every looked-up id, or they return null and the following casts and calls
		// throw.
		lay_MainDialog = (LinearLayout) inflater.inflate(id_lay_MainDialog , null);

		id_btn_Back = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Btn_Back") ;
		id_txt_Username = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Text_Username") ;
		id_txt_Title = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Text_Title") ;
		id_txt_UsernameTitle = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Text_Username_Title") ;
		id_txt_Congratulations = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Text_Congratulations") ;
		id_txt_Info = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Text_Info") ;

		id_lay_Title = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Layout_Title");
		id_lay_Picture = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Layout_Picture");
		id_lay_Content = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Layout_Main");
		id_lay_Username = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Layout_Username");
		id_lay_Congratulations = ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Layout_Congratulations");

		
		Button btn_Back = (Button)lay_MainDialog.findViewById(id_btn_Back);
		TextView txt_Username = (TextView)lay_MainDialog.findViewById(id_txt_Username);
		TextView txt_Title= (TextView)lay_MainDialog.findViewById(id_txt_Title);
		TextView txt_Info= (TextView)lay_MainDialog.findViewById(id_txt_Info);
		TextView txt_UsernameTitle= (TextView)lay_MainDialog.findViewById(id_txt_UsernameTitle);
		TextView txt_Congratulations= (TextView)lay_MainDialog.findViewById(id_txt_Congratulations);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去除標題,必須寫在setContentView之前
		
		lay_Title = (LinearLayout) lay_MainDialog.findViewById(id_lay_Title);
		lay_Picture = (LinearLayout) lay_MainDialog.findViewById(id_lay_Picture);
		lay_Content = (LinearLayout) lay_MainDialog.findViewById(id_lay_Content);
		lay_Username = (LinearLayout) lay_MainDialog.findViewById(id_lay_Username);
		lay_Congratulations = (LinearLayout) lay_MainDialog.findViewById(id_lay_Congratulations);

	    // These casts assume each of these views sits directly inside a LinearLayout; any other
	    // parent type makes the cast throw ClassCastException.
	    LinearLayout.LayoutParams par_Title = (LinearLayout.LayoutParams) lay_Title.getLayoutParams();
	    LinearLayout.LayoutParams par_Picture = (LinearLayout.LayoutParams) lay_Picture.getLayoutParams();
	    LinearLayout.LayoutParams par_Main = (LinearLayout.LayoutParams) lay_Content.getLayoutParams();

	    LinearLayout.LayoutParams par_Username = (LinearLayout.LayoutParams) lay_Username.getLayoutParams();
	    LinearLayout.LayoutParams par_Congratulations = (LinearLayout.LayoutParams) lay_Congratulations.getLayoutParams();

	    
	    // Only portrait takes the first branch, so non-sensor orientations get the landscape
	    // margins, even if the helper picked the portrait layout.
	    if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
			par_Title.topMargin  = (int) (200 *f_Item_Multiple);
			par_Title.leftMargin  = (int) (60 *f_Item_Multiple);
		    par_Title.height  = (int) (120 *f_Item_Multiple);
		    
		    par_Picture.height = (int) (80 *f_Item_Multiple);
		    par_Picture.width = (int) (80 *f_Item_Multiple);
		    par_Picture.rightMargin = (int) (10 *f_Item_Multiple);
		    
		    par_Main.topMargin  = (int) (100 *f_Item_Multiple);
		    par_Main.height  = (int) (80 *f_Item_Multiple);
		    
		    par_Username.topMargin  = (int) (50 *f_Item_Multiple);
		    par_Username.height  = (int) (200 *f_Item_Multiple);
		    par_Username.bottomMargin  = (int) (100 *f_Item_Multiple);
		    
		    par_Congratulations.bottomMargin  = (int) (40 *f_Item_Multiple);
	    }
	    else{

			par_Title.topMargin  = (int) (80 *f_Item_Multiple);
			par_Title.leftMargin  = (int) (800 *f_Item_Multiple);
		    par_Title.height  = (int) (100 *f_Item_Multiple);
		    
		    par_Picture.height = (int) (80 *f_Item_Multiple);
		    par_Picture.width = (int) (80 *f_Item_Multiple);
		    par_Picture.rightMargin = (int) (10 *f_Item_Multiple);
		    
		    par_Main.topMargin  = (int) (40 *f_Item_Multiple);
		    par_Main.height  = (int) (80 *f_Item_Multiple);
		    par_Main.bottomMargin  = (int) (40 *f_Item_Multiple);
		    
		    par_Username.topMargin  = (int) (60 *f_Item_Multiple);
		    par_Username.height  = (int) (120 *f_Item_Multiple);
		    par_Username.bottomMargin  = (int) (80 *f_Item_Multiple);
		    
		    par_Congratulations.bottomMargin  = (int) (20 *f_Item_Multiple);

			// The back button is resized only in this branch; in portrait it keeps the size
			// defined in the layout.
			btn_Back.getLayoutParams().width = (int)(500 *f_Item_Multiple);
			btn_Back.getLayoutParams().height = (int) (80 *f_Item_Multiple);
	    }
		// The fields UserName and Info are read when the click happens; they are assigned at the
		// end of initDialog, so they are set by then.
		btn_Back.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v) {
	    		ISLog.i(TAG, "onClick");
		    	// cancel() runs first and calls ISGame.finishSDK(), so the SDK is finished before
		    	// the callback fires. The callback always receives true, whatever bindingSuccess
		    	// was.
		    	cancel();
				Constants.cal_ISGameCallback.ISGame_BindingCallback(true,UserName,DialogBindingSuccess.this.Info);
	        }
	    });
	
	
		
		// English text gets a smaller info size (10 against 12) and a smaller title (20 against
		// 25). The title is sized only in the non-portrait branches.
		if("en".equals(Constants.ISGame_Locale)){
			if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
				btn_Back.setTextSize(12*text_change);
				txt_Username.setTextSize(12*text_change);
				txt_Info.setTextSize(10*text_change);
				txt_UsernameTitle.setTextSize(12*text_change);
				txt_Congratulations.setTextSize(12*text_change);

			}			
			else{	
				btn_Back.setTextSize(12*text_change);
				txt_Username.setTextSize(12*text_change);
				txt_Title.setTextSize(20*text_change);
				txt_Info.setTextSize(10*text_change);
				txt_UsernameTitle.setTextSize(12*text_change);
				txt_Congratulations.setTextSize(12*text_change);
		
			}
			
		}
		else{
			if (Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
				btn_Back.setTextSize(12*text_change);
				txt_Username.setTextSize(12*text_change);
				txt_Info.setTextSize(12*text_change);
				txt_UsernameTitle.setTextSize(12*text_change);
				txt_Congratulations.setTextSize(12*text_change);

			}	
			else{
				btn_Back.setTextSize(12*text_change);
				txt_Username.setTextSize(12*text_change);
				txt_Title.setTextSize(25*text_change);
				txt_Info.setTextSize(12*text_change);
				txt_UsernameTitle.setTextSize(12*text_change);
				txt_Congratulations.setTextSize(12*text_change);

			}		
			
		}
		
		// Username is shown as given; a null value reaches setText unchanged.
		txt_Username.setText(Username);
		b_Binding=bindingSuccess;
		UserName=Username;
		this.Info=Info;
		ISLog.i(TAG, "b_Binding =" + b_Binding);
	}
	
	public void showDialog(){
		
		ISLog.i(TAG, "showDialog");

		// show() comes first so the window exists and onCreate has run; only then can the pixel
		// size be written to its attributes and the content view be set.
		this.show();
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		ISLog.i(TAG, "dpi = "+ mMetrics.densityDpi);
		// These are raw pixel values from initDialog, e.g. 1400x900 on a 1080-pixel-high landscape
		// screen.
		params.width = i_Dialog_Width;
		params.height = i_Dialog_Height;
		ISLog.i(TAG, "Dialog Width = "+ params.width + " Dialog Height = " + params.height);
		this.getWindow().setAttributes(params);
		this.setContentView(lay_MainDialog);

	}

	@Override
	public void cancel() {
		// Every cancel, including the system back key on a cancelable dialog, finishes the SDK.
		// Only the back button also calls the binding callback.
		super.cancel();
		ISLog.i(TAG, "cancel");
		ISGame.finishSDK();
	}

	@Override
	public void dismiss() {
		// Dismissing directly only closes and logs; it neither finishes the SDK nor calls the
		// callback.
		super.dismiss();
		ISLog.i(TAG, "dismiss");
	}
}
