// Stand-in for iFlytek's speech SDK (no served package recognises speech): an error with its
// description.
package com.iflytek.cloud;

public class SpeechError extends Exception {

	public SpeechError(String description) {
		super(description);
	}

	public String getErrorDescription() {
		return getMessage();
	}
}
