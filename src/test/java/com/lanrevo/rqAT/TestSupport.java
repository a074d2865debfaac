package com.lanrevo.rqAT;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fentenix.pay.channel.qqpay.QQWapPayActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Waiting for answers that reach the main looper, following the QQ wallet screen as Android
 * would, and a fixed-answer server on loopback.
 */
public final class TestSupport {
	private TestSupport() {}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The game's screen, where the SDK is called from. */
	public static Activity game() {
		return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	/** Creates the QQ wallet screen that the pay channel started from this activity. */
	public static ActivityController<QQWapPayActivity> openWallet(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		shadowOf(from).clearNextStartedActivities();
		return Robolectric.buildActivity(QQWapPayActivity.class, intent).setup();
	}

	/** Waits until the wallet screen launches QQ, and gives the intent it launched. */
	public static Intent awaitQQ(QQWapPayActivity wallet) throws InterruptedException {
		ShadowActivity shadow = shadowOf(wallet);
		await(() -> shadow.peekNextStartedActivityForResult() != null);
		return shadow.getNextStartedActivityForResult().intent;
	}

	/** The user comes back from QQ to the wallet screen. */
	public static void returnFromQQ(ActivityController<QQWapPayActivity> wallet, Intent qq) {
		shadowOf(wallet.get()).receiveResult(qq, Activity.RESULT_OK, null);
		wallet.pause().resume();
	}

	/** A server on loopback that answers every request with this status and body. */
	public static HttpServer answering(int status, String body) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
}
