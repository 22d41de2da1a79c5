/*
 * Runs WXBasePayActivity's WeChat pay handling under Robolectric. A recording subclass notes which
 * result callback fires, and payResult hands a fresh activity a PayResp and checks that the
 * activity finishes. One test also sends the stats SDK's HTTP to a loopback receiver and inspects
 * the payment report.
 */
package com.zalbezo.gp.wxpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.reyun.receiver.StatsReceiver;
import com.reyun.sdk.ReYunChannel;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXBasePayActivityTest {

	/**
	 * Each override appends one entry to handled, so a list with exactly one entry shows that only
	 * that callback ran.
	 */
	public static class GamePayActivity extends WXBasePayActivity {
		final List<String> handled = new ArrayList<>();

		@Override
		protected void onWXSuccess(String message) {
			handled.add("success");
		}

		@Override
		protected void onWXCancel(String result) {
			handled.add("cancel");
		}

		@Override
		protected void onWXFail(String msg, String result) {
			handled.add("fail " + msg + " " + result);
		}
	}

	private GamePayActivity payResult(int errCode, String errStr) {
		GamePayActivity activity = Robolectric.buildActivity(GamePayActivity.class).setup().get();
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		resp.errStr = errStr;
		activity.onResp(resp);
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void aPaidResultReachesSuccessAndIsReportedToTheStats() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The stored "12" is expected back in the report as currencyamount 12.0.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("amount", "12").commit();
		StatsReceiver receiver = new StatsReceiver(0).useAsProxy();
		try {
			ReYunChannel.initWithKeyAndChanelId(app, "appkey");
			assertEquals(List.of("success"), payResult(0, null).handled);
			// Polls every 20 ms, for up to 10 s, until two bodies have arrived; the second is read
			// as the payment report, and if fewer came, get(1) throws.
			long end = System.currentTimeMillis() + 10000;
			while (receiver.received().size() < 2 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			JSONObject payment = new JSONObject(receiver.received().get(1));
			assertEquals("wxPay", payment.getString("paymenttype"));
			assertEquals("CNY", payment.getString("currencytype"));
			assertEquals(12.0, payment.getDouble("currencyamount"), 0.001);
		} finally {
			ReYunChannel.exitSdk();
			receiver.stop();
		}
	}

	@Test
	public void aCancelReachesCancelAndAFailureReachesFailWithItsCode() {
		assertEquals(List.of("cancel"), payResult(BaseResp.ErrCode.ERR_USER_CANCEL, null).handled);
		// ERR_COMM is -1 in the WeChat SDK, so onWXFail is expected to get "pay failed" as msg and
		// "-1" as result.
		assertEquals(List.of("fail pay failed -1"), payResult(BaseResp.ErrCode.ERR_COMM, "pay failed").handled);
	}
}
