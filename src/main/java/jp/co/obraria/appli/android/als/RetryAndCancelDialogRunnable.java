/*
 * Builds and shows a two-button alert dialog on UtilityAndroid.app when run, after UtilityAndroid
 * posts it to the UI thread. Retry goes to RetryButtonListener, which reports 1 to native code,
 * and cancel goes to CancelButtonListener, which reports 0.
 */
package jp.co.obraria.appli.android.als;

import android.app.AlertDialog;

class RetryAndCancelDialogRunnable implements Runnable 
{
    private final String title;
	final private String message;
    private final String retryButtonName;
    private final String cancelButtonName;

    /**
     * Takes retry before cancel, while showRetryAndCancelDialog receives them in the other order
     * and swaps them when constructing this.
     */
    RetryAndCancelDialogRunnable(final String title, final String message, final String retryButtonName, final String cancelButtonName)
    {
        this.title            = title;
        this.message          = message;
        this.retryButtonName  = retryButtonName;
        this.cancelButtonName = cancelButtonName;
    }

    @Override
    public void run() 
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(UtilityAndroid.app);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton( retryButtonName , new RetryButtonListener(this));
        alertDialog.setNegativeButton( cancelButtonName, new CancelButtonListener(this));
        alertDialog.show();
    }
}
