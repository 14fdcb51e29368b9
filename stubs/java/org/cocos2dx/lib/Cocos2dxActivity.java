/* Stand-in for cocos2d-x's Cocos2dxActivity (stubs/): loads the game's native library, shows the GL view, runs "GL thread" work on the main thread. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Loads the library named by the manifest meta-data android.app.lib_name, then puts onCreateView()'s
 * view in a FrameLayout as the content, so android.R.id.content holds it below any overlay.
 */
public class Cocos2dxActivity extends Activity {

	private static Cocos2dxActivity sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String libName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("android.app.lib_name");
			System.loadLibrary(libName);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		sContext = this;

		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.addView(onCreateView(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(frameLayout);
	}

	/** The game's view; subclasses configure their own. */
	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public static Context getContext() {
		return sContext;
	}

	/** The stand-in view has no GL thread: the task is posted to the main thread. */
	public void runOnGLThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
