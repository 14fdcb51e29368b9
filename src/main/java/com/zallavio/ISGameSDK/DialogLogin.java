/*
 * Builds and shows the SDK's login dialog, which has FB, Google and fast (guest) login buttons, a
 * privacy-agreement box, and links to the terms and privacy pages. The static create factory runs
 * initDialog from the constructor. initDialog measures the screen of Constants.SDKActivity and
 * derives one scale factor against a 1920x1080 design. It then inflates the layout for the
 * orientation and sizes buttons, margins and text from that factor. showDialog must be called
 * afterwards to show the window, apply the computed pixel size and install the inflated layout.
 * Login clicks work only while the agreement flag is set; each records a login type through ISGame
 * and starts the matching binding activity, and Google login first passes a GET_ACCOUNTS
 * permission check.
 */
package com.zallavio.ISGameSDK;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

class DialogLogin extends AlertDialog {
    /**
     * Static, so it is shared by every instance; each new DialogLogin inflates a fresh tree and
     * overwrites it, and showDialog installs whichever tree the latest construction left here.
     */
    private static LinearLayout lay_MainDialog;

    /**
     * Screen size in pixels, swapped by initDialog so that width is the long side in
     * sensor-landscape mode and the short side otherwise.
     */
    private int i_Width;
    private int i_Height;
    /**
     * Target window size in pixels; it stays 1 until initDialog multiplies the design size by
     * f_Item_Multiple.
     */
    private int i_Dialog_Width=1;
    private int i_Dialog_Height=1;
    private float f_WidthMultiple =1, f_HeightMultiple =1;

    private static final String TAG = "DialogLogin";
    private static final int GET_ACCOUNTS = 1;
    /**
     * Also static; initDialog fills it and showDialog reads it again only to log the density.
     */
    private static DisplayMetrics mMetrics;
    private LinearLayout lay_Title,lay_Content,lay_FB,lay_Fast,lay_Privacy;
    private TextView txt_privacy,txt_description,txt_fast;
    private ImageButton btn_fb_login, btn_google_login, btn_fast_login,btn_box_privacy;
    private TextView btn_terms, btn_privacy;
    private Intent mIntent;
    /**
     * Agreement state. It starts true, so login works until the user unticks the box, and only
     * do_boxClicked changes it.
     */
    private boolean isBoxChecked=true;

    /**
     * Resource ids resolved by name at runtime; the two click listeners compare the clicked view's
     * id against these.
     */
    private int id_btn_FB,id_btn_Google,id_btn_Fast,id_box_Privacy,id_picture_Agree,id_picture_UnAgree,
            id_btn_Privacy,id_btn_Term,id_txt_Privacy;
    private int id_lay_Title, id_lay_Content, id_lay_FB, id_lay_Fast,id_lay_Privacy,id_lay_MainDialog;
    private int id_lay_Description,id_lay_FastDescription;

    /**
     * The smaller of the two axis ratios, so every scaled size fits both screen dimensions.
     */
    private float f_Item_Multiple;

    /**
     * Constructor
     * @param activity
     */
    private DialogLogin(Activity activity) {
        super(activity);
        ISLog.i(TAG, "DialogLogin");
        // All view construction happens here, before onCreate. Constants.SDKActivity must already
        // be set, because initDialog reads metrics and resources from it rather than from the
        // activity argument.
        initDialog();
    }

    /**
     * This method will be invoked when the dialog is first created
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only logs state; the content view is installed later by showDialog, not here.
        super.onCreate(savedInstanceState);
        ISLog.i(TAG,"onCreate");
        ISLog.i(TAG, "Type = "+ Constants.Type);
        ISLog.i(TAG, "LoginStatus = "+ Constants.LoginStatus);
    }

    /*=====================================Init Dialog=============================================*/

    /**
     * Create the Login Dialog
     * @param activity
     * @return
     */
    public static DialogLogin create(Activity activity) {
        ISLog.i(TAG,"create");
        // The constructor is private, so this is the only way to obtain an instance.
        return new DialogLogin(activity);
    }


