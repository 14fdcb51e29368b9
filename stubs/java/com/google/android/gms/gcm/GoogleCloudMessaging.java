/**
 * Stand-in for Google Play services' GoogleCloudMessaging (stubs/): register gives a registration id made from the app
 * package and sender ids; the message type is the intent's "message_type" extra, "gcm" when absent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((mContext.getPackageName() + "|" + Arrays.toString(senderIds)).getBytes("UTF-8"));
            StringBuilder id = new StringBuilder("APA91b");
            for (int i = 0; i < 20; i++) {
                id.append(String.format("%02x", hash[i] & 0xff));
            }
            Log.i("StubGCM", "register " + Arrays.toString(senderIds) + " -> " + id);
            return id.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
