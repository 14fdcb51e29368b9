package com.weltenia.commons.file.json;

/**
 * Unchecked failure of JSON parsing or conversion.
 */
public class JSONException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