    /**
     * Init Login Dialog
     */
    @SuppressWarnings("deprecation")
    private void initDialog(){
        ISLog.i(TAG,"initDialog");

        mMetrics= new DisplayMetrics();
        // These metrics come from the default display and can reflect the current rotation, which
        // is why the swap below is needed.
        Constants.SDKActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        i_Width = mMetrics.widthPixels;
        i_Height = mMetrics.heightPixels;

        // Normalises the measured size to the configured orientation: in sensor-landscape the
        // width must be the larger side, otherwise the height must be. For example, a landscape
        // game measured as 1080x2340 becomes 2340x1080.
        if(Constants.ISGame_Orientation==ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            if (i_Width<i_Height){
                ISLog.i(TAG,"Change Width and Height");
                int s=i_Width;
                i_Width=i_Height;
                i_Height=s;
            }
        }else{
            if (i_Height<i_Width){
                ISLog.i(TAG,"Change Width and Height");
                int s=i_Width;
                i_Width=i_Height;
                i_Height=s;
            }
        }

        // Ratios against a 1920x1080 landscape design. For 2340x1080 the width ratio is 1.21875
        // and the height ratio is 1.0, so f_Item_Multiple is 1.0 and the dialog is 1400x900 px.
        if(Constants.ISGame_Orientation==ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            /**橫向裝置**/
            f_WidthMultiple =(float)i_Width/1920.0F;
            f_HeightMultiple =(float)i_Height/1080.0F;
            if (f_WidthMultiple<=f_HeightMultiple){
                f_Item_Multiple =f_WidthMultiple;
            }else{
                f_Item_Multiple =f_HeightMultiple;
            }
            // The int casts drop fractions: a 1440x810 screen gives a 0.75 factor and a 1050x675
            // dialog.
            i_Dialog_Width=(int)(1400.0F* f_Item_Multiple);
            i_Dialog_Height=(int)(900.0F* f_Item_Multiple);

        }else{
            /**直向裝置**/
            f_WidthMultiple =(float)i_Width/1080.0F;
            f_HeightMultiple =(float)i_Height/1920.0F;

            // Every orientation other than sensor-landscape uses the 1080x1920 portrait design: a
            // 1080x2340 screen gives ratios 1.0 and 1.21875, so the dialog is 900x1400 px.
            if (f_WidthMultiple<=f_HeightMultiple){
                f_Item_Multiple =f_WidthMultiple;
            }else{
                f_Item_Multiple =f_HeightMultiple;
            }
            i_Dialog_Width=(int)(900.0F* f_Item_Multiple);
            i_Dialog_Height=(int)(1400.0F* f_Item_Multiple);
        }

        ISLog.i(TAG, "f_Item_Multiple = "+ f_Item_Multiple);
        ISLog.i(TAG,"Width = "+i_Width+" Height = "+i_Height);
        ISLog.i(TAG, "f_WidthMultiple = "+ f_WidthMultiple +" f_HeightMultiple = "+f_HeightMultiple);
        ISLog.i(TAG, "Dialog Width = " + i_Dialog_Width + " Dialog Height  = " + i_Dialog_Height);

        /**Text scale**/
        float text_change = f_Item_Multiple;
        ISLog.i(TAG, "手機螢幕縮小倍率為 " + mMetrics.scaledDensity);
        // text_change = 3 * factor / ceil(scaledDensity). With a factor of 1.0 and scaledDensity
        // 2.75, the ceiling is 3 and text_change is 1.0, giving 10 and 12 sp. With scaledDensity
        // 2.0 it is 1.5, giving 15 and 18 sp. setTextSize(float) takes sp, which the system scales
        // by scaledDensity again.
        float f_Metrics = (float) Math.ceil(mMetrics.scaledDensity);
        text_change = 3 * text_change / f_Metrics;
        ISLog.i(TAG, "text_change = " + text_change);

        /**Init Resource ID**/
        if(Constants.ISGame_Orientation==ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
            // Each sensor orientation also locks the host activity to that orientation, then picks
            // its layout by name with getIdentifier, which returns 0 when the name is absent.
            Constants.SDKActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            id_lay_MainDialog = Constants.SDKActivity.getResources().getIdentifier("dialog_login", "layout",
                    Constants.SDKActivity.getPackageName());
        }else if(Constants.ISGame_Orientation==ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            Constants.SDKActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            id_lay_MainDialog = Constants.SDKActivity.getResources().getIdentifier("dialog_login_landscape", "layout",
                    Constants.SDKActivity.getPackageName());
        }else{
            // For any other orientation value, ResourceIDHelper.getLayout chooses between the two
            // layout names, and the activity's requested orientation is left unchanged.
            ISLog.i(TAG,"Orientation Not Sensor");
            id_lay_MainDialog=ResourceIDHelper.getInstance(Constants.SDKActivity).getLayout("dialog_login_landscape","dialog_login");
        }
        // Ids are looked up by name, so the layout files must define views with exactly these
        // names.
        id_btn_FB=ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Btn_FB");
        id_btn_Google=ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Btn_Google");
        id_btn_Fast=ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Btn_Fast");
        id_btn_Term =ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Btn_Terms");
        id_btn_Privacy =ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Btn_Privacy");
        id_box_Privacy=ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Box_Privacy");
        // These drawables are swapped onto the agreement box when it is toggled.
        id_picture_Agree=ResourceIDHelper.getInstance(Constants.SDKActivity).getResidByDrawable("agree");
        id_picture_UnAgree=ResourceIDHelper.getInstance(Constants.SDKActivity).getResidByDrawable("box");
        id_txt_Privacy=ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Text_Privacy");

        id_lay_Title=ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Layout_Title");
        id_lay_Content=ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Layout_Content");
        id_lay_Privacy=ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Layout_Privacy");
        id_lay_FB=ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Layout_FB");
        id_lay_Fast=ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Layout_Fast");
        id_lay_Description=ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Text_Description");
        id_lay_FastDescription=ResourceIDHelper.getInstance(Constants.SDKActivity).getResidById("Text_FastDescription");

        /**init layout id**/
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so the root's own XML layout params are not applied; the window
        // size set in showDialog governs its size instead.
        lay_MainDialog = (LinearLayout)inflater.inflate(id_lay_MainDialog, null);
        // findViewById returns null for an id the layout lacks, and such a view then fails at the
        // first sizing call below.
        btn_fb_login = (ImageButton) lay_MainDialog.findViewById(id_btn_FB);
        btn_google_login = (ImageButton) lay_MainDialog.findViewById(id_btn_Google);
        btn_fast_login = (ImageButton) lay_MainDialog.findViewById(id_btn_Fast);
        btn_box_privacy=(ImageButton) lay_MainDialog.findViewById(id_box_Privacy);
        btn_privacy=(TextView) lay_MainDialog.findViewById(id_btn_Privacy);
        btn_terms=(TextView) lay_MainDialog.findViewById(id_btn_Term);
        txt_privacy=(TextView) lay_MainDialog.findViewById(id_txt_Privacy);

        lay_Title=(LinearLayout) lay_MainDialog.findViewById(id_lay_Title);
        lay_Content=(LinearLayout) lay_MainDialog.findViewById(id_lay_Content);
        lay_Privacy=(LinearLayout) lay_MainDialog.findViewById(id_lay_Privacy);
        lay_FB=(LinearLayout) lay_MainDialog.findViewById(id_lay_FB);
        lay_Fast=(LinearLayout) lay_MainDialog.findViewById(id_lay_Fast);
        txt_description=(TextView) lay_MainDialog.findViewById(id_lay_Description);
        txt_fast=(TextView) lay_MainDialog.findViewById(id_lay_FastDescription);

        /**設定按鈕大小**/
        btn_fb_login.getLayoutParams().height=(int)(240*f_Item_Multiple);
        btn_fb_login.getLayoutParams().width=(int)(240*f_Item_Multiple);

        // The FB group gets a 30-unit right margin and the fast group a 30-unit left margin.
        LinearLayout.LayoutParams params_fb=(LinearLayout.LayoutParams)lay_FB.getLayoutParams();
        params_fb.rightMargin=(int)(30* f_Item_Multiple);

        LinearLayout.LayoutParams params_fast=(LinearLayout.LayoutParams)lay_Fast.getLayoutParams();
        params_fast.leftMargin=(int)(30* f_Item_Multiple);

        btn_google_login.getLayoutParams().height=(int)(240*f_Item_Multiple);
        btn_google_login.getLayoutParams().width=(int)(240*f_Item_Multiple);

        btn_fast_login.getLayoutParams().height=(int)(240*f_Item_Multiple);
        btn_fast_login.getLayoutParams().width=(int)(240*f_Item_Multiple);

        // The agreement box is 60 units square, with a 10-unit gap to its right.
        btn_box_privacy.getLayoutParams().height =(int)(60* f_Item_Multiple);
        btn_box_privacy.getLayoutParams().width =(int)(60* f_Item_Multiple);

        LinearLayout.LayoutParams params_box=(LinearLayout.LayoutParams)btn_box_privacy.getLayoutParams();
        params_box.rightMargin=(int)(10* f_Item_Multiple);

        LinearLayout.LayoutParams params1=(LinearLayout.LayoutParams)lay_Title.getLayoutParams();
        LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams)lay_Content.getLayoutParams();
        LinearLayout.LayoutParams params3=(LinearLayout.LayoutParams)lay_Privacy.getLayoutParams();

