// Stand-in for iFlytek's speech SDK (no served package recognises speech): the parameter names
// the game sets.
package com.iflytek.cloud;

public class SpeechConstant {
	public static final String APPID = "appid";
	public static final String ENGINE_TYPE = "engine_type";
	public static final String LANGUAGE = "language";
	public static final String ACCENT = "accent";
	public static final String SAMPLE_RATE = "sample_rate";
	public static final String VAD_EOS = "vad_eos";
	public static final String ASR_PTT = "asr_ptt";
}
