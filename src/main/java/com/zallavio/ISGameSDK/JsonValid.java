package com.zallavio.ISGameSDK;

import org.json.JSONObject;

/**
 * Reads a server reply. A reply is valid when its "valid" field is true; a null reply reads as
 * empty.
 */
public class JsonValid {

	private JSONObject mJson;

	public JsonValid(JSONObject json) {
		mJson = json;
	}

	public boolean isValid() {
		return mJson != null && mJson.optBoolean("valid", false);
	}

	/** The field as text, e.g. msgId 1411 gives "1411"; "" when the field is missing. */
	public String getValue(String key) {
		if (mJson == null) {
			return "";
		}
		return mJson.optString(key, "");
	}

	/** The nested object, or null when it is missing. */
	public JSONObject getObject(String key) {
		if (mJson == null) {
			return null;
		}
		return mJson.optJSONObject(key);
	}
}
