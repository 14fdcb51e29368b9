/*
 * Starts the SDK's server requests as background tasks and provides the blocking HTTP helpers
 * those tasks call. connectServer posts URL-encoded form data over HTTPS and parses a JSON object;
 * connectServer_Get fetches a JSON array. Both log failures and return an empty JSON value instead
 * of throwing, so callers see failure only as missing content. getDefaultData first checks
 * connectivity and skips the request when offline. addDeviceData and UnicodeToString are helpers
 * for building requests and reading responses.
 */
package com.zallavio.ISGameSDK;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 與Server連線Class
 *
 */
public class HttpControler{
	private static final String TAG = "HttpControler";
	/**
	 * Created lazily on the first getInstance call and shared by all callers.
	 */
	protected static HttpControler instance = null;
    /**
     * Each task field holds the most recently started task of its kind; a new call replaces the
     * reference.
     */
    private static Http_Default mHttp_Default;
    private static Http_Payment_Token mHttp_Payment_Token; 
    private static Http_Payment_Check mHttp_Payment_Check; 
    private static Http_Product_List mHttp_Product_List;
    /**
     * Result of the last connectivity check in getDefaultData.
     */
    private static boolean Net_Status;
	/** 
	 * 此法為Singleton，因此在此建立instance
	 * 並且可用此進行與Server連線
	 * @return
	 */
	public static HttpControler getInstance() { 
        if (instance == null) {
            instance = new HttpControler(); 
        }
        return instance;
    }
	/**
	 * Call SDK Api
	 */
	protected void getDefaultData() {
	    ISLog.i(TAG, "getDefaultData");
	    ConnectivityManager CM = (ConnectivityManager)Constants.SDKApplication.getSystemService(Constants.SDKApplication.CONNECTIVITY_SERVICE);
	    // Null when there is no active network; isAvailable then throws, the catch logs it and
	    // Net_Status stays false from the reset above.
	    NetworkInfo info  = CM.getActiveNetworkInfo();
	    Net_Status = false;
	    try{
	        Net_Status = info.isAvailable();
	    }catch(Exception e){
	        ISLog.ex(TAG, "get Net Status");
	    }
	    if(Net_Status){
		    ISLog.i(TAG, "Start Get Api");
	        mHttp_Default = new Http_Default();
	        mHttp_Default.execute();
	    }else
	    {
	    	ISLog.i(TAG, "網路未連線");
	    	// Cleared after showing, so the offline toast appears at most once until the flag is
	    	// set again.
	    	if(Constants.ShowDemoInfo){
	            Toast.makeText(Constants.UnityActivity, "網路未連線", Toast.LENGTH_SHORT).show();
	            Constants.ShowDemoInfo = false;
	        }
	    }
	} 
	/**
     * Get Product Info List
     */
    public void getProductList() {
	ISLog.i(TAG, "getProductList");
        // A fresh task per call, because an AsyncTask instance can be executed only once.
        mHttp_Product_List = new Http_Product_List();
        mHttp_Product_List.execute();
    }
    /**
     * Get Product Payment Token
     */
    public void getPaymentToken(String hash){
	ISLog.i(TAG, "getPaymentToken");
	mHttp_Payment_Token = new Http_Payment_Token();
	// setHash is chained on the new task before it is executed.
	mHttp_Payment_Token.setHash(hash).execute();
    }
    /**
     * Payment ERROR Send Receipt to check
     */
    public void paymentCheck(String receipt){
	ISLog.i(TAG, "paymentCheck");
	mHttp_Payment_Check = new Http_Payment_Check();
	mHttp_Payment_Check.setReceipt(receipt).execute();
    }

