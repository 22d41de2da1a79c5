package com.valrovan.start;

import android.app.Activity;
import android.widget.TextView;

import com.reyun.receiver.StatsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric, its host here: the Application from the manifest, then the
 * launcher (or, with -Dscreen=demo, the stats SDK's demo screen) through create, start and resume,
 * with the app's log on the console and the stats server replacement running; the game then gets
 * Unity's first call, lnLogin. Run it with
 * mvn -B test -Dtest=AppStart [-Dscreen=demo].
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.tag + ": " + item.msg);
		}
		ShadowLog.stream = System.out;
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
		StatsReceiver receiver = new StatsReceiver(0).useAsProxy();
		System.out.println("Stats server replacement on 127.0.0.1:" + receiver.port());

		Class<? extends Activity> screen = "demo".equals(System.getProperty("screen"))
				? com.reyun.reyunchannel.MainActivity.class : com.valrovan.lmcq.MainActivity.class;
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		System.out.println("Resumed: " + activity.getClass().getName());
		TextView button = activity.findViewById(com.valrovan.lmcq.R.id.action_settings);
		if (button != null) {
			System.out.println("Button: " + button.getText());
		}
		if (activity instanceof com.valrovan.lmcq.MainActivity) {
			// What Unity calls first once the game scene is up.
			((com.valrovan.lmcq.MainActivity) activity).lnLogin();
		}
		ShadowLooper.idleMainLooper();

		Thread.sleep(2000);
		System.out.println("Stats server received " + receiver.received().size() + " report(s)");
		receiver.stop();
	}
}
