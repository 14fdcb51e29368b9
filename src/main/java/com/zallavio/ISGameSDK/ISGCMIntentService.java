/*
 * Processes incoming Google Cloud Messaging intents on the IntentService worker thread and turns
 * data messages into a status-bar notification. onHandleIntent classifies each intent with
 * GoogleCloudMessaging.getMessageType. Send-error, deleted and unknown types are only logged;
 * regular messages go to sendNotification. sendNotification builds the notification from app
 * resources and the "message_content" extra. Both icon helpers resolve drawables by name and fall
 * back to the application icon, and the wake lock held through ISGCMBroadcastReceiver is released
 * at the end of every call.
 */
package com.zallavio.ISGameSDK;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class ISGCMIntentService extends IntentService{
    private static final String TAG = "ISGCMIntentService";

    public ISGCMIntentService() {
        super("ISGCMIntentService");
    }
    private NotificationManager mNotiManager;
    /**
     * A fixed id means each new notification replaces the one already shown instead of stacking
     * beside it.
     */
    private final int NOTIFICATION_ID = 1;

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        try{
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            // An intent without extras is ignored; if getExtras returned null, isEmpty throws and
            // the catch below only logs it.
            if (!extras.isEmpty()) { // has effect of unpacking the message from the intent
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    ISLog.i(TAG, "Send error: " + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    ISLog.i(TAG,"Delete messages on server: " + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    ISLog.i(TAG, "Received: " + extras.toString());
                    // Post notification of received message.
                    sendNotification(extras);
                }else{
                    ISLog.i(TAG, "Else: " + extras.toString());
                }
            }}catch(Exception e){
                // Errors are logged and not rethrown, so control still reaches the wake-lock
                // release after this block.
                ISLog.i(TAG, e.toString());
            }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        ISGCMBroadcastReceiver.completeWakefulIntent(intent);
    }


    @SuppressLint("NewApi")
    private void sendNotification(Bundle bundle) {
        ISLog.i(TAG, "sendNotification");
        if(bundle != null){
            mNotiManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Code required for Notification
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

            String appname;
            // The title comes from a string resource named gcm_title, looked up by name at
            // runtime; if the app lacks it, getIdentifier gives 0, getText throws, and no
            // notification is posted for this message.
            Resources r =getResources();
            /***** GCM Title from string.xml *****/
            appname = r.getText(r.getIdentifier("gcm_title", "string", getApplicationInfo().packageName)).toString();
            mBuilder.setContentTitle(appname);

            mBuilder.setSmallIcon(AppActionBarIconId());
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), AppIconId()));

			/**立即執行 冒泡Flash、震動 **/
            try{
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
            }catch(Exception e){
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
            }
            // The same message_content text fills both the collapsed line and the expanded
            // big-text style.
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(bundle.getString("message_content")));
            mBuilder.setContentText(bundle.getString("message_content"));

            // Intent Open the MainActivity after Click
            if( Constants.UnityActivity != null ){
                // Tapping reopens the running Unity activity's class; FLAG_ACTIVITY_SINGLE_TOP
                // reuses it when it is already on top, and FLAG_CANCEL_CURRENT replaces any
                // earlier PendingIntent with request code 0.
                Intent intent = new Intent(Constants.UnityActivity, Constants.UnityActivity.getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(Constants.UnityActivity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(contentIntent);
            }else{
                // Without a live Unity activity, the package's own launch intent is used instead.
                PackageManager pm = this.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(this.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(contentIntent);

            }


			/*STATUS_BAR 刪除 Notification**/
            Notification noti = mBuilder.build();
            // Auto-cancel removes the notification from the status bar once the user taps it.
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotiManager.notify(NOTIFICATION_ID, noti);

        }


    }

    private int AppIconId(){
        ISLog.i(TAG, "AppIconId");
        String packageName = getPackageName();
        int resId = this.getResources().getIdentifier("gcm_icon", "drawable", packageName);
        // getIdentifier returns 0 when no gcm_icon drawable exists, in which case the application
        // icon is used.
        if (resId == 0) {
            ISLog.i(TAG, "resId == 0");
            resId = getApplicationContext().getApplicationInfo().icon;
        }
        return resId;
    }


    private int AppActionBarIconId(){
        ISLog.i(TAG, "AppActionBarIconId");
        String packageName = getPackageName();
        int resId = this.getResources().getIdentifier("actionbar_icon", "drawable", packageName);
        // actionbar_icon is used only on Lollipop or later and only when it exists; otherwise the
        // small icon reuses whatever AppIconId picks for the large icon.
        if (resId == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ISLog.i(TAG, "resId == 0");
            resId =  AppIconId();
        }
        return resId;
    }
}
