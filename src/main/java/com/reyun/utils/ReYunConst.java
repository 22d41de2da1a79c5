package com.reyun.utils;

/**
 * 
 *  sdk相关的个人参数控制
 *
 */
public class ReYunConst {
	
	/**
	 * 应用日志tag
	 * 
	 */
	public static final String TAG = "ReYunChannel";
	
	/**
	 * 是否打印调试信息。
	 * 默认为关，开发者可改为开关控制
	 * 正式发布时需要改为false,减少烦人的log
	 */
	public static boolean  DebugMode = false;
	
	/**
	 * baseurl
	 */
	public static final String BASE_URL = "http://log.channel-sdk.example/";
	
	/**
	 * connction Timeout 5s
	 */
	public static final int REQUEST_TIMEOUT=5*1000;
	
	/**
	 * scoket Timeout 5s
	 */
	public static final int SO_TIMEOUT=5*1000;
	

	/**
	 * connction Timeout 45s
	 */
	public static final int WAP_REQUEST_TIMEOUT=45*1000;
	
	/**
	 * scoket Timeout 45s
	 */
	public static final int WAP_SO_TIMEOUT=45*1000;

	/**
	 * Unlike the constants above, this name is not final and can be reassigned at runtime.
	 */
	public static String ry_sdk_name="android_channel";

	/**
	 * The version string is also not final, so any code may change it after load.
	 */
	public static String ry_sdk_ver="1.0.4";

}
