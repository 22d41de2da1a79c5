/*
 * Reports app events as JSON over HTTP POST from one static facade. initWithKeyAndChanelId must
 * run first: it stores the application context and key, opens the cache and reports "startup"; any
 * report made before it is dropped. Each public call builds its values, and report adds the shared
 * fields, serialises them and queues a send on the single sender thread. When a send succeeds the
 * cache is flushed; when it fails the body is stored in the cache. A main-looper heartbeat reports
 * every minute while the app is in the foreground.
 */
package com.reyun.sdk;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.reyun.utils.ReYunConst;
import com.reyun.utils.ReYunSqlConst;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Channel stats SDK. Each call reports one event as a JSON POST to ReYunConst.BASE_URL, off the UI
 * thread. A report that does not get through waits in the SQLite cache; the cached ones are sent
 * again, oldest first, as soon as the server answers another report.
 */
public class ReYunChannel {

	/**
	 * In milliseconds, so one minute; the first heartbeat comes one interval after startHeartBeat,
	 * not at once.
	 */
	private static final long HEARTBEAT_INTERVAL = 60 * 1000;
	/**
	 * A single thread runs sends, cache adds and flushes one at a time in queue order, so the
	 * SQLite cache is never used by two threads at once.
	 */
	private static final ExecutorService sSender = Executors.newSingleThreadExecutor();
	/**
	 * Stays null until the first startHeartBeat, which is why exitSdk checks it.
	 */
	private static Handler sHandler;
	/**
	 * Holds the application context; null means not initialised, and report then drops the event.
	 */
	private static Context sContext;
	private static String sAppKey;
	/**
	 * Replaced only when init gets a different application context, so a second init in the same
	 * app keeps the same cache.
	 */
	private static EventCache sCache;

	/**
	 * Reschedules itself after each report, so one chain runs until the app goes to the background
	 * or exitSdk removes it.
	 */
	private static final Runnable sHeartBeat = new Runnable() {
		@Override
		public void run() {
			// In the background the heartbeat stops itself; CommonActivity starts it again on resume.
			if (!isAppOnForeground()) {
				log("heartbeat stops in the background");
				return;
			}
			// Runs on the main thread, but report only queues the network call on the sender
			// thread.
			report("heartbeat", new JSONObject());
			sHandler.postDelayed(this, HEARTBEAT_INTERVAL);
		}
	};

	/**
	 * Each call reports "startup" again and restarts the heartbeat countdown; startHeartBeat
	 * removes any pending heartbeat, so no second chain starts.
	 */
	public static void initWithKeyAndChanelId(Context context, String appKey) {
		Context appContext = context.getApplicationContext();
		// Identity check: an init from another activity of the same app yields the same
		// application context and keeps the cache.
		if (sContext != appContext) {
			sContext = appContext;
			sCache = new EventCache(appContext);
		}
		// Set before the report so that "startup" already carries this appid.
		sAppKey = appKey;
		report("startup", new JSONObject());
		startHeartBeat(appContext);
	}

	public static void setRegisterWithAccountID(String accountId) {
		report("register", values("accountid", accountId));
	}

	public static void setLoginSuccessBusiness(String accountId) {
		report("loggedin", values("accountid", accountId));
	}

	public static void setEvent(String eventName) {
		report("event", values("eventname", eventName));
	}

	public static void setPayment(String transactionId, String paymentType, String currencyType, float amount) {
		JSONObject values = values("transactionid", transactionId);
		try {
			// The float is widened to a double; a NaN or infinite amount makes the last put throw,
			// and the report then goes without currencyamount but with the three fields put before
			// it.
			values.put("paymenttype", paymentType).put("currencytype", currencyType).put("currencyamount", amount);
		} catch (JSONException e) {
			log("payment: " + e);
		}
		report("payment", values);
	}

	/** (Re)starts the periodic heartbeat; it runs on the main thread's looper. */
	public static void startHeartBeat(Context context) {
		if (sHandler == null) {
			// Bound to the main looper, so the heartbeat runs on the main thread whatever thread
			// starts it.
			sHandler = new Handler(Looper.getMainLooper());
		}
		// Removing first keeps at most one heartbeat pending; init followed by an activity resume
		// just restarts the one-minute wait.
		sHandler.removeCallbacks(sHeartBeat);
		sHandler.postDelayed(sHeartBeat, HEARTBEAT_INTERVAL);
	}

