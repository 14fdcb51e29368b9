/*
 * Fans analytics events out to the ISAF, ISGA and ISADJust trackers. There are fixed events for
 * finished launch, role creation and billing, plus a generic trackEvent that picks the trackers by
 * the length of the event name.
 */
package com.zallavio.ISGameSDK;

public class ISGame_EventController {
	private static final String TAG = "ISGame_EventController";

	protected static void trackInitEvent (){
		ISLog.i(TAG, "trackInitEvent");	
		ISLog.i(TAG,"InitState : AF = "+Constants.InitAFCheck+" Billing = "+Constants.InitBillingCheck);
		// Sends only when both flags are true. A call with either flag false does nothing, so it
		// must be called again after the other init completes.
		if(Constants.InitAFCheck==true && Constants.InitBillingCheck==true){
			ISLog.i(TAG, "Start trackInitEvent");	
			ISAF.getInstance().trackEvent(Constants.Event_FinishLaunching, null); 
			ISGA.getInstance().sendTrackEvent(Constants.Event_FinishLaunching, Constants.Event_GAAction, null, null, false, false, null, null);
			ISADJust.trackInitEvent();
		}
	}


	protected static void trackNickNameEvent (){
		ISLog.i(TAG, "trackNickNameEvent");		
		ISAF.getInstance().trackEvent(Constants.Event_CreateRole, null);
		ISGA.getInstance().sendTrackEvent(Constants.Event_CreateRole, Constants.Event_GAAction, null, null, false, false, null, null);
		ISADJust.trackNickNameEvent();
	}

	protected static void trackBillingEvent(){
		ISLog.i(TAG, "trackBillingEvent");	
		ISLog.i(TAG, "Price = "+  Constants.Product_Price);	
		ISAF.getInstance().trackBillingEvent();
		ISGA.getInstance().sendBillingTrackEvent();
		ISADJust.trackBillingEvent();
	}

	public static void  trackEvent(String EventName,String EventValue){
		ISLog.i(TAG, "trackEvent");		
		// Names of exactly six characters go only to ISADJust, and EventValue is dropped. For
		// example, "abc123" goes there, while "level_up" (eight characters) goes to ISAF and ISGA.
		// A null name throws.
		if(EventName.length()!=6){
			ISLog.i(TAG, "track AF GA Event");	
			ISAF.getInstance().trackEvent(EventName, EventValue);
			ISGA.getInstance().sendTrackEvent(EventName, EventValue, null, null, false, false, null, null);
		}else{
			ISLog.i(TAG, "track ADJust Event");	
			ISADJust.trackEvent(EventName);
		}
	}


}
