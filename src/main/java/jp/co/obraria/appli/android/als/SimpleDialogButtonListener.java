/*
 * Handles the button of the simple dialog by reporting 0 to the native onDialogButton callback,
 * then restoring immersive mode.
 */
package jp.co.obraria.appli.android.als;

import android.content.DialogInterface;

class SimpleDialogButtonListener implements DialogInterface.OnClickListener
{
    final SimpleDialogRunnable owner;

    SimpleDialogButtonListener(final SimpleDialogRunnable runnable)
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
