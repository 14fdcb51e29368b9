/* Stand-in for the in-app billing helper's IabException (stubs/): a billing call that failed, with its result. */
package com.smartmobilesoftware.util;

public class IabException extends Exception {

	public IabException(int response, String message) {
		super(new IabResult(response, message).toString());
	}
}
