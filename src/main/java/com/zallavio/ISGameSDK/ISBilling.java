/*
 * Runs in-app purchases and the recovery of unfinished ones, keeping all per-purchase state in
 * static fields of Constants, so any instance of this class works on the same data. A purchase
 * goes from GoogleIAB_BuyProduct to a payment-token request, while a recovery goes from
 * CheckRecoup through StartRecoup to a receipt check on the payment server. Platform steps (get,
 * buy, consume, get_price) run in ISBillingActivity, which is started with an "action" extra.
 * Results come back through CheckConsume, CheckClearFlag, ClearFlag or PurchaseError, and each of
 * these picks the recoup or buy callback from Recoup_Receipt.
 */
package com.zallavio.ISGameSDK;

import android.content.Context;
import android.content.Intent;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ISBilling {
	
	private static final String TAG = "ISBilling";
	
	/**
	 * Created on the first getInstance call. The public constructor still allows other instances,
	 * and they share the same Constants state.
	 */
	private static ISBilling instance = null;
	public static ISBilling getInstance() {
        if (instance == null) {
            instance = new ISBilling();
        }
        return instance;
    }
	
	public ISBilling() {};
	
	/**
	 * Reloads the pending product id, and then its recoup type, from app-private files, decrypting
	 * each with the fixed key. The recoup type is read only if the product id read succeeds.
	 * Recovery starts only when Product_ID passes CheckValue; otherwise the recoup success
	 * callback reports that nothing needs recovering.
	 */
	public void CheckRecoup() {
		ISLog.i(TAG, "CheckRecoup");
		
		ISLog.i(TAG, "Start Read Product_ID");
		try (FileInputStream fis = Constants.UnityActivity.openFileInput("Payment_Data_Product_ID")) {
			// available() is taken as the whole file length, and one read fills the buffer.
			byte[] fis_byte = new byte[fis.available()];
			fis.read(fis_byte);
			Constants.Product_ID = new String(Encryption.Decrypt(fis_byte, "SDK12345"));
			ISLog.i(TAG, "Product_ID = " + Constants.Product_ID);
			
			try (FileInputStream fis2 = Constants.UnityActivity.openFileInput("Payment_Data_Product_RecoupType")) {
				byte[] fis2_byte = new byte[fis2.available()];
				fis2.read(fis2_byte);
				Constants.Product_RecoupType = new String(Encryption.Decrypt(fis2_byte, "SDK12345"));
				ISLog.i(TAG, "Product RecoupType = " + Constants.Product_RecoupType);
			} catch(Exception e) {
				ISLog.ex(TAG, "Read Product RecoupType : " + e);
			}
		} catch(Exception e) {
			ISLog.ex(TAG, "Read Product_ID : " + e);
		}
		
		if(CheckValue.checkValue(Constants.Product_ID)) {
			StartRecoup();
		} else {
			ISLog.i(TAG, "無需補單");
			Constants.cal_ISGameCallback.GoogleIAB_RecoupSuccessCallback("無需補單");
		}
	}
	
	/**
	 * Setting Recoup_Receipt first makes every later success or error callback take its recoup
	 * variant. A receipt already held in memory goes straight to the payment server; otherwise one
	 * is requested through the activity.
	 */
	protected void StartRecoup() {
		ISLog.i(TAG, "StartRecoup");
		Constants.Recoup_Receipt = true;
		
		if(CheckValue.checkValue(Constants.GoogleIAB_Receipt)) {
			HttpControler.getInstance().paymentCheck(Constants.GoogleIAB_Receipt);
			ISLog.i(TAG, "傳送Receipt 至Payment Server");
		} else {
			StartGoogleGetReceipt();
			ISLog.i(TAG, "向Google Play索取Receipt ，傳送Receipt至Payment Server");
		}
	}
	
	/**
	 * If the lookup throws, "" is returned, but Product_RecoupType keeps whatever value it held
	 * before.
	 */
	protected String GetProduct_RecoupType() {
		ISLog.i(TAG, "GetProductType");
		ISLog.i(TAG, "Product_List = " + Constants.Product_List);
		ISLog.i(TAG, "Product_ID = " + Constants.Product_ID);
		try{
			Constants.Product_RecoupType = Constants.Product_List.get(Constants.Product_ID);
			ISLog.i(TAG, "Product_RecoupType = " + Constants.Product_RecoupType);
			
			return Constants.Product_RecoupType;
		} catch(Exception e) {
			ISLog.ex(TAG, "No this Product ID in Product List : " + e);
			return "";
		}
	}
	
	/**
	 * Clears Recoup_Receipt so that results are reported through the buy callbacks. An id missing
	 * from Product_List fails at once and resets the static data. A valid one caches its recoup
	 * type before the token request uses the hash.
	 */
	public void GoogleIAB_BuyProduct(String product_id, String hash) {
		ISLog.i(TAG,"GoogleIAB_BuyProduct");
		ISLog.i(TAG, "Product_ID = " + product_id + " ,Hash = " + hash);
		Constants.Recoup_Receipt = false;
		Constants.Product_ID = product_id;
		if(CheckProductID()) {
			GetProduct_RecoupType();
			HttpControler.getInstance().getPaymentToken(hash);
		} else {
			Constants.cal_ISGameCallback.GoogleIAB_BuyProductErrorCallback("ProductID 錯誤");
			ClearStaticData();
		}
	}
	
	/**
	 * Each Start method launches ISBillingActivity and sends only an action name, so the activity
	 * reads the product and other data from Constants.
	 */
	protected void StartGoogleGetReceipt() {
		ISLog.i(TAG,"StartGoogleGetReceipt");
        Intent _intent = new Intent();
        _intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISBillingActivity");
        _intent.putExtra("action", "get");
        Constants.UnityActivity.startActivity(_intent);
	}
	
	protected void StartGoogleBuy() {
		ISLog.i(TAG,"StartGoogleBuy");
		ISLog.i(TAG, "Product_ID = " + Constants.Product_ID);
        Intent _intent = new Intent();
        _intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISBillingActivity");
        _intent.putExtra("action", "buy");
        Constants.UnityActivity.startActivity(_intent);
	}

	public void StartGoogleConsume() {
		ISLog.i(TAG,"StartGoogleConsume");
        Intent _intent = new Intent();
        _intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISBillingActivity");
        _intent.putExtra("action", "consume");
        Constants.UnityActivity.startActivity(_intent);
	}
	
	/**
	 * Sets the test-consume flag and the product id before launching, because the activity takes
	 * both from Constants.
	 */
	public void StartGoogleConsume(String productId) {
		Constants.GoogleIABTest_ProductConsume = true;
		Constants.Product_ID = productId;
		StartGoogleConsume();
	}
	
	/**
	 * Only the exact string "true" leads to a consume, so any other value, including "" after
	 * ClearStaticData, goes straight to the Del_Receipt check.
	 */
	protected void CheckConsume() {
		ISLog.i(TAG,"CheckConsume");
		ISLog.i(TAG, "Product_RecoupType = " + Constants.Product_RecoupType);
		if("true".equals(Constants.Product_RecoupType)) {
			StartGoogleConsume();
		} else {
			CheckClearFlag();
		}
	}
	
	/**
	 * Only "true" counts as success. "false" and any other value, such as "", both end in
	 * PurchaseError, and only the log line differs.
	 */
	protected void CheckClearFlag() {
		ISLog.i(TAG, "CheckClearFlag");
		ISLog.i(TAG, "CheckMsg_Del_Receipt = " + Constants.CheckMsg_Del_Receipt);
		if("true".equals(Constants.CheckMsg_Del_Receipt)){
			ClearFlag();
		} else if("false".equals(Constants.CheckMsg_Del_Receipt)) {
			ISLog.i(TAG, "NO Need Delete Payment Data");
			getInstance().PurchaseError();
		} else {
			ISLog.i(TAG, "Del_Receipt Error");
			getInstance().PurchaseError();
		}
	}
	
	/**
	 * The success message is built as "code:msg". Recoup_Receipt is reset only on the recoup
	 * branch, and only a purchase records a billing event.
	 */
	protected void ClearFlag() {
		ISLog.i(TAG, "ClearFlag");
		ISLog.i(TAG, "Start Remove All Payment Data");
		if(Constants.Recoup_Receipt) {
			Constants.Recoup_Receipt = false;
			Constants.cal_ISGameCallback.GoogleIAB_RecoupSuccessCallback(Constants.CheckMsg_msg_code + ":" + Constants.CheckMsg_msg);
		} else {
			Constants.cal_ISGameCallback.GoogleIAB_BuyProductSuccessCallback(Constants.CheckMsg_msg_code + ":" + Constants.CheckMsg_msg);
			ISGame_EventController.trackBillingEvent();
		}
		
		OnlyClearFlag();
	}
	
	// Empties the stored payment files by reopening them for writing
	protected void OnlyClearFlag() {
		ISLog.i(TAG, "OnlyClearFlag");
		ISLog.i(TAG, "Start Remove All Payment Data");
		try{
			// Opening in MODE_PRIVATE truncates the file and the stream is closed at once, so the
			// file is left empty. Each file has its own try block, so a failure on one does not
			// stop the rest.
			FileOutputStream fos = Constants.UnityActivity.openFileOutput("Payment_Data_Product_ID", Context.MODE_PRIVATE);
			fos.close();
		} catch(Exception e) {
			ISLog.ex(TAG, "No Product ID :" + e);
		}
		
		try{
			FileOutputStream fos = Constants.UnityActivity.openFileOutput("Payment_Data_Product_RecoupType", Context.MODE_PRIVATE);
			fos.close();
		} catch(Exception e) {
			ISLog.ex(TAG, "No Product RecoupType :" + e);
		}
		
		try {
			FileOutputStream fos = Constants.UnityActivity.openFileOutput("Payment_Data_Token",Context.MODE_PRIVATE);
			fos.close();
		} catch (Exception e) {
			ISLog.ex(TAG,"No Token:" + e);
		}

		try {
			FileOutputStream fos = Constants.UnityActivity.openFileOutput("Payment_Data_Receipt",Context.MODE_PRIVATE);
			fos.close();
		} catch (Exception e) {
			ISLog.ex(TAG,"No Receipt :" + e);
		}
		
		ClearStaticData();
	}
	
	/**
	 * Error text uses "code : msg", with spaces, unlike ClearFlag. Recoup_Receipt is not reset
	 * here.
	 */
	protected void PurchaseError() {
		ISLog.i(TAG, "PurchaseError");
		ISLog.i(TAG, "Recoup_Receipt = " + Constants.Recoup_Receipt);
		if(Constants.Recoup_Receipt) {
			Constants.cal_ISGameCallback.GoogleIAB_RecoupErrorCallback(Constants.CheckMsg_msg_code + " : " + Constants.CheckMsg_msg);
		} else {
			Constants.cal_ISGameCallback.GoogleIAB_BuyProductErrorCallback(Constants.CheckMsg_msg_code + " : " + Constants.CheckMsg_msg);
		}
		
		// When Del_Receipt is "true", the stored payment files are emptied as well, with no
		// success callback.
		if("true".equals(Constants.CheckMsg_Del_Receipt)){
			OnlyClearFlag();
		} else {
			ClearStaticData();
		}
	}
	
	/**
	 * Leaves the stored payment files as they are, so a later CheckRecoup can still find the
	 * product id.
	 */
	protected void PurchaseError(String msg) {
		ISLog.i(TAG, "PurchaseError :  msg = " + msg);
		if(Constants.Recoup_Receipt) {
			Constants.cal_ISGameCallback.GoogleIAB_RecoupErrorCallback(msg);
		} else {
			Constants.cal_ISGameCallback.GoogleIAB_BuyProductErrorCallback(msg);
		}
		ClearStaticData();
	}
	
	/**
	 * Resets only the per-transaction fields. Recoup_Receipt and GoogleIABTest_ProductConsume keep
	 * their values.
	 */
	protected void ClearStaticData() {
		ISLog.i(TAG, "ClearStaticData");
		Constants.Product_ID = "";
		Constants.Product_OrderID = "";
		Constants.Product_Price = 0;
		Constants.Product_RecoupType = "";
		Constants.GoogleIAB_PayUserToken = "";
		Constants.GoogleIAB_Receipt = "";
		Constants.CheckMsg_msg_code = "";
		Constants.CheckMsg_msg = "";
		Constants.CheckMsg_Del_Receipt = "";
	}
	
	/**
	 * A lookup exception is logged, and the check then runs on the initial value of
	 * ProductIDCheck.
	 */
	protected boolean CheckProductID() {
		ISLog.i(TAG, "CheckProductID");
		String ProductIDCheck = "";
		try{
			ProductIDCheck = Constants.Product_List.get(Constants.Product_ID);
		} catch(Exception e) {
			ISLog.ex(TAG, "CheckProductID : " + e);
		}
		
		ISLog.i(TAG, "ProductIDCheck = " + CheckValue.checkValue(ProductIDCheck));
		return CheckValue.checkValue(ProductIDCheck);
	}

	/**
	 * Only starts the activity with the get_price action, and nothing is returned to the caller
	 * here.
	 */
	public void GetPrice() {
		ISLog.i(TAG, "GetPrice");
		Intent _intent = new Intent();
        _intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISBillingActivity");
        _intent.putExtra("action", "get_price");
        Constants.UnityActivity.startActivity(_intent);
	}
	
}
