/*
 * Handles the single button of the retry dialog by reporting 0 to the native onDialogButton
 * callback, then restoring immersive mode.
 */
package jp.co.obraria.appli.android.als;

import android.content.DialogInterface;

class RetryDialogButtonListener implements DialogInterface.OnClickListener
{
	final RetryDialogRunnable owner;

    RetryDialogButtonListener(final RetryDialogRunnable runnable)
    {
        owner = runnable;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        UtilityAndroid.onDialogButton(0);
        UtilityAndroid.hideNavigationBar();
    }
}
