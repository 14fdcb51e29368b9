/*
 * Fills the screen with a SurfaceView framed to a 1.775:1 picture, then shows a three-button
 * confirmation dialog. Every way out of the dialog, including the back key, closes the activity
 * with RESULT_OK and an int extra under "key.intData". The SurfaceView is kept in a public static
 * field so other code can reach it after onCreate.
 */
package jp.co.obraria.appli.android.als;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ComplianceActivity extends Activity {
	
	private static final String PREF_KEY = "eulaVersion";
	
	public static SurfaceView mSurfaceView;
	public static float VIDEO_ASPECT_RATIO = 1.775f;
	
	private int eulaVersion = 1;
	private boolean isReset = false;
	protected SharedPreferences mPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs at the end of this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	     
	    // スクリーンサイズを取得
    	WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
    	Display disp = wm.getDefaultDisplay();
    	Point size = new Point();
    	// HONEYCOMB_MR1 is API 12, so getSize is used from API 13 up; older releases read the
    	// deprecated getWidth/getHeight.
    	if  (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1 ) {
        	disp.getSize(size);
    	} else {
    		size.x = disp.getWidth();
    		size.y = disp.getHeight();
    	}
		
		float width  = (float)size.x;
		float height = (float)size.y;
		float aspectRatio = width / height;
		float topMarginFloat = 0;
		float sideMarginFloat = 0;
		// Example: 1280x800 gives ratio 1.6, below 1.775, so the picture height is 1280/1.775 ≈
		// 721.1 and the top and bottom margins are (800-721.1)/2 ≈ 39 each. Example: 2560x1080
		// gives ratio 2.37, so the picture width is 1080*1.775 = 1917 and the side margins are
		// (2560-1917)/2 = 321 each.
		if (aspectRatio < VIDEO_ASPECT_RATIO) { // 16:9より小さいアスペクトの場合は横を基準にする
			float videoHeight = width / VIDEO_ASPECT_RATIO;
			float empty = (height - videoHeight) / 2;
			topMarginFloat = empty;
		}else { // 16:9より大きいアスペクトの場合は縦を基準にする
			float videoWidth = height * VIDEO_ASPECT_RATIO;
			float empty = (width - videoWidth) / 2;
			sideMarginFloat = empty;
		}
		// The cast truncates the margins toward zero; only one of the two margins is ever nonzero.
		final int topMargin = (int)topMarginFloat;
		final int sideMargin = (int)sideMarginFloat;
		RelativeLayout rl = new RelativeLayout(this);
		mSurfaceView = new SurfaceView(this);
		// The view asks for the full screen size, and the same margin is set on both opposite
		// sides.
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(size.x, size.y);
		layoutParam.setMargins(sideMargin, topMargin, sideMargin, topMargin);
		rl.addView(mSurfaceView, layoutParam);
		setContentView(rl);
		showInputDialog();
	}

	/** The minors input; each way out hands its outcome back to AppActivity as key.intData. */
	private void showInputDialog() {
		new AlertDialog.Builder(this)
				.setTitle("未成年確認")
				.setPositiveButton("確認", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { sendAgeDataToLauncher(); }
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { finishWith(1); }
				})
				.setNeutralButton("不輸入", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { finishWith(0); }
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Runs when the dialog is cancelled without a button, for example by the back
					// key, so the activity still finishes with a result.
					public void onCancel(DialogInterface dialog) { finishWith(3); }
				})
				.show();
	}

	/** 0 decline, 1 cancel, 2 response check, 3 dismiss. */
	private void finishWith(int intData) {
		Intent data = new Intent();
		data.putExtra("key.intData", intData);
		setResult(RESULT_OK, data);
		finish();
	}
	
	public void reset()
	{
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		if(isReset){
			// フラグをリセットしておく
			isReset = false;
		}
	}
	
	/**
	 * The UUID call's return value is discarded. The outcome reported is always 2.
	 */
	private void sendAgeDataToLauncher() {
		// UUIDを用意する
		UtilityAndroid.getUUID();
		finishWith(2);
	}// sendAgeDataToLauncher
}