        // Content always sits 80 units below the title. The title's top margin depends on
        // orientation, and only portrait moves the privacy row down by 100.
        params2.topMargin =(int)(80* f_Item_Multiple);

        if(Constants.ISGame_Orientation==ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
            params1.topMargin =(int)(400* f_Item_Multiple);
            params3.topMargin=(int) (100* f_Item_Multiple);
        }else{
            params1.topMargin =(int)(320* f_Item_Multiple);
        }
        // setLayoutParams also requests a new layout for these two views.
        lay_Title.setLayoutParams(params1);
        lay_Content.setLayoutParams(params2);

        // The terms link keeps 50 units of space to its right, and both links get a 4-unit bottom
        // margin.
        LinearLayout.LayoutParams params_terms=(LinearLayout.LayoutParams)btn_terms.getLayoutParams();
        params_terms.bottomMargin=(int)(4* f_Item_Multiple);
        params_terms.rightMargin=(int)(50* f_Item_Multiple);

        LinearLayout.LayoutParams params_privacy=(LinearLayout.LayoutParams)btn_privacy.getLayoutParams();
        params_privacy.bottomMargin=(int)(4* f_Item_Multiple);

        // The orientation branches set identical sizes, so only the locale matters: privacy text
        // is 10 for "en" and 12 otherwise. A null locale takes the non-English branch.
        if("en".equals(Constants.ISGame_Locale)){
            if(Constants.ISGame_Orientation==ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                btn_privacy.setTextSize(text_change * 10);
                btn_terms.setTextSize(text_change * 10);
                txt_privacy.setTextSize(text_change * 10);
                txt_description.setTextSize(text_change * 12);
                txt_fast.setTextSize(text_change * 10);
            }else{
                btn_privacy.setTextSize(text_change * 10);
                btn_terms.setTextSize(text_change * 10);
                txt_privacy.setTextSize(text_change * 10);
                txt_description.setTextSize(text_change * 12);
                txt_fast.setTextSize(text_change * 10);
            }
        }else{
            if(Constants.ISGame_Orientation==ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                btn_privacy.setTextSize(text_change * 10);
                btn_terms.setTextSize(text_change * 10);
                txt_privacy.setTextSize(text_change * 12);
                txt_description.setTextSize(text_change * 12);
                txt_fast.setTextSize(text_change * 10);
            }else{
                btn_privacy.setTextSize(text_change * 10);
                btn_terms.setTextSize(text_change * 10);
                txt_privacy.setTextSize(text_change * 12);
                txt_description.setTextSize(text_change * 12);
                txt_fast.setTextSize(text_change * 10);
            }
        }

