/*
 * Checks how the app starts under Robolectric: the Application from the manifest hands off to the
 * aibei channel and to push, and the splash screen waits before starting the game. Both tests read
 * only logs and recorded start intents.
 */
package com.lanrevo.rqAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.Window;

import com.dataeye.apptutti.supersdk.SuperSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void appStartHandsTheAppToTheChannelWhichStartsPush() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyAPP);
		assertEquals("aibei", SuperSDK.channelId);
		// Compares the first AIBEISDK log message exactly, including its double space.
		assertEquals("applicationOnCreate  success", ShadowLog.getLogsForTag("AIBEISDK").get(0).msg);
		assertFalse(ShadowLog.getLogsForTag("JPushSDK").isEmpty());
	}

	@Test
	public void splashShowsWithoutTitleThenStartsTheGameAfterThreeSeconds() throws Exception {
		long start = System.currentTimeMillis();
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(splash.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
		// peek leaves the record in place; nothing has been started right after setup, before the
		// delay runs out.
		assertNull(shadowOf(splash).peekNextStartedActivity());

		TestSupport.await(splash::isFinishing);
		// The start time is taken before setup, so this measures the splash's whole delay.
		assertTrue(System.currentTimeMillis() - start >= 3000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
	}
}
