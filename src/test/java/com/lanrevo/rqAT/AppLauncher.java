/*
 * Runs the whole app once under Robolectric and prints each step with an [rqAT] prefix instead of
 * asserting anything, so it fails only on a timeout or an exception. The splash's own start intent
 * opens the game screen. After that, the SDK's server requests go to a PayServer on loopback,
 * which is stopped in finally.
 */
package com.lanrevo.rqAT;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dataeye.apptutti.supersdk.SuperSDK;
import com.dataeye.apptutti.supersdk.aibei.AIBEISDK;
import com.fentenix.pay.channel.qqpay.QQWapPayActivity;
import com.fentenix.server.PayServer;
import com.fentenix.utils.SdkConfig;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does (Robolectric creates MyAPP from the manifest, then the
 * launcher MainActivity), then plays the game's part against the pay server stand-in:
 * initSDK, login, pay(activity, listener, 1) through the QQ wallet screen, and exit.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		say("app: " + RuntimeEnvironment.getApplication().getClass().getName() + ", channelId=" + SuperSDK.channelId);
		ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
		say("splash shown: " + splash.get().getTitle());
		// The splash finishes itself after its delay, and idling the main looper lets that delayed
		// step run.
		TestSupport.await(splash.get()::isFinishing);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		say("after 3 s the splash starts " + next.getComponent().getShortClassName()
				+ ", splash finishing=" + splash.get().isFinishing());
		// The game screen is built from the splash's own intent, so it gets whatever the splash
		// put in that intent.
		Activity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
		say("game screen shown: " + game.getClass().getSimpleName());

		PayServer server = new PayServer(0);
		SdkConfig.serverUrl = server.url();
		say("pay server stand-in at " + server.url());
		try {
			AIBEISDK.initSDK(game);
			say("initSDK done");
			AIBEISDK.login(game, account -> say("login: account " + account.getUserName()));
			say("order id: " + AIBEISDK.getOrderId(game));

			AtomicReference<String> result = new AtomicReference<>();
			// The listener joins its three values into one string, and await keeps idling the main
			// looper until the listener has set it.
			AIBEISDK.pay(game, (success, index, message) -> result.set(success + ", " + index + ", " + message), 1);
			ActivityController<QQWapPayActivity> wallet = TestSupport.openWallet(game);
			say("QQ wallet screen shown, order sent");
			Intent qq = TestSupport.awaitQQ(wallet.get());
			say("order placed, QQ launched with " + qq.getData());
			// No markPaid call is made here, so the query after the return gets the server's
			// unpaid answer, and the printed pay result shows what the SDK reports for that
			// answer.
			TestSupport.returnFromQQ(wallet, qq);
			say("back from QQ, querying the order");
			TestSupport.await(() -> result.get() != null);
			say("pay result: payResult(" + result.get() + ")");

			AIBEISDK.exit(game, () -> say("exit: onExitComplete"));
		} finally {
			server.stop();
		}
	}

	/**
	 * The prefix makes this run's lines easy to pick out of the test output.
	 */
	private static void say(String line) {
		System.out.println("[rqAT] " + line);
	}
}