	/** Whether this app's process is in the foreground now. */
	public static boolean isAppOnForeground() {
		// Before init there is no context to ask, so the heartbeat treats the app as in the
		// background.
		if (sContext == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only a process named exactly like the package counts; a process with a suffixed name
			// does not match.
			if (process.processName.equals(sContext.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public static void exitSdk() {
		if (sHandler != null) {
			// Only the heartbeat stops; the sender thread and cache stay, and later reports are
			// still sent.
			sHandler.removeCallbacks(sHeartBeat);
		}
		log("exit");
	}

	private static JSONObject values(String name, String value) {
		JSONObject values = new JSONObject();
		try {
			values.put(name, value);
		} catch (JSONException e) {
			log(name + ": " + e);
		}
		return values;
	}

	/**
	 * Adds the shared fields to the caller's object itself; put replaces any value of the same
	 * name.
	 */
	private static void report(String what, JSONObject values) {
		if (sContext == null) {
			log(what + " dropped: the SDK is not initialised");
			return;
		}
		try {
			values.put("what", what).put("appid", sAppKey)
					.put("deviceid", Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID))
					.put("when", System.currentTimeMillis())
					.put("ry_sdk_name", ReYunConst.ry_sdk_name).put("ry_sdk_ver", ReYunConst.ry_sdk_ver);
		} catch (JSONException e) {
			log(what + ": " + e);
		}
		// Serialised on the caller's thread, so later changes to values do not reach the queued
		// send.
		final String body = values.toString();
		// Captured now, so the task uses the cache of this moment even if a later init replaces
		// sCache.
		final EventCache cache = sCache;
		sSender.execute(new Runnable() {
			@Override
			public void run() {
				// Success sends the backlog after the new report, so the new report arrives first;
				// a failure appends it after the older cached ones.
				if (post(body)) {
					cache.flush();
				} else {
					cache.add(body);
				}
			}
		});
	}

	/** One POST of the report; true when the server took it. */
	private static boolean post(String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(ReYunConst.BASE_URL).openConnection();
			conn.setConnectTimeout(ReYunConst.REQUEST_TIMEOUT);
			conn.setReadTimeout(ReYunConst.SO_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// getResponseCode sends the request and waits for the status line, within the read
			// timeout.
			int code = conn.getResponseCode();
			log("sent " + body + " -> " + code);
			// Only 200 counts; any other code, such as 204 or 500, is handled as a failure and the
			// body is cached.
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			log("not sent " + body + ": " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void log(String message) {
		// Messages appear only when DebugMode is set; the cache's own log line below ignores that
		// switch.
		if (ReYunConst.DebugMode) {
			Log.d(ReYunConst.TAG, message);
		}
	}

	/** The reports that wait for the server; used from the sender thread only. */
	private static class EventCache extends SQLiteOpenHelper {

		EventCache(Context context) {
			super(context, ReYunSqlConst.DATABASENAME, null, ReYunSqlConst.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + ReYunSqlConst.TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops every cached report, since the table is recreated empty.
			db.execSQL("DROP TABLE IF EXISTS " + ReYunSqlConst.TABLE_NAME);
			onCreate(db);
		}

		void add(String body) {
			ContentValues row = new ContentValues();
			row.put("data", body);
			getWritableDatabase().insert(ReYunSqlConst.TABLE_NAME, null, row);
			Log.d(ReYunSqlConst.TAG, "cached " + body);
		}

		/** Sends the cached reports, oldest first, deleting each one the server took; stops at the first failure. */
		void flush() {
			SQLiteDatabase db = getWritableDatabase();
			// Ordered by the AUTOINCREMENT id, which keeps insertion order, so the oldest report
			// goes first.
			Cursor cursor = db.query(ReYunSqlConst.TABLE_NAME, new String[] {"id", "data"}, null, null, null, null, "id");
			try {
				// The post runs only when there is a row; rows 1, 2, 3 with row 2 failing leave
				// rows 2 and 3 for the next flush.
				while (cursor.moveToNext() && post(cursor.getString(1))) {
					db.delete(ReYunSqlConst.TABLE_NAME, "id = ?", new String[] {cursor.getString(0)});
				}
			} finally {
				cursor.close();
			}
		}
	}
}
