// Stand-in for iFlytek's speech SDK (no served package recognises speech): set-up only logs the
// parameters it was given.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		Log.i(SpeechRecognizer.TAG, "createUtility " + params);
		return new SpeechUtility();
	}
}
