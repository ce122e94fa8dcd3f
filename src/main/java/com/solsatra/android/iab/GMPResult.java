/*
 * Wraps a numeric billing response code together with a readable message built from GMPUtils'
 * description of that code. It classifies code 0 as success and code 7 as already owned.
 */
package com.solsatra.android.iab;

public class GMPResult {

	int code;
	String message;

	public GMPResult(int response, String message) {
		this.code = response;
		// A null or whitespace-only message is replaced by the code's description; otherwise the
		// description is appended in parentheses after the given message.
		if (message == null || message.trim().length() == 0) {
			this.message = GMPUtils.getInstance().getResponseDesc(response);
		} else {
			this.message = message + " (response: " + GMPUtils.getInstance().getResponseDesc(response) + ")";
		}
	}

	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public boolean isAlreadyOwned() {
		return code == 7;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	@Override
	public String toString() {
		return "GMPResult: " + getMessage();
	}
}
