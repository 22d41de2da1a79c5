/*
 * Robolectric tests of the game's MainActivity, the object Unity calls. Each test gets a new
 * activity that has gone through create, start and resume. What the activity sends to Unity is
 * read from the "UnityPlayer" log as "ClientMain.method(text)" lines, and what it hands to the
 * game SDK from the "ValroVanSdk" log. Calls that start other screens are checked through the
 * intents the shadow activity records.
 */
package com.valrovan.lmcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.valrovan.photo.PhotoTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void startTheGame() {
		// setup runs create, start and resume, so init and onResume have already reached the SDK
		// log.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** What Unity heard, as "ClientMain.method(text)", oldest first. */
	private static List<String> unity() {
		// Idles the main looper first, so that messages the activity posted there are logged
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/**
	 * Keeps only the SDK lines that start with prefix.
	 */
	private static List<String> sdk(String prefix) {
		return ShadowLog.getLogsForTag("ValroVanSdk").stream().map(l -> l.msg)
				.filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
	}

	/**
	 * Each call takes the next recorded intent, so calls must follow the order in which activities
	 * were started.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startSetsUpTheSdkPushAndStatsAndForwardsTheLifecycle() {
		assertEquals(1, sdk("init").size());
		assertEquals(1, sdk("onResume").size());
		assertNotNull(activity.GetNotificationToken());
		// The notification token must be the push client id.
		assertEquals(PushManager.getInstance().getClientid(activity), activity.GetNotificationToken());
	}

	@Test
	public void loginSwitchAccountAndQuitAnswerUnity() {
		activity.lnLogin();
		// A guest login answers with a guest_ id and two more word values.
		assertTrue(unity().get(0).matches("ClientMain\\.lnsdk_loginSucessful\\(guest_\\w+,\\w+,\\w+\\)"));
		activity.lnSwitchAccount();
		// The log keeps earlier lines, so each answer is read at the next index.
		assertEquals("ClientMain.lnsdk_loginSucessful(logout)", unity().get(1));
		activity.lnQuit();
		assertEquals("ClientMain.lnsdkCallBack(exit)", unity().get(2));
	}

	@Test
	public void payChargesForGoodJsonAndStartsNoChargeWhenAKeyIsMissing() {
		String order = "{\"serverid\":\"s1\",\"roleid\":\"r1\",\"productname\":\"gems\",\"productdesc\":\"60 gems\","
				+ "\"amount\":600,\"isQuota\":true,\"appOrderId\":\"o1\",\"lev\":\"9\"}";
		activity.lnPay(order);
		// The charge line is built from appOrderId, productname, amount, serverid, roleid and lev.
		assertEquals(1, sdk("charge o1 gems 600 server=s1 role=r1 lev=9").size());
		// The pay callback carries an integer code, possibly negative, then text.
		assertTrue(unity().get(0).matches("ClientMain\\.lnsdk_PayCallback\\(-?\\d+,.+\\)"));

		// Without appOrderId no second charge starts and no second Unity message is sent, so both
		// counts stay at one.
		activity.lnPay(order.replace("\"appOrderId\":\"o1\",", ""));
		assertEquals(1, sdk("charge").size());
		assertEquals(1, unity().size());
	}

	@Test
	public void submitInfoHandsTheRoleToTheSdkAndNothingWhenAKeyIsMissing() {
		String role = "{\"roleId\":\"r1\",\"name\":\"hero\",\"lev\":\"9\",\"serverId\":\"s1\",\"serverName\":\"one\","
				+ "\"balance\":\"5\",\"channel\":\"c\",\"mount\":\"m\",\"partyname\":\"p\",\"sex\":\"f\","
				+ "\"sword\":\"w\",\"type\":\"t\",\"vip\":\"2\",\"roleCreateTime\":\"100\"}";
		activity.lnSubmitInfo(role);
		// The second role lacks vip and must be dropped.
		activity.lnSubmitInfo(role.replace("\"vip\":\"2\",", ""));
		// The role line is read only after the main looper runs its pending work.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> roles = sdk("role");
		assertEquals(1, roles.size());
		assertTrue(roles.get(0).contains("roleid=r1") && roles.get(0).contains("rolename=hero")
				&& roles.get(0).contains("server_name=one"));
	}

	@Test
	public void invokeMethodAnswersUnityWithJsonAndOpenWebGoesThroughTheSdk() throws Exception {
		activity.valrovanInvokeMethod("share", "{\"title\":\"t\"}");
		// Unity gets back the method name and its params as one JSON object.
		assertEquals("ClientMain.lnsdkCallBackWithJson({\"method\":\"share\",\"params\":{\"title\":\"t\"}})", unity().get(0));

		activity.openWeb("http://game.example/news");
		assertEquals(1, sdk("openWeb http://game.example/news").size());
		// The web page is opened with an intent whose data is the given address.
		assertEquals(Uri.parse("http://game.example/news"), nextStarted().getData());
	}

	@Test
	public void deviceQueries() {
		// The level is taken against the scale: 45 of 50 gives 90 percent.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(90, activity.GetBattteryValue());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// Mobile only gives 2; Wi-Fi gives 1 even when mobile is up too; neither gives 0.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, up);
		assertEquals(2, activity.GetNetWorkType());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, up);
		assertEquals(1, activity.GetNetWorkType());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(0, activity.GetNetWorkType());

		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("862012345678901");
		assertEquals("862012345678901", activity.getDeviceId_2());
		// With no telephony device id the activity answers with the ANDROID_ID setting.
		shadowOf(tm).setDeviceId(null);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", activity.getDeviceId_2());

		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), activity.GetExternalPath());
	}

	@Test
	public void clipboardTakesTextFromUnitysThread() throws Exception {
		// No looper idling follows the join, so the text must be on the clipboard by the time the
		// call on the other thread returns.
		Thread unityThread = new Thread(() -> activity.copyTextToClipboard("invite-42"));
		unityThread.start();
		unityThread.join();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void installAndRestartStartTheirIntents() {
		// Installing starts a view intent with the package-archive type and a file Uri for the
		// path.
		activity.InstallAPK("/sdcard/game.apk");
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(new File("/sdcard/game.apk")), install.getData());

		activity.RestartAPK();
		Intent restart = nextStarted();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// The flags must be exactly these two, so the restart opens in a new task that replaces
		// the old one.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
	}

	@Test
	public void aTapDuringTheMovieIsEatenAndMarksItSkipped() {
		long now = SystemClock.uptimeMillis();
		activity.startMovie();
		// The press during the movie is eaten and does not yet mark it skipped.
		assertFalse(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		assertFalse(activity.isSkipMp4);
		// The release marks the movie skipped, stops it and shows the skip hint as a toast.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(activity.isSkipMp4);
		assertFalse(activity.isMP4Playing);
		assertEquals("再次点击跳过剧情", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aVoiceRunEndsWithTheRecognizersAnswer() {
		activity.startIFlyVoice(new byte[] {0, 0, 0, 64});
		// With no speech service a run ends with this message; stopping clears the result to an
		// empty string.
		assertEquals("no speech service is here", activity.ifly_getVoiceResult());
		activity.stopIFlyVoice();
		assertEquals("", activity.ifly_getVoiceResult());
	}

	@Test
	public void metaDataWithAndWithoutTheDefault() {
		// The manifest value wins over a given default; the default is used only when the key is
		// missing.
		assertEquals("YOUR_WX_APP_ID", activity.getMetaDataValue("WX_APP_ID"));
		assertEquals("YOUR_WX_APP_ID", activity.getMetaDataValue("WX_APP_ID", "none"));
		assertEquals("none", activity.getMetaDataValue("NOT_IN_THE_MANIFEST", "none"));
	}

	@Test
	public void takePhotoPicksAPictureAndItsPathReachesUnity() throws Exception {
		// Any type other than "camera" opens the picture picker.
		activity.takePhoto("album");
		Intent start = nextStarted();
		assertEquals(PhotoTools.class.getName(), start.getComponent().getClassName());
		PhotoTools photo = Robolectric.buildActivity(PhotoTools.class, start).setup().get();
		Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Three bytes behind the picked Uri let the test check that the saved file holds the whole
		// picture.
		shadowOf(photo.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] {1, 2, 3}));
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		String sent = unity().get(0);
		// The path is what lies between the method's opening parenthesis and the last character.
		String path = sent.substring("ClientMain.lnsdk_PhotoCallback(".length(), sent.length() - 1);
		assertEquals(3, Files.readAllBytes(new File(path).toPath()).length);
		assertTrue(photo.isFinishing());

		// The "camera" type starts the image capture intent instead.
		PhotoTools camera = Robolectric.buildActivity(PhotoTools.class,
				new Intent(activity, PhotoTools.class).putExtra("type", PhotoTools.TYPE_CAMERA)).setup().get();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void hideBarAndFocusSetImmersiveFlags() {
		int immersive = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		View decor = activity.getWindow().getDecorView();
		// Clearing the flags first shows that the focus gain sets them; the equality check allows
		// no extra flag.
		decor.setSystemUiVisibility(0);
		activity.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(immersive, decor.getSystemUiVisibility());
	}
}
