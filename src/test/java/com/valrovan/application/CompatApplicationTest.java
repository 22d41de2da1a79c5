/*
 * Checks that CompatApplication builds the two Application classes named in the meta-data keys
 * LN_GAME_APPLICATION and LN_PUSH_APPLICATION and forwards each lifecycle call to both, game
 * first. Both classes record each callback into one shared list, which the test then compares with
 * the exact expected sequence.
 */
package com.valrovan.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompatApplicationTest {

	/**
	 * Static so that instances which CompatApplication creates itself can record into it; cleared
	 * before each run.
	 */
	static final List<String> calls = new ArrayList<>();

	public static class Recording extends Application {
		private String name() {
			// The simple class name makes each subclass record as "Game" or "Push".
			return getClass().getSimpleName();
		}

		@Override
		protected void attachBaseContext(Context base) {
			super.attachBaseContext(base);
			calls.add(name() + ".attach");
		}

		@Override
		public void onCreate() {
			calls.add(name() + ".create");
		}

		@Override
		public void onTerminate() {
			calls.add(name() + ".terminate");
		}

		@Override
		public void onConfigurationChanged(Configuration c) {
			calls.add(name() + ".config");
		}

		@Override
		public void onLowMemory() {
			calls.add(name() + ".lowMemory");
		}
	}

	public static class Game extends Recording {
	}

	public static class Push extends Recording {
	}

	@Test
	public void startBuildsTheDelegatesOfTheMetaDataAndForwardsTheLifecycleInOrder() {
		Application app = RuntimeEnvironment.getApplication();
		// Edits the package's meta-data inside the shadow package manager, so CompatApplication
		// reads these names when it attaches.
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData;
		// Declared push first: the order of the calls is the code's, game before push.
		meta.putString("LN_PUSH_APPLICATION", Push.class.getName());
		meta.putString("LN_GAME_APPLICATION", Game.class.getName());
		calls.clear();

		CompatApplication compat = new CompatApplication();
		// Called directly with the app's base context, since this instance is not the one
		// Robolectric started.
		compat.attachBaseContext(app.getBaseContext());
		compat.onCreate();
		compat.onConfigurationChanged(new Configuration());
		compat.onLowMemory();
		compat.onTerminate();

		assertEquals(Arrays.asList("Game.attach", "Push.attach", "Game.create", "Push.create",
				"Game.config", "Push.config", "Game.lowMemory", "Push.lowMemory",
				"Game.terminate", "Push.terminate"), calls);
	}
}