        /**login button click listener**/
        View.OnClickListener LoginClickListener = new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Shared by the three login buttons. When the box is unticked, every login click
                  // only shows the privacy reminder. Otherwise the view id picks the flow, and
                  // each flow first records its type through ISGame.setType.
                  int id = v.getId();
                  mIntent = new Intent();
                  if (isBoxChecked) {
                      if (id == id_btn_FB) {
                          ISGame.setType("DialogLogin", "fb_login");
                          startFBLoginFlow();
                      } else if (id == id_btn_Google) {
                          ISGame.setType("DialogLogin", "google_login");
                          // Google login goes through the permission check, which either starts
                          // the flow at once or only requests GET_ACCOUNTS.
                          checkPermission();
                      } else if (id == id_btn_Fast) {
                          ISGame.setType("DialogLogin", "fast_login");
                          // Fast login records its type here and again when the guest confirmation
                          // is accepted.
                          showGuestAlert();
                      }
                  }else{
                      showPrivacyDialog();
                  }
              }
          };

        /**terms, privacy and agree box click listener**/
        View.OnClickListener BoxClickListener = new View.OnClickListener() {
              @Override
            public void onClick(View v) {
                  // Handles the terms link, the privacy link and the box; the links respond
                  // whatever the agreement state is. Each URL is the OAuth server base plus a path
                  // constant, with "?locale=en" appended only when the locale equals "en".
                  int id = v.getId();
                  mIntent = new Intent();
                  if (id == id_btn_Term) {
                      ISLog.i(TAG, "====開啟iSGame平台 服務條款====");
                      if("en".equals(Constants.ISGame_Locale)){
                          ISWebView.getIntance(Constants.SDKActivity).showProvisionPage(ISGame.getServerOAuth() + Constants.WV_TERMS + "?locale=en");
                      }else {
                          ISWebView.getIntance(Constants.SDKActivity).showProvisionPage(ISGame.getServerOAuth() + Constants.WV_TERMS);
                      }
                  } else if (id == id_btn_Privacy) {
                      ISLog.i(TAG, "====開啟iSGame平台 隱私政策====");
                      if("en".equals(Constants.ISGame_Locale)){
                          ISWebView.getIntance(Constants.SDKActivity).showProvisionPage(ISGame.getServerOAuth() + Constants.WV_PRIVACY + "?locale=en");
                      }else{
                          ISWebView.getIntance(Constants.SDKActivity).showProvisionPage(ISGame.getServerOAuth() + Constants.WV_PRIVACY);
                      }
                  } else if (id == id_box_Privacy) {
                      do_boxClicked();
                  }
              }
          };

        // The listeners compare against the ids resolved above, so these bindings depend on that
        // lookup having run.
        btn_fb_login.setOnClickListener(LoginClickListener);
        btn_fast_login.setOnClickListener(LoginClickListener);
        btn_google_login.setOnClickListener(LoginClickListener);
        btn_box_privacy.setOnClickListener(BoxClickListener);
        btn_privacy.setOnClickListener(BoxClickListener);
        btn_terms.setOnClickListener(BoxClickListener);
    }

    /*=====================================當同意框被點及時===================================*/

    private void do_boxClicked(){
        // Flips the agreement flag and swaps the box background; the box's starting drawable comes
        // from the layout, not from here.
        if(isBoxChecked){
            isBoxChecked=false;
            btn_box_privacy.setBackgroundResource(id_picture_UnAgree);
        }else{
            isBoxChecked=true;
            btn_box_privacy.setBackgroundResource(id_picture_Agree);
        }
    }

    /*================================FB Flow================================*/
    private void startFBLoginFlow() {
        ISLog.i(TAG,"startFBLoginFlow");
        mIntent = new Intent();
        // Each flow starts its activity by class name on the SDK activity, not on this dialog's
        // context, and does not dismiss the dialog.
        mIntent.setClassName(Constants.SDKActivity, "com.zallavio.ISGameSDK.BindingMethodFB");
        Constants.SDKActivity.startActivity(mIntent);
    }

    /*=============================Google Flow=============================*/
    public void startGoogleLoginFlow() {
        ISLog.i(TAG,"startGoogleLoginFlow");
        mIntent = new Intent();
        // Reached from checkPermission or getPermission when the permission is already held or not
        // needed on this API level.
        mIntent.setClassName(Constants.SDKActivity, "com.zallavio.ISGameSDK.BindingMethodGoogle");
        Constants.SDKActivity.startActivity(mIntent);
    }

    /*================================Guest Flow================================*/
    private void showGuestAlert() {
        ISLog.i(TAG,"showGuestAlert");
        ISLog.i(TAG, "Local = " + Constants.ISGame_Locale);

        // The zone is given the current locale before the alert strings are looked up.
        Zone zone = new Zone(Constants.SDKActivity);
        zone.setLocale(Constants.ISGame_Locale);

        ISLog.i(TAG, "Title = " + ResourceIDHelper.getInstance(Constants.SDKActivity).getStringFormContext(Constants.SDKActivity, "fl_title"));

        // The builder is stored in a static field on ISGameLaunchActivity, and show() creates and
        // displays a new AlertDialog from it. The positive button re-records fast_login and starts
        // BindingMethodISGame, while the negative button only cancels.
        ISGameLaunchActivity.builder = new AlertDialog.Builder(Constants.SDKActivity)
                .setTitle(ResourceIDHelper.getInstance(Constants.SDKActivity).getStringFormContext(Constants.SDKActivity, "fl_title"))
                .setMessage(ResourceIDHelper.getInstance(Constants.SDKActivity).getStringFormContext(Constants.SDKActivity, "fl_msg"))
                .setPositiveButton(ResourceIDHelper.getInstance(Constants.SDKActivity).getStringFormContext(Constants.SDKActivity,"fl_postitivebtn"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ISLog.i(TAG, "startFastLoginFlow");
                                ISGame.setType("DialogLogin", "fast_login");
                                mIntent = new Intent();
                                mIntent.setClassName(Constants.SDKActivity, "com.zallavio.ISGameSDK.BindingMethodISGame");
                                Constants.SDKActivity.startActivity(mIntent);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(ResourceIDHelper.getInstance(Constants.SDKActivity).getStringFormContext(Constants.SDKActivity,"fl_nagitivebtn"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        ISGameLaunchActivity.builder.show();
    }

    /*====================================同意框跳出===================================*/
    private void showPrivacyDialog() {
        ISLog.i(TAG, "showPrivacyDialog");
        ISLog.i(TAG, "Local = " + Constants.ISGame_Locale);
        // Strings are resolved by resource name. This reminder is built on the dialog's own
        // context, whereas the guest alert uses the SDK activity.
        String msg = ResourceIDHelper.getInstance(Constants.SDKActivity).getString("privacy_msg");
        String ok = ResourceIDHelper.getInstance(Constants.SDKActivity).getString("isg_dialog_confirm");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(msg)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }
    

    /*==================================Dialog setting==================================*/
    @SuppressWarnings("deprecation")
    public void showDialog(){
        ISLog.i(TAG,"showDialog");
        /**setting size dialog**/
        show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        ISLog.i(TAG,"dpi = "+mMetrics.densityDpi);
        // Pixel values from initDialog: a 2340x1080 landscape screen gives 1400x900.
        params.width=i_Dialog_Width;
        params.height=i_Dialog_Height;
        ISLog.i(TAG, "Dialog Width = " + params.width + " Dialog Height = " + params.height);
        getWindow().setAttributes(params);

        setContentView(lay_MainDialog);
        // Not cancelable, so the back key and outside touches do not close it; code must dismiss
        // it.
        setCancelable(false);
    }

    /*================================android 6.0 權限申請================================*/
    /*Check Permission*/
    public void checkPermission() {
        ISLog.i(TAG,"checkPermission");
        // The runtime check applies only from API 23 (M); below that, or when the permission is
        // already granted, Google login starts immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(Constants.SDKActivity,
                    Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            getPermission();
        } else {
            ISLog.i(TAG, "Start Google Init");
            startGoogleLoginFlow();
        }
    }
    /*Get Permission*/
    public void getPermission() {
        // Repeats checkPermission's condition, so calling it directly gives the same outcome.
        ISLog.i(TAG,"getPermission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(Constants.SDKActivity,
                    Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            // The result arrives in the SDK activity's onRequestPermissionsResult with request
            // code 1; nothing in this class starts the Google flow on that path.
            ActivityCompat.requestPermissions(Constants.SDKActivity,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    GET_ACCOUNTS);
        } else {
            ISLog.i(TAG, "Start Google Init");
            startGoogleLoginFlow();
        }
    }

    @Override
    public void onStart() {
        // Only logs; no other start behaviour is added here.
        ISLog.i(TAG,"onStart");
    }


    @Override
    public void dismiss() {
        // Dismisses through the superclass first, then logs.
        super.dismiss();
        ISLog.i(TAG,"dismiss");
    }
}
