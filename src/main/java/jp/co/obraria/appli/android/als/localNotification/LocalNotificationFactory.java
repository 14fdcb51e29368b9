/*
 * Builds an auto-cancelling notification with the given title and message that, when tapped, opens
 * AppActivity with INTENT_KEY_LOCAL_PUSH set to true. The id is used only as the PendingIntent
 * request code. Posting the notification is left to the caller, such as LocalNotificationReciever,
 * and the icons come from app resources.
 */
package jp.co.obraria.appli.android.als.localNotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.Tellera.ikemenals2017.R;

import jp.co.obraria.appli.android.als.AppActivity;

public class LocalNotificationFactory {

    public static final String INTENT_KEY_LOCAL_PUSH = "INTENT_KEY_LOCAL_PUSH";

    @SuppressWarnings("deprecation")
    public static Notification CreateLocalNotification(Context context, String msg, int id, String title) {
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.messenger_bubble_large_white);
        Intent notificationIntent = new Intent(context, AppActivity.class);
        notificationIntent.putExtra(INTENT_KEY_LOCAL_PUSH, true);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setSmallIcon( R.drawable.messenger_bubble_large_blue );
        mBuilder.setLargeIcon( iconBitmap );
        mBuilder.setTicker( msg );
        mBuilder.setContentTitle( title );
        mBuilder.setContentText( msg );
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code and
        // intent. A notification built earlier with the same id then loses its working tap action,
        // and only the newest one opens the app.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, id, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        mBuilder.setAutoCancel( true );

        return mBuilder.build();
    }
}
