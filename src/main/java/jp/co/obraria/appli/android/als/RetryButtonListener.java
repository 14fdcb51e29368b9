/*
 * Handles the retry button of the retry-and-cancel dialog by reporting 1 to the native
 * onDialogButton callback, then restoring immersive mode.
 */
package jp.co.obraria.appli.android.als;

import android.content.DialogInterface;

class RetryButtonListener implements DialogInterface.OnClickListener
{
	final RetryAndCancelDialogRunnable owner;

    RetryButtonListener(final RetryAndCancelDialogRunnable runnable)
    {
        owner = runnable;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        // 1: retry pressed
        UtilityAndroid.onDialogButton(1);
        UtilityAndroid.hideNavigationBar();
    }
}
