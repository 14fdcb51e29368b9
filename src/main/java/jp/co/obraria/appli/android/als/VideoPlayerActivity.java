/*
 * Plays a video asset full-width in landscape on a SurfaceView whose height follows
 * VIDEO_ASPECT_RATIO, centred vertically, with a skip button overlaid near the top right. onCreate
 * builds the views and registers this activity as the surface callback. surfaceCreated then opens
 * the asset, prepares a new MediaPlayer and attaches listeners that finish the activity on
 * completion, error or skip. Outcomes are reported through the static PLAYER_STATUS string and,
 * for some failures, an Intent result under KEY_RESULT. The player, surface and flags are static
 * and shared with AppActivity, which also holds a reference to this instance between onStart and
 * onDestroy.
 */
package jp.co.obraria.appli.android.als;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * SurfaceViewを使って、オープニングムービーを再生するためのクラス.
 */
public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Divides the screen width to get the surface height, and scales the skip button size.
     */
    public static float VIDEO_ASPECT_RATIO = 1.775f; //オープニングムービーのアスペクト比(実機に合わせて調整)
    
    // エラーコード ---------------------------------------------------------------
    public static final String KEY_RESULT = "result"; // 文字列の戻り値
    public static final String VALUE_COMPLETE = "complete"; // 正常に終了
    public static final String VALUE_FAILED_VIDEO_UNSUPPORTED  = "video unsupported"; // 再生が失敗
    public static final String VALUE_FAILED_PUSH_BACKBUTTON  = "push backbutton"; // バックボタンを押された
    public static final String VALUE_FAILED_PATH_IS_NULL = "path is null"; // パスが指定されていない
    /**
     * Set to "success" on completion or skip, or to an "error:" text on failure, just before
     * finish().
     */
    public static String PLAYER_STATUS = "";
    /**
     * True between onPause and onResume, so a completion that arrives while paused does not finish
     * the activity.
     */
    public static boolean ON_PAUSED = false;

    public static final String KEY_VIDEO_FILEPATH = "videofilepath"; // プレイヤーに渡される動画ファイルパス
	private String mVideoPath;

	public static final String VIDEO_SKIP_BUTTON_PATH = "md/loading/loading_btn_skip.png";
	private FrameLayout _skipButtonLayout;
	private ImageView   _skipButtonView;
	private FrameLayout _downloadingLabelLayout;

    public Activity mActivity;
	public static SurfaceHolder mHolder;
	public static SurfaceView mSurfaceView;
    PowerManager.WakeLock mWakeLock;

	public static MediaPlayer mMediaPlayer = null;
    /**
     * Tracks whether the surface callback is registered; onPause clears it so that onResume
     * registers it again.
     */
    public boolean mediaPlayerPrepared = false;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ビデオプレイヤー起動時の画面を横に固定
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mActivity = this;
		Window window = getWindow();	
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

	
	    final WindowManager wm = (WindowManager)getSystemService(
	            WINDOW_SERVICE);
	    final Display disp = wm.getDefaultDisplay();
	    Point size = new Point();
	    disp.getRealSize(size);

	    // ムービーをアスペクト比固定した状態で、どのように表示するかを決める
	    float x =(float)size.x;
	    float y =(float)size.y;

	    // For a 1775x1200 screen, preHeight = 1775 / 1.775 = 1000 and the top margin = (1200 -
	    // 1000) / 2 = 100, so the video fills the middle 1000 rows. If the computed height exceeds
	    // the screen height, the margin goes negative and the int cast truncates it toward zero.
	    float preHeight = x / VIDEO_ASPECT_RATIO;
	    float floatTopMargin =(y - preHeight) / 2.0f;
	    int topMargin = (int)floatTopMargin;

	    RelativeLayout rl = new RelativeLayout(this);
	    mSurfaceView = new SurfaceView(this);
	    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
	    		size.x, (int)preHeight);
	    layoutParam.setMargins(0, topMargin, 0, topMargin);

	    rl.addView(mSurfaceView, layoutParam);
	    setContentView(rl);


		Intent intent = getIntent();
		mVideoPath = intent.getStringExtra(KEY_VIDEO_FILEPATH);

		// A null or empty path ends with VALUE_FAILED_PATH_IS_NULL. finish() does not stop this
		// method, so setup below still runs.
		if (mVideoPath == null || mVideoPath.equals("")) {
			setResult(RESULT_CANCELED, KEY_RESULT, VALUE_FAILED_PATH_IS_NULL);
			finish();
		}

        // Only hooks the surface callback; the player itself is created later in surfaceCreated.
        prepareMediaPlayer();

    	//スキップボタンのサイズの設定
        int skipButtonSizeWidth = (int)(118 * VideoPlayerActivity.VIDEO_ASPECT_RATIO);
        int skipButtonSizeHeight = (int)(66 * VideoPlayerActivity.VIDEO_ASPECT_RATIO);

		_skipButtonLayout = new FrameLayout(this);
		_skipButtonView =new ImageView(this);

		try {
			InputStream input = getResources().getAssets().open(VIDEO_SKIP_BUTTON_PATH);
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();

			_skipButtonView.setImageBitmap(bitmap);

			_skipButtonView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// Opens a confirmation dialog. Its negative button ends playback with status
					// success, and its positive button only closes the dialog and hides the
					// navigation bar again.
					new AlertDialog.Builder(VideoPlayerActivity.this)
							.setTitle("真的要跳過開頭動畫嗎？")
							.setMessage("跳過之後將無法再度觀看")
							.setNegativeButton("是",  new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									PLAYER_STATUS = "success";
									finish();
								}
							})
							.setPositiveButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											hideNavigationBar();
										}
									})
							.show();
					// Re-applies the immersive flags once the dialog has been opened.
					hideNavigationBar();
				}
			});
		} catch(IOException e) {
			e.printStackTrace();
		}

		FrameLayout.LayoutParams lytpSkipButton = new FrameLayout.LayoutParams(skipButtonSizeWidth, skipButtonSizeHeight);
		// Places the button 50 pixels from the top and 50 from the right edge; on a 1920-wide
		// display the left margin is 1920 - 209 - 50 = 1661.
		lytpSkipButton.setMargins(disp.getWidth() - skipButtonSizeWidth - 50, 50, 0, 0);
		lytpSkipButton.gravity = Gravity.NO_GRAVITY;

		addContentView(_skipButtonLayout, lytpSkipButton);
		// Starts hidden; onResume makes it visible through showSkipButton.
		_skipButtonView.setVisibility(View.GONE);
		_skipButtonLayout.addView(_skipButtonView);



		// Marks the callback as registered so the first onResume does not call prepareMediaPlayer
		// a second time.
		mediaPlayerPrepared = true;
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Keeps the screen bright during playback: acquired in onResume, released in onPause.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Publishes this instance to AppActivity; onDestroy sets it back to null.
		AppActivity._videoPlayerActivity = this;
    }

	public void onResume() {

		Log.d("VideoActivity", "onResume called!!");
		ON_PAUSED = false;
		super.onResume();
		// Balanced by the release in onPause.
		mWakeLock.acquire();
		
		// After a pause, registers the surface callback again so that a new surface builds a fresh
		// player.
		if (!mediaPlayerPrepared) {
			prepareMediaPlayer();
			mediaPlayerPrepared = true;
		}

		showSkipButton();

		hideNavigationBar();
	}

	public void prepareMediaPlayer() {
		mHolder = mSurfaceView.getHolder();
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// surfaceCreated on this activity runs once the surface exists, and that is where playback
		// begins.
		mHolder.addCallback(this);
	}

	public void onPause() {
		Log.d("VideoActivity", "onPause called");
		ON_PAUSED = true;
        super.onPause();
		mWakeLock.release();

		if (mMediaPlayer != null) {
			// Stopped but not released here; the next surfaceCreated releases it before creating a
			// new one.
			mMediaPlayer.stop();
		}
		mediaPlayerPrepared = false;
	}

	public void onDestroy() {
		if (mSurfaceView != null) {
			mSurfaceView = null;
		}
		// The player is static, so it is stopped, released and nulled here, when the activity is
		// destroyed.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		AppActivity._videoPlayerActivity = null;

		mediaPlayerPrepared = false;
		System.gc();

		super.onDestroy();

    }

	// androidのバックボタンを無効に
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Consumes every back key event, both down and up, so back cannot leave the activity.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	return true;
    	}
    	return super.dispatchKeyEvent(event);
    }

	// 結果をIntentに詰めて設定する関数
    private void setResult(int resultCode, String key, String value) {
    	Intent data = new Intent();
    	data.putExtra(key, value);
    	setResult(resultCode, data);
    }

	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;

		// Releases a player left over from an earlier surface, so only one player exists at a
		// time.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer();

		try {

			// The path is an asset path. Any exception while opening or preparing ends the activity
			// with an error status for the game.
			AssetFileDescriptor afd = getAssets().openFd(mVideoPath);
			// Passes the offset and length because a descriptor from openFd points into the packed
			// APK rather than into a standalone file.
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mMediaPlayer.setDisplay(mHolder);
			// MediaPlayerのprepare終了を待って、ムービー再生を行うようにする
			mMediaPlayer.prepare();

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					
					// Set before the null check, so it becomes true even when the activity
					// finishes without starting playback.
					AppActivity.IS_PLAYING_VIDEO = true;
					
					if (mMediaPlayer == null) {
						PLAYER_STATUS = "error:mMediaPlayer is Null";
						finish();
						return;
					}
					mMediaPlayer.start();
				}
			});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Errors that arrive after IS_PLAYING_VIDEO is true do not finish the activity
					// here. Returning false makes MediaPlayer call the completion listener
					// instead.
					if(!AppActivity.IS_PLAYING_VIDEO){
						PLAYER_STATUS = "error:what:" + String.valueOf(what) + "extra:" +String.valueOf(extra);
						finish();
					} 
					return false;
				}
			});

			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				// 動画コンプリート時
				@Override
				public void onCompletion(MediaPlayer mp) {
					if(!ON_PAUSED){
							PLAYER_STATUS = "success";
							finish();
					}
				}
			});
		} catch (Exception e){
				e.printStackTrace();
				// Setting the flag here also makes the error listener ignore any later errors.
				AppActivity.IS_PLAYING_VIDEO = true;
				PLAYER_STATUS = "error:" + e;
				setResult(RESULT_CANCELED, KEY_RESULT, VALUE_FAILED_VIDEO_UNSUPPORTED);
				finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void showSkipButton() { _skipButtonView.setVisibility(View.VISIBLE); }

	public void hideSkipButton() { _skipButtonView.setVisibility(View.GONE); }

	/**
	 * 操作時以外にナビゲーションバーを非表示化
	 */
	private void hideNavigationBar() {

		View currentView = getWindow().getDecorView();
		// Hides the navigation bar and lays content out behind it; the sticky immersive flag lets
		// a swipe reveal the bars briefly before they hide again.
		int uiOpt =
				  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		currentView.setSystemUiVisibility(uiOpt);
	}
}
