// Stand-in for iFlytek's speech SDK (no served package recognises speech): a piece of recognised
// text.
package com.iflytek.cloud;

public class RecognizerResult {

	private final String text;

	public RecognizerResult(String text) {
		this.text = text;
	}

	public String getResultString() {
		return text;
	}
}
