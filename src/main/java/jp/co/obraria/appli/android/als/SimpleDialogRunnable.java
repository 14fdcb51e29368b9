/*
 * Builds and shows a one-button alert dialog on UtilityAndroid.app when run, after
 * UtilityAndroid.showDialog posts it to the UI thread.
 */
package jp.co.obraria.appli.android.als;

import android.app.AlertDialog;

class SimpleDialogRunnable implements Runnable 
{
    private final String title;
    private final String message;
    private final String retryButtonName;
    
    
    SimpleDialogRunnable(final String title, final String message, final String retryButtonName)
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
        alertDialog.setPositiveButton( retryButtonName, new SimpleDialogButtonListener(this));
        // setCancelable is not called, so the builder's default lets the back key close the dialog
        // without running SimpleDialogButtonListener.
        alertDialog.show();
    }
}