    /**
	 * 與 Server 建立連線(POST)
     * @param connect_url
     * 連線of URL
     * @param postdata
     * post 時 須匯入的資料
     * @return
     * Server 回傳of 
     */
	public JSONObject connectServer(String connect_url, HashMap<String, String> postdata) {
		// Blocking network call, so it must run off the main thread, as the AsyncTask callers do;
		// Android rejects network access on the main thread.
		ISLog.i(TAG, "connectServer");
		ISLog.i(TAG, "URL = "+connect_url);
		ISLog.i(TAG, "PostData = "+postdata);
        HttpsURLConnection conn = null;
        // Pairs are joined in HashMap iteration order, with keys and values URL-encoded.
        String PostDataList = getPostDataList(postdata);
        BufferedReader br = null;
        OutputStream outStream = null;
        JSONObject RespData = new JSONObject();
        
        // The encoded form data is ASCII, so the byte count equals the character count and
        // Content-Length matches the body.
        byte[] entitydata = PostDataList.getBytes();
        try {
        	
            URL url = new URL(connect_url);
            // connect_url must be an https URL, since the connection is cast to
            // HttpsURLConnection.
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Length", String.valueOf(entitydata.length));
            conn.setRequestMethod("POST");
            // A timeout raises SocketTimeoutException, an IOException, so the method then returns
            // the empty object.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.connect();            
            // used to send post data
            outStream = conn.getOutputStream();
            outStream.write(entitydata);
            outStream.flush();
            outStream.close();
            // For an HTTP error status getInputStream throws IOException, which also leads to the
            // empty object.
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            ISLog.i(TAG, "StringBuilder = "+sb.toString());
            br.close();
            try{
                String Return = sb.toString();
                // Keeps only the text from the first opening brace to the last closing brace; for
                // example <pre>{"a":1}</pre> gives {"a":1}, and text with no brace makes substring
                // throw, leaving RespData empty.
                Return = Return.substring(Return.indexOf("{"), Return.lastIndexOf("}")+1);
                ISLog.i(TAG, "Return = "+Return);
            	RespData = new JSONObject(Return);
            }catch(Exception e){
            	ISLog.i(TAG, e.toString());
            }
            // These reads only feed the log; the result is already parsed.
            ISLog.i(TAG, " Message = "+conn.getResponseMessage());
            ISLog.i(TAG, " Data = "+conn.getDate());
			ISLog.i(TAG, " ResponseCode = "+conn.getResponseCode());
            
        } catch (IOException e) {
            ISLog.i(TAG, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            } 
        }
        ISLog.i(TAG, "與 server 連線完畢!");
        // An empty object means the request, the read or the parse failed, or the server sent an
        // empty object.
        return RespData;
	}
	/**
	 * 與 Server 建立連線(GET)
     * @param connect_url
     * 連線of URL
     * @return
     * Server 回傳of 
	 */
	public JSONArray connectServer_Get(String connect_url) {
		ISLog.i(TAG, "connectServer_Get");
		ISLog.i(TAG, "URL = "+connect_url);
        // A plain HttpURLConnection, so both http and https URLs work here.
        HttpURLConnection conn = null;
        BufferedReader reader = null;        
        JSONArray RespData = new JSONArray();
        try { 
            // Thread.interrupted clears the flag; the thrown exception is caught below, returning
            // the empty array.
            if (Thread.interrupted()) 
            {// 執行緒被中斷時停止
                throw new InterruptedException();
            }
            URL url = new URL(connect_url);
            conn = (HttpURLConnection) url.openConnection(); 
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.connect();
            if (Thread.interrupted()) 
            {// 執行緒被中斷時停止
                throw new InterruptedException();
            }
            // Decoded as UTF-8, whereas connectServer reads with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")); 
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            reader.close(); 
            ISLog.i(TAG, "StringBuilder = "+sb.toString());
            try{
            	// The body must be a JSON array at top level; anything else leaves RespData empty.
            	RespData = new JSONArray(sb.toString());
            }catch(Exception e){
            	ISLog.i(TAG, e.toString());
            } 
            ISLog.i(TAG, "RespData = "+RespData.toString());
        } catch (Exception e) {
            // Catches every exception, including the interruption thrown above.
            ISLog.ex(TAG, "BufferedReader  : " + e);
        } finally {
            if (conn != null) {
                conn.disconnect(); 
            } 
        }
        return RespData;
	}
	
	/**
	 * 將map 值轉成URL格式字串
     * @param postdata
     * 欲post 之 HashMap<String, String>
     * @return
     * 以&連符之String
	 */
	private String getPostDataList(HashMap<String, String> postdata){
		ISLog.i(TAG, "getPostDataList");
		String query = "";
        // Example: {a=1, b=x&y} gives a=1&b=x%26y (order may vary), and an empty map gives an
        // empty string. A null value is sent as the text "null".
        for (String key : postdata.keySet()) {
            // query is empty only before the first pair, since each pair adds at least an equals
            // sign.
            if(query.equals("")){
                query = query + encode(key) + "=" + encode(postdata.get(key));
            }else{
                query = query + "&" + encode(key) + "=" + encode(postdata.get(key));
            }
        }
	    return query;
	}

	private String encode(String value){
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below does not run
			// in practice.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * 將unicode 轉成正常文字
	 *
	 */
	protected String UnicodeToString(String msg){
		ISLog.i(TAG, "UnicodeToString");
		ISLog.i(TAG, "msg = "+msg);
	    String before_string,after_string;
            int count =0;
	    // Each pass handles one distinct escape, and at most 100 distinct escapes are converted.
	    while(count < 100 && msg.indexOf("\\u") != -1)
	    {
                //------- 取得字串以及字串所在之位置
                before_string = msg.substring(msg.indexOf("\\u"),msg.indexOf("\\u")+6);
                //------- 處裡靜碼轉換
                after_string =Character.toString((char)Integer.parseInt(before_string.replace("\\u",""),16));
                // replace changes every copy of that escape, so repeated escapes take one pass.
                msg = msg.replace(before_string, after_string);
                count ++;
            }
	    ISLog.i(TAG, "chang to msg = "+msg);
            return msg;
	}
	/**
	 * 添加 Device Data
     * @param postData
     * HashMap<String, String>
     * @return
     * HashMap<String, String>
	 *
	 */
	protected HashMap<String, String> addDeviceData(HashMap<String, String> postData){
		// Mutates and returns the same map; these keys overwrite any caller values, and mac and
		// imei are always sent empty.
		ISLog.i(TAG, "addDeviceData");
            postData.put("device_id", Constants.Advertising_ID);
            postData.put("mac", "");
            postData.put("imei", "");
            postData.put("device", Constants.DEVICE);
                return postData;
	}
}
