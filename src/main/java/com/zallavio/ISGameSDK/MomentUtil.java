package com.zallavio.ISGameSDK;

/**
 * The app activity types that the Google+ sign-in asks to write.
 */
public class MomentUtil {

	public static final String[] ACTIONS = {
			"http://schemas.google.com/AddActivity",
			"http://schemas.google.com/BuyActivity",
			"http://schemas.google.com/CheckInActivity",
			"http://schemas.google.com/CommentActivity",
			"http://schemas.google.com/CreateActivity",
			"http://schemas.google.com/ListenActivity",
			"http://schemas.google.com/ReserveActivity",
			"http://schemas.google.com/ReviewActivity"
	};
}
