/*
 * Stand-in for the fentenix pay server (the billing server is not rebuilt here).
 * A small HTTP server on loopback that answers POST /abs in the protocol that
 * HttpRequestManager decodes: {"data": Base64(AES(checksum + "#" + json))}.
 * An order gets a new order id and an mqqapi pay link; a query or pay request
 * answers unpaid, unless a test's own call to markPaid signed that order paid.
 */
package com.fentenix.server;

import com.fentenix.http.protocol.request.BaseRequest;
import com.fentenix.http.protocol.request.OneClickOrderRequest;
import com.fentenix.http.protocol.request.OneClickPayRequest;
import com.fentenix.http.protocol.request.OneClickQueryRequest;
import com.fentenix.utils.CipherUtil;
import com.fentenix.utils.CodecUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class PayServer {
	public static final int UNPAID = 6001;
	public static final int PREVIOUS_UNPAID = 6110;
	public static final int NO_SUCH_ORDER = 6404;
	public static final int BAD_REQUEST = 400;

	/** The pay link an order answers with, the order id appended. */
	public volatile String payLink = "mqqapi://wallet/pay?order_no=";

	private final HttpServer server;
	private final AtomicInteger nextId = new AtomicInteger(1);
	// order id -> signvalue once paid, "" while unpaid
	private final Map<String, String> orders = new ConcurrentHashMap<>();
	// cporderid -> order id
	private final Map<String, String> byCpOrder = new ConcurrentHashMap<>();

	/** Starts on 127.0.0.1 at the given port, or a free one for 0. */
	public PayServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/abs", this::handle);
		server.start();
	}

	/** The base URL to put in SdkConfig.serverUrl. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** A test's own call: marks the order paid, its result signed with the test's key. */
	public void markPaid(String orderId, PrivateKey key) throws Exception {
		String transdata = new JSONObject().put("transid", orderId).put("result", 0).toString();
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(key);
		signer.update(transdata.getBytes(StandardCharsets.UTF_8));
		String sign = Base64.getEncoder().encodeToString(signer.sign());
		orders.put(orderId, "transdata=" + URLEncoder.encode(transdata, "UTF-8") + "&sign="
				+ URLEncoder.encode(sign, "UTF-8") + "&signtype=RSA");
	}

	/** The answer body for json, sealed with the given checksum. */
	public static String seal(String checksum, String json) throws Exception {
		Cipher cipher = Cipher.getInstance(CipherUtil.TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CipherUtil.getKey().getBytes(), "AES"));
		byte[] data = cipher.doFinal((checksum + "#" + json).getBytes(StandardCharsets.UTF_8));
		return new JSONObject().put("data", Base64.getEncoder().encodeToString(data)).toString();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body;
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			body = answer(request);
		} catch (Exception e) {
			body = "{\"RetCode\":" + BAD_REQUEST + ",\"ErrorMsg\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(JSONObject request) throws Exception {
		String type = request.optString(BaseRequest.TYPE);
		if (OneClickOrderRequest.TYPE_ORDER.equals(type)) {
			return order(request);
		}
		if (!OneClickQueryRequest.TYPE_QUERY.equals(type) && !OneClickPayRequest.TYPE_PAY.equals(type)) {
			return error(BAD_REQUEST, "unknown request " + type);
		}
		String orderId = request.optString("OrderID");
		String signvalue = orders.get(orderId);
		if (signvalue == null) {
			return error(NO_SUCH_ORDER, "no such order " + orderId);
		}
		JSONObject json = new JSONObject().put("OrderID", orderId);
		if (signvalue.isEmpty()) {
			json.put("RetCode", UNPAID).put("ErrorMsg", "order " + orderId + " is not paid");
		} else {
			json.put("RetCode", 0).put("signvalue", signvalue);
		}
		return sealed(json);
	}

	// a second order for the same cporderid while the first is unpaid answers PREVIOUS_UNPAID
	private String order(JSONObject request) throws Exception {
		String cpOrderId = cpOrderId(request.optString("transdata"));
		String previous = cpOrderId == null ? null : byCpOrder.get(cpOrderId);
		if (previous != null && "".equals(orders.get(previous))) {
			return sealed(new JSONObject().put("RetCode", PREVIOUS_UNPAID).put("OrderID", previous)
					.put("ErrorMsg", "order " + previous + " is not finished"));
		}
		String orderId = "FX" + System.currentTimeMillis() + nextId.getAndIncrement();
		orders.put(orderId, "");
		if (cpOrderId != null) {
			byCpOrder.put(cpOrderId, orderId);
		}
		return sealed(new JSONObject().put("RetCode", 0).put("OrderID", orderId)
				.put("PayChannel_child", request.optString("PayChannel"))
				.put("PayParam", new JSONObject().put("url", payLink + orderId)));
	}

	private static String cpOrderId(String signed) throws Exception {
		for (String pair : signed.split("&")) {
			if (pair.startsWith("transdata=")) {
				String order = URLDecoder.decode(pair.substring("transdata=".length()), "UTF-8");
				return new JSONObject(order).optString("cporderid", null);
			}
		}
		return null;
	}

	private static String sealed(JSONObject json) throws Exception {
		String text = json.toString();
		return seal(CodecUtil.checksum(text), text);
	}

	// error answers go plain, as HttpRequestManager reads them
	private static String error(int code, String message) throws Exception {
		return new JSONObject().put("RetCode", code).put("ErrorMsg", message).toString();
	}
}
