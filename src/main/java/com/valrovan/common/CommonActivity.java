/*
 * Extends the Unity player activity with public helpers for battery level, network type, device
 * id, manifest meta-data, the clipboard, launching web pages, photo capture, APK install and
 * restart, plus a speech-recognition bridge. onCreate hides the system bars, creates the
 * recognizer, registers the battery receiver and starts the push and ReYun SDKs; several helpers
 * depend on what it sets up. State is shared between callbacks and getters. The battery receiver
 * writes BattteryValue for GetBattteryValue. The recognizer listener writes iflyLog and mulResult,
 * which ifly_getVoiceResult reads. The touch handler changes the movie flags that startMovie and
 * stopMovie set.
 */
package com.valrovan.common;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.igexin.sdk.PushManager;
import com.valrovan.photo.PhotoTools;
import com.valrovan.stat.InterfaceCallback;
import com.reyun.sdk.ReYunChannel;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;

public class CommonActivity extends UnityPlayerActivity {

	private static int LOGIN_TYPE = 0;
	public static ClipboardManager clipboard = null;
	/**
	 * Application context captured in onCreate. getMetaDataValue and copyTextToClipboard
	 * dereference it, so they need onCreate to have run.
	 */
	private Context context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏系统栏
		hideBarFunc();
		// 讯飞语音
		onIFlyCreate(savedInstanceState);
		// 监听电量状态
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		battteryReceiver = new BattteryReceiver();
		// The receiver is registered here and keeps BattteryValue current while the activity
		// lives; onDestroy unregisters it.
		registerReceiver(battteryReceiver, intentFilter);

		context = getApplicationContext();

