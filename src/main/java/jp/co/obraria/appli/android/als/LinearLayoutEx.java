/*
 * Detects the soft keyboard during measurement. Each onMeasure compares the offered height with
 * the window's visible frame and tells the listener only when the shown or hidden state flips,
 * using preStatus to remember the last pass. The context must be an Activity.
 */
package jp.co.obraria.appli.android.als;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutEx extends LinearLayout {
	/**
	 * スクリーンキーボード表示のイベントリスナです。
	 */
	private SoftwareKeyboardListener listener;

	/** 前回のスクリーンキーボードの表示状態 */
	private boolean preStatus;

	public LinearLayoutEx(Context context) {
		super(context);
	}

	public interface SoftwareKeyboardListener {
		/**
		 * スクリーンキーボードが表示された場合に呼び出されます。
		 */
		public void onShowSoftwareKeyboard(int softwareKeyboardHeight);

		/**
		 * スクリーンキーボードが非表示になった場合に呼び出されます。
		 */
		public void onHideSoftwareKeyboard();
	}

	/**
	 * スクリーンキーボードの表示イベントリスナを設定します。
	 */
	public void setListener(SoftwareKeyboardListener newListener) {
		listener = newListener;
	}

	/**
	 * ソフトウエアキーボードを判定
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


		Activity activity = (Activity) getContext();
		Rect rect = new Rect();

		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		// Example: a spec height of 1920 with a visible frame top of 63 and bottom of 1100 gives
		// 757, which is over the 10 pixel tolerance, so the keyboard counts as shown with height
		// 757.
		int heightDiff = View.MeasureSpec.getSize(heightMeasureSpec)
				- (rect.top + rect.bottom);

		if (listener != null) {

			if (heightDiff > 10) { // 上部と下部の座標を加算したものと、画面の高さが違う
				if (!preStatus) { // 前回非表示だったら表示中
					listener.onShowSoftwareKeyboard(heightDiff);
				}
			} else { // 上部と下部の座標を加算したものと、画面の高さが同じ
				if (preStatus) { // 前回表示中だったら非表示
					listener.onHideSoftwareKeyboard();
				}
			}

		}

		// Updated even when no listener is set, so a listener added later hears only the next
		// change.
		preStatus = (heightDiff > 10); // スクリーンキーボードの状態更新

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
}
