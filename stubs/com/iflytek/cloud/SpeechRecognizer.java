// Stand-in for iFlytek's speech recognizer (no served package recognises speech): it takes the
// written audio and reports begin, each write's volume and end, then an error that says no speech
// service is here. It recognises nothing.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

	static final String TAG = "SpeechRecognizer";
	private final Map<String, String> params = new HashMap<>();
	private RecognizerListener listener;

	public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		if (initListener != null) {
			initListener.onInit(0);
		}
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public int startListening(RecognizerListener listener) {
		this.listener = listener;
		Log.i(TAG, "listening " + params);
		listener.onBeginOfSpeech();
		return 0;
	}

	/** Reports the loudness of 16-bit little-endian PCM as a volume from 0 to 30. */
	public int writeAudio(byte[] buffer, int offset, int length) {
		if (listener == null) {
			return -1;
		}
		int peak = 0;
		for (int i = offset; i + 1 < offset + length; i += 2) {
			peak = Math.max(peak, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
		}
		listener.onVolumeChanged(peak * 30 / 32768);
		return 0;
	}

	public void stopListening() {
		if (listener == null) {
			return;
		}
		RecognizerListener done = listener;
		listener = null;
		done.onEndOfSpeech();
		done.onError(new SpeechError("no speech service is here"));
	}

	public void cancel() {
		listener = null;
	}
}