		// 个推
		PushManager.getInstance().initialize(this.getApplicationContext());
		// 统计回调
		mCallback = new Callback();
		// 热云
		ReYunChannel.initWithKeyAndChanelId(context, "");
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onResume() {
		super.onResume();
		// isActive starts true, so the first onResume skips the heartbeat. It restarts only after
		// onStop has cleared the flag.
		if (!isActive) {
			ReYunChannel.startHeartBeat(getApplicationContext());
			isActive = true;
		}
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
		// The flag is cleared only when the whole app has left the foreground. Moving between the
		// app's own screens does not trigger a new heartbeat.
		if (!ReYunChannel.isAppOnForeground()) {
			isActive = false;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; stat_exit then shuts the ReYun SDK
		// down.
		unregisterReceiver(battteryReceiver);
		stat_exit();
	}

	public String GetNotificationToken() {
		return PushManager.getInstance().getClientid(this.getApplicationContext());
	}

	/**
	 * isMP4Playing routes touches to the skip logic in dispatchTouchEvent. isSkipMp4 becomes true
	 * once a tap asks to skip.
	 */
	public boolean isMP4Playing = false;
	public boolean isSkipMp4 = false;

	public void startMovie() {

		isMP4Playing = true;
	}

	public void stopMovie() {
		isMP4Playing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While a movie plays, no touch is passed to the Unity view. The first ACTION_UP shows the
		// hint, sets isSkipMp4 and clears isMP4Playing, so later touches reach super again.
		if (isMP4Playing) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				Toast.makeText(getApplication(), "再次点击跳过剧情", Toast.LENGTH_SHORT).show();
				isSkipMp4 = true;
				isMP4Playing = false;
			}

		} else {
			return super.dispatchTouchEvent(ev);
		}
		return false;

	}

	private void showTxt() {
		// Adds a TextView with default LayoutParams straight to the application's WindowManager.
		TextView text = new TextView(this);
		text.setText("再次点击跳过剧情");
		WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		WindowManager.LayoutParams wmparams = new WindowManager.LayoutParams();

		wm.addView(text, wmparams);
	}

	public Callback mCallback;

	/**
	 * Each override calls super, then posts a toast on the UI thread. Code 0 reads as success and
	 * any other value as failure. All four runnables share the showText field.
	 */
	public class Callback extends InterfaceCallback {

		String showText;

		@Override
		public void initCallback(final int code) {
			super.initCallback(code);
			CommonActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (code == 0) {
						showText = "初始化成功";
					} else {
						showText = "初始化失败";
					}
					Toast.makeText(getApplication(), showText, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void loginCallback(final int code) {
			super.loginCallback(code);
			CommonActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (code == 0) {
						showText = "登陆成功";
					} else {
						showText = "登陆失败";
					}
					Toast.makeText(getApplication(), showText, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void setServerCallback(final int code) {
			super.setServerCallback(code);
			CommonActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (code == 0) {
						showText = "服务器ID成功";
					} else {
						showText = "服务器ID失败";
					}
					Toast.makeText(getApplication(), showText, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void payCallback(final int code) {
			super.payCallback(code);
			CommonActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (code == 0) {
						showText = "统计支付成功";
					} else {
						showText = "统计支付失败";
					}
					Toast.makeText(getApplication(), showText, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// 登录
	public void valrovan_login(String accountId, InterfaceCallback callback) {
	}

	// 登录服务器
	public void valrovan_loginServer(String accountId, String serverId, String serverName,
								  InterfaceCallback callback) {
	}

	// 设置服务器ID
	public void valrovan_setServerID(String serverName, String serverId, InterfaceCallback callback) {
	}

	// 支付
	public void valrovan_pay(String accountId, long currencyAmount, String currencyType, String paymentType,
						  String orderId, InterfaceCallback callback) {
	}

	// 退出游戏
	public void valrovan_exit() {

	}

	// 统计注册
	public void stat_register(String jsonData) {
	}

	// 统计登录
	public void stat_login(String jsonData) {

	}

	// 统计登录服务器
	public void stat_loginServer(String jsonData) {

	}

	// 统计完成任务
	public void stat_task(String jsonData) {
	}

	// 统计游戏币
	public void stat_setEconomy(String jsonData) {
	}

	// 统计支付
	public void stat_pay(String jsonData) {

	}

	// 退出游戏
	public void stat_exit() {
		ReYunChannel.exitSdk();
	}

	// 安装APK
	public void InstallAPK(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(url);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		super.startActivity(intent);

	}

	// 重启游戏
	public void RestartAPK() {
		Log.d("Unity", "RestartAPK");
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(this, "com.valrovan.lmcq.MainActivity"));
		// NEW_TASK with CLEAR_TASK starts the named activity in a fresh task. killProcess then
		// ends this process after the launch has been handed to the system.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		Process.killProcess(Process.myPid());
	}

	public String GetExternalPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Reads 100 until the first battery broadcast arrives.
	 */
	private int BattteryValue = 100;
	private BattteryReceiver battteryReceiver;

	class BattteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// endsWith also accepts an exact match, which is what the system's battery broadcast
			// carries.
			if (Intent.ACTION_BATTERY_CHANGED.endsWith(intent.getAction())) {
				int level = intent.getIntExtra("level", 100);
				int scale = intent.getIntExtra("scale", 100);
				// Integer percentage that truncates. For example, level 45 with scale 50 gives
				// 4500 / 50 = 90, and level 7 with scale 9 gives 77.
				BattteryValue = level * 100 / scale;
			}
		}
	}

	public int GetBattteryValue() {
		return BattteryValue;
	}

	/**
	 * Returns 0 for no network, 1 for Wi-Fi and 2 for mobile. Wi-Fi wins when both are connected
	 * or connecting.
	 */
	public int GetNetWorkType() {
		int state = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
				CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE); // 移动网络
		// getNetworkInfo is null on devices without that network type; a null state matches
		// neither branch.
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // wifi
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			// wifi;
			state = 1;
		} else if (mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING) {
			// 移动网络;
			state = 2;
		}
		return state;
	}

	public String getDeviceId_2() {
		String imei = "";
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		imei = mTelephonyMgr.getDeviceId();
		// Falls back to the Secure ANDROID_ID when the telephony id is null or empty.
		if (imei == null || imei.isEmpty()) {
			imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return imei;
	}

	// 讯飞语音--------------------------------begin

	// 语音识别对象
	private SpeechRecognizer mSpeech;
	// 识别结果
	private String iflyLog;
	/**
	 * Joins the result chunks of one recognition session; startIFlyVoice resets it to "".
	 */
	private String mulResult;

	protected void onIFlyCreate(Bundle savedInstanceState) {
		// 初始化
		SpeechUtility.createUtility(this, SpeechConstant.APPID + "=YOUR_IFLYTEK_APP_ID");
		// writeaudio uses mSpeech, so onIFlyCreate has to run before any voice call.
		mSpeech = SpeechRecognizer.createRecognizer(this, mInitListener);
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void startIFlyVoice(byte[] buffer) {
		ArrayList<byte[]> pcmBufList = new ArrayList<>();
		pcmBufList.add(buffer);
		// Clearing mulResult before writing means each call reports only the text for its own
		// buffer.
		mulResult = "";
		writeaudio(pcmBufList);
	}

	public void stopIFlyVoice() {
		// Only clears the readable result; it does not cancel the recognizer.
		iflyLog = "";
	}

	public void writeaudio(ArrayList<byte[]> pcmBufList) {
		// Cancels any earlier session before the parameters are set again for this one.
		mSpeech.cancel();
		mSpeech.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
		mSpeech.setParameter("domain", "iat");
		mSpeech.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		mSpeech.setParameter(SpeechConstant.ACCENT, "mandarin");
		mSpeech.setParameter(SpeechConstant.SAMPLE_RATE, "16000");
		mSpeech.setParameter("vad_bos", "10000");
		mSpeech.setParameter(SpeechConstant.VAD_EOS, "5000");
		mSpeech.setParameter(SpeechConstant.ASR_PTT, "1");
		// audio_source is set to -1, and the samples are then pushed with writeAudio between
		// startListening and stopListening.
		mSpeech.setParameter("audio_source", "-1");
		mSpeech.startListening(mRecognizerListener);
		for (int i = 0; i < pcmBufList.size(); i++)
			try {
				// Buffers are written in list order. An exception on one is logged and the loop
				// goes on with the next.
				mSpeech.writeAudio(pcmBufList.get(i), 0, pcmBufList.get(i).length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		// Ends the input; results arrive later on mRecognizerListener, so callers poll
		// ifly_getVoiceResult.
		mSpeech.stopListening();
	}

	public RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			// These callbacks set iflyLog to "", so a result stays readable only until the next
			// such event.
			iflyLog = "";
		}

		@Override
		public void onEndOfSpeech() {
			iflyLog = "";
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String obj) {
			iflyLog = "";
		}

		@Override
		public void onVolumeChanged(int volume) {
			iflyLog = "";
		}

		@Override
		public void onError(SpeechError error) {
			// An error replaces any partial result with the error description.
			iflyLog = error.getErrorDescription();
		}

		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			// Chunks are appended whether or not isLast is set; for example, "A" then "B" reads as
			// "AB".
			mulResult += result.getResultString();
			iflyLog = mulResult;
		}
	};

	public String ifly_getVoiceResult() {
		return iflyLog;
	}

	public void ifly_setVoiceResult(String iflyLog) {
		this.iflyLog = iflyLog;
	}

	/**
	 * Throws RuntimeException when the package lookup fails or the name is absent. Non-string
	 * values are returned through toString, so an integer entry comes back as its decimal text.
	 */
	public String getMetaDataValue(String name) {
		Object value = null;
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				value = applicationInfo.metaData.get(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("could not read the name in the manifest file", e);
		}
		if (value == null) {
			throw new RuntimeException(
					"the name " + name + " is not defined in the manifest file's meta data.");
		}
		return value.toString();
	}

	public String getMetaDataValue(String name, String defaultValue) {
		String value = null;
		try {
			value = getMetaDataValue(name);
		} catch (RuntimeException e) {
			// The one-argument form throws for a name the manifest lacks.
		}
		// value can be null here only after the one-argument form has thrown.
		return (value == null) ? defaultValue : value;
	}

	public void takePhoto(String str) {
		Intent intent = new Intent(this, PhotoTools.class);
		// Starts the PhotoTools activity, passing the caller's string as the "type" extra.
		intent.putExtra("type", str);
		startActivity(intent);

	}

	public void openWeb(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	public void copyTextToClipboard(String text) {
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("data", text);
		clipboard.setPrimaryClip(clipData);
		Looper.myLooper().quit();

	}

	public void hideBarFunc() {
		int uiOptions;
		// KITKAT and later get sticky immersive mode with both bars hidden; older versions hide
		// only the navigation bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 沉浸式：隐藏导航栏和状态栏
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		} else {
			// 仅隐藏导航栏
			uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		Log.d("Unity", "hideBar" + uiOptions);
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	public void hideBar() {
		Log.d("Unity", "hideBar");
		// Posted to the UI thread, so callers on other threads can request it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideBarFunc();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flags are set again each time the window gains focus.
		if (hasFocus) {
			hideBar();
		}
	}

	private boolean isActive = true;

}
