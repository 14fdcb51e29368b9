/*
 * Builds request envelopes for a JSON API and posts them. Each builder wraps one action element in
 * a "requests" array beside a "header" object. postJson sends the result as a UTF-8
 * application/json body through an async client, whose outcome reaches the given handler. Builders
 * return null when org.json throws.
 */
package jp.co.obraria.appli.android.als;

import android.content.Context;

import com.weltenia.commons.http.WelteniaAsyncHttpClient;
import com.weltenia.commons.http.WelteniaAsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * The five arguments go unchanged into the "data" object of a single isweetyFBLogin action; a
     * null argument makes put remove that key, so it is absent from "data".
     */
    public static JSONObject createCodeValidateJson(Context context, String FBid, String uuid, String name,
            String email, String FBtoken) {
        JSONObject json = null;
        try {
            JSONObject body = new JSONObject();
            body.put("fbid", FBid);
            body.put("uuid", uuid);
            body.put("name", name);
            body.put("email", email);
            body.put("fbtoken", FBtoken);

            JSONObject elementRequest = new JSONObject();
            elementRequest.put("action", "isweetyFBLogin");
            elementRequest.put("data", body);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(elementRequest);

            json = new JSONObject();
            json.put("requests", jsonArray);
            // If the header builder returns null, put with a null value drops the "header" key
            // instead of failing.
            json.put("header", createDummyJsonHeader(context));

        } catch (JSONException e) {
            json = null;
        }
        return json;
    }

    public static JSONObject createLocalPushJson(Context context) {
        JSONObject json = null;
        try {
            JSONObject elementRequest = new JSONObject();
            elementRequest.put("action", "pushNotification");

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(elementRequest);

            json = new JSONObject();
            json.put("requests", jsonArray);
            json.put("header", createDummyJsonHeader(context));

        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    /**
     * Builds a header with encrypt type 0, an empty time stamp, a fixed uuid and a fresh iv on
     * each call.
     */
    private static JSONObject createDummyJsonHeader(Context context) {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("request_encrypt_type", 0);
            json.put("time_stamp", "");

            String iv = "";
            Random random = new Random(); // Use for generating iv
            final char AB[] =
                    "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
                            .toCharArray();

            // Generating a 16-character iv
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                // Each of the 16 picks is uniform over the 62 letters and digits, so the iv is
                // always 16 alphanumeric characters.
                sb.append(AB[random.nextInt(AB.length)]);
            }
            iv = sb.toString();

            try {
                json.put("uuid", "xxxxxxxxxxx");
            } catch (Exception e) {
            }
            json.put("iv", iv);

        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public static void postJson(Context context, String url, JSONObject json,
            WelteniaAsyncHttpResponseHandler mHttpResponseHandler) {

        WelteniaAsyncHttpClient mHttpClient = new WelteniaAsyncHttpClient();
        StringEntity entity;
        try {
            // json must be non-null; toString serializes it and the entity carries it as UTF-8.
            entity = new StringEntity(json.toString(), "application/json", "UTF-8");
            mHttpClient.post(context, url, entity, "application/json", mHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            System.out.println("87878787");
        }
    }
}
