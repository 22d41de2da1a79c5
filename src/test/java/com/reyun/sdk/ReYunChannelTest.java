/*
 * Robolectric tests of the stats SDK against a local StatsReceiver whose received() list holds the
 * bodies of the SDK's reports. Each test starts a fresh receiver, and the @After step stops the
 * heartbeat and the receiver so that nothing carries over. Reports are parsed from JSON and
 * compared by their "what" field in arrival order. The tests cover the payload fields, caching
 * while the server is down, the heartbeat's stop and restart, and the demo screen.
 */
package com.reyun.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;

import com.reyun.receiver.StatsReceiver;
import com.reyun.utils.ReYunSqlConst;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReYunChannelTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StatsReceiver receiver;

	@Before
	public void startReceiver() throws Exception {
		// Port 0 lets the receiver take a free port; port() gives the one it got.
		receiver = new StatsReceiver(0).useAsProxy();
	}

	@After
	public void stopReceiver() {
		ReYunChannel.exitSdk();
		receiver.stop();
	}

	/** The reports received, waiting up to 10 s for count of them. */
	private List<JSONObject> received(int count) throws Exception {
		// Polls every 20 ms for up to 10 s until count reports are in.
		long end = System.currentTimeMillis() + 10000;
		while (receiver.received().size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// The extra wait lets any surplus report arrive, so that the exact count check catches it.
		Thread.sleep(100);
		List<JSONObject> reports = new ArrayList<>();
		for (String body : receiver.received()) {
			reports.add(new JSONObject(body));
		}
		assertEquals(count, reports.size());
		return reports;
	}

	private static List<String> whats(List<JSONObject> reports) throws Exception {
		List<String> whats = new ArrayList<>();
		for (JSONObject report : reports) {
			whats.add(report.getString("what"));
		}
		return whats;
	}

	/**
	 * Makes the shadow ActivityManager list only this package's process, foreground or cached,
	 * which is all that isAppOnForeground reads.
	 */
	private void setForeground(boolean foreground) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app.getPackageName();
		process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	@Test
	public void paymentAndLoginReachTheServerWithTheirValues() throws Exception {
		ReYunChannel.initWithKeyAndChanelId(app, "appkey");
		ReYunChannel.setPayment("order-1", "wxPay", "CNY", 6.5f);
		ReYunChannel.setLoginSuccessBusiness("account-1");

		List<JSONObject> reports = received(3);
		assertEquals(List.of("startup", "payment", "loggedin"), whats(reports));
		JSONObject payment = reports.get(1);
		assertEquals("order-1", payment.getString("transactionid"));
		assertEquals("wxPay", payment.getString("paymenttype"));
		assertEquals("CNY", payment.getString("currencytype"));
		assertEquals(6.5, payment.getDouble("currencyamount"), 0.001);
		assertEquals("appkey", payment.getString("appid"));
		assertEquals("android_channel", payment.getString("ry_sdk_name"));
		assertTrue(payment.getLong("when") > 0);
		assertEquals("account-1", reports.get(2).getString("accountid"));
	}

	@Test
	public void reportsWaitInTheCacheWhileTheServerIsDownAndArriveOnceWhenItIsBack() throws Exception {
		int port = receiver.port();
		// Stopping the receiver makes every send fail, so startup, payment and register all go to
		// the cache.
		receiver.stop();
		ReYunChannel.initWithKeyAndChanelId(app, "appkey");
		ReYunChannel.setPayment("order-2", "alipay", "CNY", 30f);
		ReYunChannel.setRegisterWithAccountID("account-2");

		String path = app.getDatabasePath(ReYunSqlConst.DATABASENAME).getPath();
		long cached = 0;
		// Polls the database up to 500 times at 20 ms, about 10 s, until all three rows are there.
		for (int i = 0; i < 500 && cached < 3; i++) {
			Thread.sleep(20);
			if (new java.io.File(path).exists()) {
				SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				cached = DatabaseUtils.queryNumEntries(db, ReYunSqlConst.TABLE_NAME);
				db.close();
			}
		}
		assertEquals(3, cached);

		// A new receiver on the same port makes the SDK's sends succeed again.
		receiver = new StatsReceiver(port);
		ReYunChannel.setEvent("back");
		// The event itself arrives first; its success then flushes the three cached reports,
		// oldest first.
		assertEquals(List.of("event", "startup", "payment", "register"), whats(received(4)));
	}

	@Test
	public void theHeartbeatStopsInTheBackgroundAndTheGameActivityResumeStartsItAgain() throws Exception {
		setForeground(true);
		ActivityController<com.valrovan.lmcq.MainActivity> game =
				Robolectric.buildActivity(com.valrovan.lmcq.MainActivity.class).setup();
		// Waits for the "startup" that the game activity's setup sends.
		received(1);

		setForeground(false);
		game.pause().stop();
		// The paused clock runs three minutes: the heartbeat due at one minute finds the app in
		// the background and stops, so nothing new is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals(List.of("startup"), whats(received(1)));

		setForeground(true);
		game.restart().start().resume();
		// Resume restarts the chain; 61 s passes one 60 s interval, so exactly one heartbeat
		// follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(List.of("startup", "heartbeat"), whats(received(2)));
	}

	@Test
	public void theDemoScreenSendsTheFourEventsAtStartAndOnItsButtonAndExitsOnBack() throws Exception {
		ActivityController<com.reyun.reyunchannel.MainActivity> demo =
				Robolectric.buildActivity(com.reyun.reyunchannel.MainActivity.class).setup();
		List<String> four = List.of("loggedin", "register", "event", "payment");
		// Report 0 is startup; the next four are the demo screen's start events in this order.
		assertEquals(four, whats(received(5)).subList(1, 5));

		demo.get().findViewById(com.valrovan.lmcq.R.id.action_settings).performClick();
		List<JSONObject> reports = received(9);
		// The click sends the four again in another order; index 7 is the payment, which carries
		// "liushuihao" as its transaction id.
		assertEquals(List.of("loggedin", "register", "payment", "event"), whats(reports).subList(5, 9));
		assertEquals("liushuihao", reports.get(7).getString("transactionid"));

		demo.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(demo.get().isFinishing());
		// Finishing on back also calls exitSdk, whose "exit" line appears in the log.
		assertTrue(ShadowLog.getLogsForTag("ReYunChannel").stream().anyMatch(l -> l.msg.equals("exit")));
	}
}
