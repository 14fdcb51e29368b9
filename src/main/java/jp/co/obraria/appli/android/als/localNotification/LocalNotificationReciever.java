/*
 * Receives a scheduled local-notification broadcast, reads the text, title and request code from
 * its extras, builds the notification through LocalNotificationFactory and posts it.
 */
package jp.co.obraria.appli.android.als.localNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotificationReciever extends BroadcastReceiver {
    private static final String TAG = LocalNotificationUtil.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        //伝達された通知内容.
        String message = intent.getStringExtra("local_notification_text");

        //LocalPush登録時に設定したReqCode.
        int reqCode = intent.getIntExtra("local_notification_request_code", -1);

        //タイトルを取得.
        String title = intent.getStringExtra("local_notification_title");

        //通知の作成
        Notification notification =
                LocalNotificationFactory.CreateLocalNotification(context, message, reqCode, title);

        //通知
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Always posts under id 0, so each new notification replaces the one already shown,
        // whatever its request code.
        notificationManager.notify(0, notification);
    }
}
