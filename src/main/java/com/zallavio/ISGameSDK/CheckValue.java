package com.zallavio.ISGameSDK;

/**
 * Presence check for settings and replies: null and "" count as missing. Numbers and booleans,
 * 0 and false included, count as present.
 */
public class CheckValue {

	public static boolean checkValue(Object value) {
		return value != null && !"".equals(value);
	}
}
