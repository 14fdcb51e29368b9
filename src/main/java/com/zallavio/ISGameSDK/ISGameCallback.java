/*
 * Callback contract through which the SDK reports results to the host game. It is grouped by area:
 * the SDK's own login, binding and logout; Google sign-in; Facebook login, sharing and friend
 * lists; and Google in-app billing.
 */
package com.zallavio.ISGameSDK;

public interface ISGameCallback {
	
	/**
	 * ISGameLaunchActivity sends "nonlogin" here when no saved login can be resumed.
	 */
	public void ISGame_LoginCallback(String result);
	/**
	 * ISGameLaunchActivity reports refusals as state false, an empty name and a reason such as
	 * "Need Logout" or "nonlogin".
	 */
	public void ISGame_BindingCallback(Boolean state,String bindingName,String bindingInfo);
	public void ISGame_LogoutCallback(String result);
	
	public void Google_LoginSuccessCallback(String result);
	public void Google_LoginErrorCallback(String result);
	public void Google_LoginCancelCallback();
	public void Google_LogoutSuccessCallback();
	
	public void FB_GetUserInfoListCallback(String result);
	public void FB_GetInviteFriendListCallback(String result);
	public void FB_GetAuthFriendListCallback(String result);
	public void FB_LoginSuccessCallback(String result);
	public void FB_LoginErrorCallback(String error);
	public void FB_LoginCancelCallback();
	public void FB_LogoutSuccessCallback();
	public void FB_LogoutErrorCallback(String error);
	public void FB_ShareCancelCallback();
	public void FB_ShareLinkCallback();
	public void FB_SendInviteCallback(String error);
	public void FB_SendStoryCallback(String error);
	public void FB_ShareErrorCallback(String error);
	
	public void GoogleIAB_GetProductListCallback(String result);
	public void GoogleIAB_GetPriceListCallback(String result);
	public void GoogleIAB_BuyProductSuccessCallback(String result);
	public void GoogleIAB_BuyProductErrorCallback(String result);
	public void GoogleIAB_RestoreErrorCallback(String result);
	public void GoogleIAB_RecoupErrorCallback(String result);
	public void GoogleIAB_RestoreSuccessCallback(String result);
	public void GoogleIAB_RecoupSuccessCallback(String result);
}
