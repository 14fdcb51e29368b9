package com.weltenia.commons.misc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Package helpers.
 */
public class WelteniaPackageUtil {

    /** Opens url (e.g. a market:// link) in whichever activity handles ACTION_VIEW for it. */
    public static void launchActivity(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
