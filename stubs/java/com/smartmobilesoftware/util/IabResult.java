/* Stand-in for the in-app billing helper's IabResult (stubs/): a billing response code (0 = success) with its message. */
package com.smartmobilesoftware.util;

public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message + " (response: " + response + ")";
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}
