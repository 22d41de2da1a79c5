// Stand-in for iFlytek's speech SDK (no served package recognises speech): the recognizer's
// callbacks, in the form the game calls them.
package com.iflytek.cloud;

public interface RecognizerListener {
	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onEvent(int eventType, int arg1, int arg2, String obj);

	void onVolumeChanged(int volume);

	void onError(SpeechError error);

	void onResult(RecognizerResult result, boolean isLast);
}
