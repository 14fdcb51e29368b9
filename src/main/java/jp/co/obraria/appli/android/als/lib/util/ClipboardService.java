/*
 * Copies a string to the system clipboard as a plain-text clip labelled "Copied Text", replacing
 * the current primary clip.
 */
package jp.co.obraria.appli.android.als.lib.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardService {

	public static void copy(String str, Context context) {
		// クリップボードにコピー
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied Text", str);
		clipboard.setPrimaryClip(clip);
	}
}
