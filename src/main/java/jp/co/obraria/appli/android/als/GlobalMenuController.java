/*
 * Builds a bottom navigation bar overlay from PNG assets under md/globalMenu/, scaled so the frame
 * image spans the screen width. A single instance is kept in currentController; showGlobalMenu
 * creates it on first use, and every other static method acts on it only if it exists. All static
 * entry points post their work to the Cocos2dx activity's UI thread, because the views may only be
 * touched there. Taps on the menu buttons pass the button's tag to native transitionScene. The
 * reload button calls native reloadWebView and then locks itself for 1.5 seconds.
 */
package jp.co.obraria.appli.android.als;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GlobalMenuController {
	// navigation bar
	public static GlobalMenuController currentController = null;
	
	/** adjust position of global menu */
	private FrameLayout m_contentLayout = null;
	
	/** adjust position of global menu */
	private RelativeLayout m_globalMenuLayout = null;

	/** reload button */
	private ImageView m_reloadButtonView = null;

	/** event flag near the top-left corner of global menu */
	private ImageView m_durningEventView = null;

	/** invalid status of reload button while couple frame since touching time */
	private boolean isEnableReloadButton = true;
	
	public static final String GLOBAL_MENU_RESOURCE_PATH = "md/globalMenu/";
	
	public static final String GLOBAL_MENU_FRAME_IMAGE_NAME = "navi_frame.png";
	
	public static final String GLOBAL_MENU_BG_IMAGE_NAME = "navi_bg.png";
	
	/** global menu button names */
	public static final String[] GLOBAL_MENU_BUTTON_NAMES = { "navi_event.png", "navi_shop.png", "navi_mypage.png", "navi_collection.png", "navi_gacha.png" };

	private static final int BASE_TAG_GLOBAL_MENU_BUTTON = 1000;

	/** adjust width array of global menu */
	public static final int[] GLOBAL_MENU_ADJUST_WIDTH = { 20, 48, 48, 20, 0};

	/** z-order array of global menu */
	public static final int[] GLOBAL_MENU_Z_ORDER = { 0, 0, 1, 0, 0};

	/** reload button name */
	public static final String GLOBAL_MENU_RELOAD_BUTTON_NAME = "reload.png";

	/** event flag name */
	public static final String GLOBAL_MENU_DURNING_EVENT_IMAGE_NAME = "navi_event_flag.png";

	/**
	 * constructor
	 * @param width : screen width
	 * @param height : screen height
	 * @param context : app activity
	 */
	public GlobalMenuController(final int width, final int height, final AppActivity context) {
		m_contentLayout = new FrameLayout(context);
		
		// the array of global menu's bitmap
		Bitmap[] buttonImageArray = new Bitmap[GLOBAL_MENU_BUTTON_NAMES.length];
		// A button image whose asset fails to open leaves its array slot null.
		for (int i = 0; i < GLOBAL_MENU_BUTTON_NAMES.length; i++) {
			// get bitmap
			String buttonName = GLOBAL_MENU_BUTTON_NAMES[i];
			Bitmap bitmap = null;
			try {
				InputStream input = context.getResources().getAssets()
						.open(GLOBAL_MENU_RESOURCE_PATH + buttonName);
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
				buttonImageArray[i] = bitmap;
			} catch ( IOException e ) {
				Log.d( "Assets", "Error" );
			}
		}

		// decide coefficient between each of screen size
		Bitmap frameImage = null;
		try {
			InputStream input = context.getResources().getAssets()
					.open( GLOBAL_MENU_RESOURCE_PATH + GLOBAL_MENU_FRAME_IMAGE_NAME);
			frameImage = BitmapFactory.decodeStream( input );
			input.close();
		} catch ( IOException e ) {
			Log.d( "Assets", "Error" );
		}
		// Every size is scaled by this one ratio. Example: a 1080-pixel-wide screen with a
		// 720-pixel-wide frame gives 1.5, so a 120-pixel-high frame becomes frameHeight 180.
		float scaleRatio = (float) width / (float) frameImage.getWidth();
		// because image coordinate system is upside-down, be careful about calculation
		int frameHeight = (int) (frameImage.getHeight() * scaleRatio);
		
		Bitmap bgImage = null;
		try {
			InputStream input = context.getResources().getAssets()
					.open( GLOBAL_MENU_RESOURCE_PATH + GLOBAL_MENU_BG_IMAGE_NAME);
			bgImage = BitmapFactory.decodeStream( input );
			input.close();
		} catch ( IOException e ) {
			Log.d( "Assets", "Error" );
		}
		
		// FrameLayout draws its children in the order they are added. So the background goes
		// first, the button layer next, then the frame over the buttons, and the reload button and
		// event flag last, on top.
		ImageView bgView = createGlobalMenuFrame(bgImage, width, scaleRatio, context);
		m_contentLayout.addView(bgView);

		// position
		int buttonDrawingPositionX = 0;

		// create global menu buttons and add them to a container
		m_globalMenuLayout = new RelativeLayout(context);
		for (int i = 0; i < buttonImageArray.length; i++) {
			Bitmap buttonImage = buttonImageArray[i];

			ImageView buttonView = createGlobalMenuButton(buttonImage, scaleRatio, context);
			// Tags run from 1001 for index 0 to 1005 for index 4. The click handler passes the raw
			// tag to transitionScene, and changeEnableOfSpecifiedButtons subtracts 1001 to get the
			// index back.
			buttonView.setTag(i + BASE_TAG_GLOBAL_MENU_BUTTON + 1);
			buttonView.setX(buttonDrawingPositionX);
			// Aligns each button's bottom edge with the frame's bottom. Example: frameHeight 180
			// and a 100-pixel-high image at scale 1.5 give y = 180 - 150 = 30.
			buttonView.setY(frameHeight - buttonImage.getHeight() * scaleRatio);
			// The z-order value is used as the child index for insertion. The list builds up as
			// [0], [1,0], [1,2,0], [3,1,2,0], [4,3,1,2,0]. Later children draw on top, so button 0
			// ends up drawn over its neighbours and button 2 over button 1.
			m_globalMenuLayout.addView(buttonView, GLOBAL_MENU_Z_ORDER[i]);
			
			// Each next button starts where the previous one's scaled width ends, less a scaled
			// overlap. Example: a 200-pixel-wide first image at scale 1.5 advances x by 300 -
			// 20*1.5 = 270.
			float adjustWidth = GLOBAL_MENU_ADJUST_WIDTH[i] * scaleRatio;
			buttonDrawingPositionX += buttonImage.getWidth() * scaleRatio - adjustWidth;
		}
		
		FrameLayout.LayoutParams lytpGlobalMenu = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		m_globalMenuLayout.setLayoutParams(lytpGlobalMenu);
		m_contentLayout.addView(m_globalMenuLayout);
		
		ImageView frameView = createGlobalMenuFrame(frameImage, width, scaleRatio, context);
		m_contentLayout.addView(frameView);
		
		// create reload webView button and add it to parent layout
		m_reloadButtonView = createReloadButton(width, scaleRatio, context);
		m_contentLayout.addView(m_reloadButtonView);

		// create 'under going event' flag and add it to parent layout
		m_durningEventView = createDurningEventView(scaleRatio, context);
		// initially set "invisible"
		m_durningEventView.setVisibility(View.GONE);
		m_contentLayout.addView(m_durningEventView);
		
		// set position of container by coordinate system
		FrameLayout.LayoutParams lytpLayout = new FrameLayout.LayoutParams(width,
				height - frameHeight);
		// The top margin pushes the container down by the screen height minus the frame height, so
		// the bar starts that far from the top of the content area.
		lytpLayout.setMargins(0, height - frameHeight, width, 0);
		lytpLayout.gravity = Gravity.NO_GRAVITY;
		
		// addContentView layers the bar over the activity's existing content instead of replacing
		// it.
		context.addContentView(m_contentLayout, lytpLayout);
	}

	/**
	 * set visible and unmodal of global menu
	 * @param width : screen width
	 * @param height : screen height
	 * @param context : app activity
	 */
	public static void showGlobalMenu(final int width, final int height, final AppActivity context) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the first call builds the menu. Later calls reuse it, and the width and
				// height passed then are not applied.
				if (currentController == null) {
					currentController = new GlobalMenuController(width, height,
							context);
				}
				// bringToFront keeps the bar above content views added after it was created.
				currentController.m_contentLayout.bringToFront();
				currentController.m_contentLayout.setVisibility(View.VISIBLE);
				currentController.m_contentLayout.setEnabled(true);
			}
		});
	}

	/**
	 * set invisible and modaless of global menu
	 * @param context : app activity
	 */
	public static void hideGlobalMenu(AppActivity context) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (currentController != null) {
					// GONE hides the bar and also removes it from layout.
					currentController.m_contentLayout.setVisibility(View.GONE);
					currentController.m_contentLayout.setEnabled(false);
				}
			}
		});
	}

	/**
	 * change enable of all buttons
	 * @param isEnabled : true means enable, false means disable
	 */
	public static void changeEnableOfAllButtons(final boolean isEnabled) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (currentController != null) {
					RelativeLayout buttonLayout = currentController.m_globalMenuLayout;
					// The button layer holds only the five menu buttons, so every child can be
					// cast to ImageView. Disabled buttons are drawn at half opacity and ignore
					// touches.
					for (int i = 0; i < buttonLayout.getChildCount(); i++) {
						ImageView button = (ImageView) buttonLayout.getChildAt(i);
						button.setEnabled(isEnabled);
						// alpha of current button
						if (isEnabled) {
							button.setAlpha(1f);
						} else {
							button.setAlpha(0.5f);
						}
					}
				}
			}
		});
	}

	/**
	 * change enable of specified button
	 * @param buttonsIndex : the index of enable button
	 */
	public static void changeEnableOfSpecifiedButtons(final int buttonsIndex) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (currentController != null) {
					RelativeLayout buttonLayout = currentController.m_globalMenuLayout;
					for (int i = 0; i < buttonLayout.getChildCount(); i++) {
						ImageView button = (ImageView) buttonLayout.getChildAt(i);
						// The tag is stored as an Integer, so it is read back through its string
						// form. Example: buttonsIndex 2 leaves only the view tagged 1003 enabled,
						// and an index outside 0 to 4 disables all five.
						int buttonTagNumber = Integer.parseInt(button.getTag().toString());
						buttonTagNumber -= BASE_TAG_GLOBAL_MENU_BUTTON + 1;
						// current button
						if (buttonTagNumber == buttonsIndex) {
							button.setEnabled(true);
							button.setAlpha(1f);
						} else {
							button.setEnabled(false);
							button.setAlpha(0.5f);
						}
					}
				}
			}
		});
	}

	/**
	 * show event flag on the global menu
	 */
	public static void showIconOfDurningEvent() {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (currentController != null) {
					currentController.m_durningEventView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * hide event flag on the global menu
	 */
	public static void hideIconOfDurningEvent() {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (currentController != null) {
					currentController.m_durningEventView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private ImageView createGlobalMenuFrame(
			Bitmap frameImage,
			int width,
			float scaleRatio,
			AppActivity context) {
		ImageView frameView = new ImageView(context);
		frameView.setImageBitmap(frameImage);
		int convertedWidth = (int) (frameImage.getWidth() * scaleRatio);
		int convertedHeight = (int) (frameImage.getHeight() * scaleRatio);
		FrameLayout.LayoutParams lytpFrame = new FrameLayout.LayoutParams(
				convertedWidth, convertedHeight);
		// The right and bottom margins equal the scaled size; the left and top margins of 0 pin
		// the image to the container's top-left corner.
		lytpFrame.setMargins(0, 0, convertedWidth, convertedHeight);
		frameView.setLayoutParams(lytpFrame);
		return frameView;
	}

	private ImageView createGlobalMenuButton(
			Bitmap buttonImage,
			float scaleRatio,
			AppActivity context) {

		ImageView buttonView = new ImageView(context);
		buttonView.setImageBitmap(buttonImage);
		buttonView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView button = (ImageView) v;
				// Masking with ACTION_MASK removes the pointer index so that multi-touch actions
				// compare equal.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// overlay black color
					button.setColorFilter(0x88000000);
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					button.setColorFilter(null);
					break;
				}

				// Returning false lets the event continue to the view's own handling, so the click
				// listener below still fires.
				return false;
			}
		});
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get tag number
				String sendText = v.getTag().toString();
				// The tag (1001 to 1005) is sent to native code as the scene id.
				transitionScene(Integer.parseInt(sendText));
			}
		});

		int convertedWidth = (int) (buttonImage.getWidth() * scaleRatio);
		int convertedHeight = (int) (buttonImage.getHeight() * scaleRatio);
		FrameLayout.LayoutParams lytpButton = new FrameLayout.LayoutParams(
				convertedWidth, convertedHeight);
		buttonView.setLayoutParams(lytpButton);
		return buttonView;
	}

	/**
	 * Here x is the screen width. If the asset fails to open, the view is returned with no image,
	 * listeners or layout params.
	 */
	private ImageView createReloadButton(int x, float scaleRatio, AppActivity context) {
		// reload button
		ImageView reloadButtonView = new ImageView(context);
		InputStream path;
		try {
			path = context.getResources().getAssets()
					.open(GLOBAL_MENU_RESOURCE_PATH + GLOBAL_MENU_RELOAD_BUTTON_NAME);
			Bitmap buttonImage = BitmapFactory.decodeStream(path);
			path.close();
			reloadButtonView.setImageBitmap(buttonImage);
			reloadButtonView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageView button = (ImageView) v;
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						// overlay black color
						button.setColorFilter(0x88000000);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						button.setColorFilter(null);
						break;
					}

					return false;
				}
			});
			reloadButtonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// invalid reload button
					if (isEnableReloadButton) {
						// The flag drops clicks until the delayed task clears it, so rapid taps
						// call reloadWebView only once per 1500 ms.
						reloadWebView();
						// make invalid
						isEnableReloadButton = false;
						m_reloadButtonView.setAlpha(0.5f);
						// couple sec since releasing
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								// enable this button
								isEnableReloadButton = true;
								m_reloadButtonView.setAlpha(1f);
							}
						}, 1500);
					}
				}
			});

			int convertedWidth = (int) (buttonImage.getWidth() * scaleRatio);
			int convertedHeight = (int) (buttonImage.getHeight() * scaleRatio);
			FrameLayout.LayoutParams lytpButton = new FrameLayout.LayoutParams(
					convertedWidth, convertedHeight);
			// A left margin of x minus the scaled width places the button against the right edge
			// at the top of the bar.
			lytpButton.setMargins(x - convertedWidth, 0, x, convertedHeight);
			reloadButtonView.setLayoutParams(lytpButton);
		} catch (IOException e) {
			Log.d("Assets", "Error");
		}
		return reloadButtonView;
	}

	private ImageView createDurningEventView(float scaleRatio, AppActivity context) {
		ImageView durningEventView = new ImageView(context);
		InputStream path;
		try {
			path = context.getResources().getAssets()
					.open(GLOBAL_MENU_RESOURCE_PATH + GLOBAL_MENU_DURNING_EVENT_IMAGE_NAME);
			Bitmap viewImage = BitmapFactory.decodeStream(path);
			path.close();
			durningEventView.setImageBitmap(viewImage);

			int convertedWidth = (int) (viewImage.getWidth() * scaleRatio);
			int convertedHeight = (int) (viewImage.getHeight() * scaleRatio);
			FrameLayout.LayoutParams lytpButton = new FrameLayout.LayoutParams(
					convertedWidth, convertedHeight);
			// The left offset of 30 pixels is not scaled; the top offset of 20 is.
			lytpButton.setMargins(30, (int)(20 * scaleRatio), convertedWidth, convertedHeight);
			durningEventView.setLayoutParams(lytpButton);
		} catch (IOException e) {
			Log.d("Assets", "Error");
		}
		return durningEventView;
	}
	
	/**
	 * Implemented in native code through JNI; it receives the tapped button's tag.
	 */
	public static native void transitionScene(int sceneId);
	
	public static native void reloadWebView();
}
