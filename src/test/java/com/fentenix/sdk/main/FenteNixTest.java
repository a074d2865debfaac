/*
 * Checks that signed order strings verify only against the key pair that signed them, then drives
 * one payment end to end. The payment test points SdkConfig.serverUrl at a PayServer on loopback
 * and follows the QQ wallet screen through TestSupport. It stops the server in finally, so the
 * port is released even when a wait times out.
 */
package com.fentenix.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.fentenix.pay.channel.qqpay.QQWapPayActivity;
import com.fentenix.server.PayServer;
import com.fentenix.utils.SdkConfig;
import com.lanrevo.rqAT.TestSupport;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FenteNixTest {

	/**
	 * Each call makes a new 1024-bit RSA pair, so two calls give unrelated keys.
	 */
	private static KeyPair newKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	private static String base64(byte[] key) {
		return Base64.encodeToString(key, Base64.NO_WRAP);
	}

	/**
	 * Returns getTransdata's output for a fixed order, which is the URL-encoded transdata followed
	 * by an "&sign=" part, or null when the key cannot be read.
	 */
	private static String signedOrder(String privateKey) {
		FenteNixOrderUtils order = new FenteNixOrderUtils();
		order.setAppid("3015001000");
		order.setWaresid(1);
		order.setCporderid("cp-1");
		order.setPrice(1.0f);
		return order.getTransdata(privateKey);
	}

	@Test
	public void checkPayResultAcceptsOnlyItsOwnKeysUntouchedSignature() throws Exception {
		KeyPair keys = newKeys();
		String publicKey = base64(keys.getPublic().getEncoded());
		String signed = signedOrder(base64(keys.getPrivate().getEncoded()));
		assertTrue(FenteNixOrderUtils.checkPayResult(signed, publicKey));

		// Turns waresid 1 into 2 inside the URL-encoded transdata, so the signature no longer
		// matches the data.
		assertFalse(FenteNixOrderUtils.checkPayResult(signed.replace("waresid%22%3A1", "waresid%22%3A2"), publicKey));
		assertFalse(FenteNixOrderUtils.checkPayResult(signed, base64(newKeys().getPublic().getEncoded())));
		assertFalse(FenteNixOrderUtils.checkPayResult(signed, "PLATFORM_PUBLIC_KEY"));
		assertFalse(FenteNixOrderUtils.checkPayResult(signed.substring(0, signed.indexOf("&sign=")), publicKey));
		assertFalse(FenteNixOrderUtils.checkPayResult(null, publicKey));
		assertNull(signedOrder("not a key"));
	}

	@Test
	public void anOrderPaidOnTheServerReachesPaySuccessWithItsSignvalue() throws Exception {
		PayServer server = new PayServer(0);
		SdkConfig.serverUrl = server.url();
		try {
			KeyPair platform = newKeys();
			Activity game = TestSupport.game();
			FenteNix.init(game, 1, "3015001000");
			List<Object> result = new ArrayList<>();
			FenteNix.startPay(game, signedOrder(base64(newKeys().getPrivate().getEncoded())),
					(code, signvalue, info) -> { result.add(code); result.add(signvalue); });
			ActivityController<QQWapPayActivity> wallet = TestSupport.openWallet(game);
			Intent qq = TestSupport.awaitQQ(wallet.get());
			// The order_no in the launched QQ link is the server's order id. Marking the order
			// paid before the return from QQ makes the query after the return find it paid, with a
			// signvalue signed by the platform key.
			server.markPaid(qq.getData().getQueryParameter("order_no"), platform.getPrivate());
			TestSupport.returnFromQQ(wallet, qq);
			TestSupport.await(() -> !result.isEmpty());

			assertEquals(FenteNix.PAY_SUCCESS, result.get(0));
			// The order itself was signed with an unrelated key, so the signvalue can verify here
			// only if it is the one markPaid signed with the platform key.
			assertTrue(FenteNixOrderUtils.checkPayResult((String) result.get(1), base64(platform.getPublic().getEncoded())));
		} finally {
			server.stop();
		}
	}
}
