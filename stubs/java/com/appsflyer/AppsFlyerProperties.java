/* Stand-in for AppsFlyer's AppsFlyerProperties (stubs/): how user emails are hashed. */
package com.appsflyer;

public class AppsFlyerProperties {

	/** Each name is the MessageDigest algorithm used. */
	public enum EmailsCryptType {
		MD5
	}
}
