/*
 * Robolectric tests of HttpRequestManager and HttpConnection. They check that answers are decoded
 * and routed to onPostExeute or onError, the error code for each kind of failure, saving a
 * server-sent public key, the proxy header and URL checks. Answer records which listener method
 * fired. submitQuery and fromFixedServer point the static serverUrl either at a live server or at
 * one that returns a single fixed response.
 */
package com.fentenix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.fentenix.SdkContext;
import com.fentenix.http.protocol.request.OneClickOrderRequest;
import com.fentenix.http.protocol.request.OneClickPayRequest;
import com.fentenix.http.protocol.request.OneClickQueryRequest;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.server.PayServer;
import com.fentenix.utils.CodecUtil;
import com.fentenix.utils.SdkConfig;
import com.lanrevo.rqAT.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestManagerTest {
	private Context context;

	/** What the listener was handed: success or error, and the JSON. */
	static class Answer implements IHttpReqTaskListener {
		/**
		 * One request is expected to fill one of these two fields. The test then inspects which
		 * one is set.
		 */
		JSONObject success;
		JSONObject error;

		@Override
		public void onPostExeute(JSONObject json) {
			success = json;
		}

		@Override
		public void onError(JSONObject json) {
			error = json;
		}

		/**
		 * Returns as soon as either field is non-null.
		 */
		Answer await() throws InterruptedException {
			TestSupport.await(() -> success != null || error != null);
			return this;
		}
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Code reading SdkContext then sees the same application whose ConnectivityManager
		// errorAnswersReachOnError changes.
		SdkContext.getInstance().setContext(context);
	}

	private static Answer submitQuery(String serverUrl) throws InterruptedException {
		// serverUrl is static, and each helper call overwrites it for every request that follows.
		SdkConfig.serverUrl = serverUrl;
		Answer answer = new Answer();
		// FX1 is an order id the fresh server has no record of.
		HttpRequestManager.getInstance().submit(new OneClickQueryRequest("FX1"), answer);
		return answer.await();
	}

	private static Answer fromFixedServer(int status, String body) throws Exception {
		HttpServer server = TestSupport.answering(status, body);
		try {
			return submitQuery(TestSupport.url(server));
		} finally {
			// The finally block stops the fixed server even if the wait throws.
			server.stop(0);
		}
	}

	@Test
	public void submittedRequestsGetTheDecodedAnswers() throws Exception {
		PayServer server = new PayServer(0);
		SdkConfig.serverUrl = server.url();
		try {
			OrderBean bean = new OrderBean();
			// Its decoded JSON holds only cporderid, with a dummy sign. RetCode 0 below shows the
			// server places the order anyway.
			bean.setTransdata("transdata=%7B%22cporderid%22%3A%22cp-9%22%7D&sign=x&signtype=RSA");
			bean.setPayChannel("qqpay");
			Answer order = new Answer();
			HttpRequestManager.getInstance().submit(new OneClickOrderRequest(bean), order);
			JSONObject placed = order.await().success;
			assertEquals(0, placed.getInt("RetCode"));
			// PayParam is a nested JSON object whose url uses the mqqapi scheme.
			assertTrue(placed.getJSONObject("PayParam").getString("url").startsWith("mqqapi://"));

			Answer pay = new Answer();
			HttpRequestManager.getInstance().submit(new OneClickPayRequest(placed.getString("OrderID")), pay);
			// Paying an order no one has paid yields the server's UNPAID code, delivered through
			// onPostExeute rather than onError.
			assertEquals(PayServer.UNPAID, pay.await().success.getInt("RetCode"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void errorAnswersReachOnError() throws Exception {
		PayServer server = new PayServer(0);
		try {
			Answer unknownOrder = submitQuery(server.url());
			// An unknown order arrives as an error carrying NO_SUCH_ORDER, and success stays null.
			assertEquals(PayServer.NO_SUCH_ORDER, unknownOrder.error.getInt("RetCode"));
			assertNull(unknownOrder.success);
		} finally {
			server.stop();
		}
		// Once the server has stopped, the same address cannot be reached and the error code is
		// -1.
		assertEquals(-1, submitQuery(server.url()).error.getInt("RetCode"));
		// An HTTP 500 with an empty body maps to -2.
		assertEquals(-2, fromFixedServer(500, "").error.getInt("RetCode"));
		// The body is sealed with checksum "0", which does not match its text, so it is rejected
		// with 102 even though the inner RetCode is 0.
		assertEquals(102, fromFixedServer(200, PayServer.seal("0", "{\"RetCode\":0}")).error.getInt("RetCode"));

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, the submit ends in onError with -1, the same code as an
		// unreachable server.
		assertEquals(-1, submitQuery("http://127.0.0.1:9/").error.getInt("RetCode"));
	}

	@Test
	public void aBodyCarryingAPublicKeyIsSaved() throws Exception {
		// Builds {"Body":{"PublicKey":"KEY64","PublicKeyNum":"7"}}. Its real checksum is passed to
		// seal so the body is accepted.
		String json = "{\"Body\":{\"" + RSAConfig.PUBLIC_KEY_abs + "\":\"KEY64\",\"" + RSAConfig.PUBLIC_KEY_NUM + "\":\"7\"}}";
		fromFixedServer(200, PayServer.seal(CodecUtil.checksum(json), json));
		// Mode 0 is MODE_PRIVATE. The file and key names come from RSAConfig.
		SharedPreferences keys = context.getSharedPreferences(RSAConfig.PUBLIC_KEY_FILE, 0);
		assertEquals("KEY64", keys.getString(RSAConfig.PUBLIC_KEY_abs, null));
		assertEquals("7", keys.getString(RSAConfig.PUBLIC_KEY_NUM, null));
	}

	@Test
	public void throughAWapProxyTheServersHostAndPortGoInXOnlineHost() throws Exception {
		// A one-element array lets the handler lambda store the header it saw.
		String[] onlineHost = new String[1];
		// A loopback server on an OS-chosen port receives the request sent through the proxy and
		// records its x-online-host header.
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", exchange -> {
			onlineHost[0] = exchange.getRequestHeaders().getFirst("x-online-host");
			// A length of -1 sends the response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		proxy.start();
		try {
			SdkConfig.serverUrl = "http://127.0.0.1:3100/";
			new HttpConnection().send("oneclickpay", "{}", null, 0, new ConnectConfig.Proxy("127.0.0.1:" + proxy.getAddress().getPort()));
			// The header carries the host and port from serverUrl, without scheme or path, while
			// the connection itself goes to the proxy.
			assertEquals("127.0.0.1:3100", onlineHost[0]);
		} finally {
			proxy.stop(0);
		}
	}

	@Test
	public void checkHttpUrlRejectsUrlsWithoutSchemeOrNotHttp() {
		// A well-formed http URL passes without throwing.
		HttpConnection.checkHttpUrl("http://127.0.0.1/abs");
		// Both a URL with no scheme and one with a non-http scheme must throw
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> HttpConnection.checkHttpUrl("127.0.0.1/abs"));
		assertThrows(IllegalArgumentException.class, () -> HttpConnection.checkHttpUrl("ftp://127.0.0.1/abs"));
	}
}
