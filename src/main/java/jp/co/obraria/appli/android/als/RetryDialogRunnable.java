/*
 * Builds and shows a one-button alert dialog on UtilityAndroid.app when run, after
 * UtilityAndroid.showRetryDialog posts it to the UI thread.
 */
package jp.co.obraria.appli.android.als;

import android.app.AlertDialog;

class RetryDialogRunnable implements Runnable 
{
    private final String title;
    private final String message;
    private final String retryButtonName;
    
    
    RetryDialogRunnable(final String title, final String message, final String retryButtonName)
    {
        this.title   = title;
        this.message = message;
        this.retryButtonName = retryButtonName;
    }

    @Override
    public void run() 
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(UtilityAndroid.app);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton( retryButtonName , new RetryDialogButtonListener(this));
        // The back key cannot dismiss it, so the dialog closes only through its button and
        // RetryDialogButtonListener.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
