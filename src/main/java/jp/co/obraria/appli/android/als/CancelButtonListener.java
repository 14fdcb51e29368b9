/*
 * Handles the cancel button of the retry-and-cancel dialog by reporting 0 to the native
 * onDialogButton callback.
 */
package jp.co.obraria.appli.android.als;

import android.content.DialogInterface;

class CancelButtonListener implements DialogInterface.OnClickListener
{
	final RetryAndCancelDialogRunnable owner;

    CancelButtonListener(final RetryAndCancelDialogRunnable runnable)
    {
        owner = runnable;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        UtilityAndroid.onDialogButton(0);
        // Restores immersive mode once the button is handled; hideNavigationBar posts its work to
        // the UI thread.
        UtilityAndroid.hideNavigationBar();
    }
}
