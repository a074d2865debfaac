/*
 * Robolectric tests of the AIBEISDK facade against a local PayServer. They cover initialisation,
 * the login and exit callbacks, the order id format, and a full payment whose order is never paid.
 * SdkConfig.serverUrl is static and read by all request code, so every test points it at its own
 * server first.
 */
package com.dataeye.apptutti.supersdk.aibei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fentenix.SdkContext;
import com.fentenix.pay.channel.qqpay.QQWapPayActivity;
import com.fentenix.server.PayServer;
import com.fentenix.utils.SdkConfig;
import com.lanrevo.rqAT.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AibeiSdkTest {
	private PayServer server;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		server = new PayServer(0);
		// Must come before any SDK call, since requests read the static address when they are
		// sent.
		SdkConfig.serverUrl = server.url();
		game = TestSupport.game();
	}

	@After
	public void tearDown() {
		// Runs even when a test fails, so the server is always stopped.
		server.stop();
	}

	@Test
	public void initReadsTheConfigAndKeepsTheAppContext() {
		AIBEISDK.initSDK(game);
		// Checks that the configured app id was logged and that init kept the application context
		// rather than the activity.
		assertTrue(ShadowLog.getLogsForTag("AIBEISDK").stream().anyMatch(log -> log.msg.equals("ab_appid=3015001000")));
		assertSame(game.getApplicationContext(), SdkContext.getInstance().getContext());
	}

	@Test
	public void loginGivesTheAccountAndExitCompletes() {
		List<String> calls = new ArrayList<>();
		AIBEISDK.login(game, account -> calls.add(account.getUserName()));
		AIBEISDK.exit(game, () -> calls.add("exit"));
		// There is no wait, so both callbacks must have run, login's first, before the calls
		// return.
		assertEquals(List.of("APPTUTTi", "exit"), calls);
	}

	@Test
	public void orderIdIsTheTimeStampDigitsTwice() {
		String orderId = AIBEISDK.getOrderId(game);
		// Fourteen digits followed by the same fourteen: 1234567890123412345678901234 passes,
		// while 28 digits with different halves fail.
		assertTrue(orderId, orderId.matches("(\\d{14})\\1"));
	}

	@Test
	public void payOfAnUnpaidOrderEndsInPayFail() throws Exception {
		AIBEISDK.initSDK(game);
		List<String> results = new ArrayList<>();
		// The index given here, 1, must come back unchanged in the result.
		AIBEISDK.pay(game, (success, index, message) -> results.add(success + " " + index + " " + message), 1);
		// Opens the wallet, waits for the QQ intent and returns from it, with nothing marking the
		// order paid.
		ActivityController<QQWapPayActivity> wallet = TestSupport.openWallet(game);
		Intent qq = TestSupport.awaitQQ(wallet.get());
		TestSupport.returnFromQQ(wallet, qq);
		// The result arrives from the asynchronous query answer, hence the wait.
		TestSupport.await(() -> !results.isEmpty());
		// An unpaid order's query ends as failure with index 1 and the message "pay fail".
		assertEquals(List.of("false 1 pay fail"), results);
	}
}
