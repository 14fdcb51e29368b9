/*
 * Maps a language code to a Locale and applies it to the resources of the stored context.
 * setLocale records the code in Constants.ISGame_Locale, which getLocale later reads back. Codes
 * outside the supported list fall back to the device's default locale.
 */
package com.zallavio.ISGameSDK;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Arrays;
import java.util.Locale;

public class Zone {

	/**
	 * Codes must match exactly, case included: "zh_TW" splits into language "zh" and country "TW",
	 * and "en" gives a language only.
	 */
	private String[] support_locals = {"en","zh_TW"};

	private static final String TAG = "Zone";

	private Context mContext;

	public Zone(Context context){
		mContext = context;
	}

	public void setLocale(String language) {
		ISLog.i(TAG , "Now set local : "+language);

		Constants.ISGame_Locale = language;
		Locale locale = getLocaleFromPref(language);
		Configuration config = mContext.getResources().getConfiguration();
		overwriteConfigurationLocale(config, locale);
	}

	public Locale getLocale() {
		return getLocaleFromPref(Constants.ISGame_Locale);
	}

	private void overwriteConfigurationLocale(Configuration config, Locale locale){

		ISLog.i(TAG,"overwriteConfigurationLocale");

		// Below API 17 the locale is not set on config, so updateConfiguration reapplies it
		// unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(locale);
		}
		mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
	}

	protected Locale getLocaleFromPref(String lang) {

		ISLog.i(TAG,"getLocaleFromPref");

		Locale locale;
		// A null code is not in the list, so it also falls back to the default without reaching
		// split.
		if(Arrays.asList(support_locals).contains(lang)) {
			String tmp[] = lang.split("_");
			if(2 == tmp.length) {
				locale = new Locale(tmp[0], tmp[1]);
			} else {
				locale = new Locale(tmp[0]);
			}
		} else {
			locale = Locale.getDefault();
		}
		return locale;
	}
}
