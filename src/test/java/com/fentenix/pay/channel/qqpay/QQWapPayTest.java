/*
 * Robolectric tests of the QQ wallet channel against a local PayServer. The cases are the normal
 * path that launches QQ and reports success on return, a pay page that never reaches QQ and times
 * out, the install prompt when QQ is absent, and a second order placed while the first is unpaid.
 * recorder turns each PayCallback call into a string, so the order of calls can be asserted.
 */
package com.fentenix.pay.channel.qqpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fentenix.SdkContext;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.server.PayServer;
import com.fentenix.utils.SdkConfig;
import com.lanrevo.rqAT.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QQWapPayTest {
	private PayServer server;
	private Activity game;
	private final List<String> calls = new ArrayList<>();

	/** Writes down what the channel reports to the cashier. */
	private final PayCallback recorder = new PayCallback() {
		public void updateOrderID(String orderId) {
			calls.add("updateOrderID " + orderId);
		}

		public void OnorderSuccess() {
			calls.add("OnorderSuccess");
		}

		public void onPaySuccess(String orderId, String payInfo) {
			calls.add("onPaySuccess " + orderId);
		}

		public void onQueryPrev(String orderId, String payChannel, int retCode, String errorMsg) {
			calls.add("onQueryPrev " + orderId + " " + retCode);
		}

		public void onOrderFail(String orderId, int retCode, String errorMsg, String payInfo) {
			// Both onOrderFail forms record the same string, so the tests do not tell them apart.
			calls.add("onOrderFail " + retCode);
		}

		public void onOrderFail(String orderId, int retCode, String errorMsg, String payInfo, String viewSchema) {
			calls.add("onOrderFail " + retCode);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new PayServer(0);
		SdkConfig.serverUrl = server.url();
		game = TestSupport.game();
		// Set directly, because these tests call QQPayHandler without FenteNix.init.
		SdkContext.getInstance().setContext(game.getApplicationContext());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ActivityController<QQWapPayActivity> startPay(String cpOrderId) {
		OrderBean bean = new OrderBean();
		// The decoded transdata is {"cporderid":"<id>"} with a dummy sign. For example, cp-1 gives
		// {"cporderid":"cp-1"}.
		bean.setTransdata("transdata=%7B%22cporderid%22%3A%22" + cpOrderId + "%22%7D&sign=x&signtype=RSA");
		bean.setPayChannel("qqpay");
		bean.setFeeID("1");
		new QQPayHandler().startPay(bean, recorder, game);
		return TestSupport.openWallet(game);
	}

	@Test
	public void theOrderLaunchesQQAndTheReturnReportsPaySuccess() throws Exception {
		ActivityController<QQWapPayActivity> wallet = startPay("cp-1");
		Intent qq = TestSupport.awaitQQ(wallet.get());
		assertEquals("mqqapi", qq.getData().getScheme());
		// The order_no parameter of the QQ link is the server order id, and it must equal the one
		// given to updateOrderID.
		String orderId = qq.getData().getQueryParameter("order_no");

		TestSupport.returnFromQQ(wallet, qq);
		// The exact sequence is id, return notice, then success with the same id. The channel
		// itself does not query the server before onPaySuccess.
		assertEquals(List.of("updateOrderID " + orderId, "OnorderSuccess", "onPaySuccess " + orderId), calls);
		assertTrue(wallet.get().isFinishing());
	}

	@Test
	public void aWebPayPageThatNeverLeadsToQQFailsAfterFifteenSeconds() throws Exception {
		// Points the pay link somewhere that never redirects to QQ, so only the timeout can end
		// the payment.
		server.payLink = "http://127.0.0.1:9/pay?order_no=";
		QQWapPayActivity wallet = startPay("cp-2").get();
		TestSupport.await(() -> shadowOf(wallet.webView).getLastLoadedUrl() != null);

		// After 14 seconds of main-looper time only the first call is recorded. One more second
		// brings failure 600, so the timeout lies between 14 and 15 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertEquals(1, calls.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("onOrderFail 600", calls.get(1));
		assertTrue(wallet.isFinishing());
	}

	@Test
	public void withoutQQTheInstallDialogsOkFailsThePayment() throws Exception {
		// With activity checks on, starting an intent that nothing resolves fails, so QQ counts as
		// not installed.
		shadowOf(game.getApplication()).checkActivities(true);
		QQWapPayActivity wallet = startPay("cp-3").get();
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work queued by the click before the result is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("onOrderFail 600", calls.get(calls.size() - 1));
		assertTrue(wallet.isFinishing());
	}

	@Test
	public void aSecondOrderWhileThePreviousIsUnpaidGoesToQueryPrev() throws Exception {
		// The first order is left unpaid. Its server id is taken from the QQ link it opened.
		String first = TestSupport.awaitQQ(startPay("cp-4").get()).getData().getQueryParameter("order_no");
		calls.clear();
		// Uses the same merchant id cp-4 while the first order is still unpaid.
		QQWapPayActivity second = startPay("cp-4").get();
		TestSupport.await(() -> !calls.isEmpty() && calls.get(calls.size() - 1).startsWith("onQueryPrev"));
		// The report names the first order and the server's PREVIOUS_UNPAID code, and the second
		// wallet closes.
		assertEquals("onQueryPrev " + first + " " + PayServer.PREVIOUS_UNPAID, calls.get(calls.size() - 1));
		assertTrue(second.isFinishing());
	}
}
