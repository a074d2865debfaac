/*
 * Posts request bodies to the payment server with the Apache HTTP client and turns the reply into
 * a string. doPost returns the body for status 200 (gunzipped when the server says gzip), a
 * RetCode -2 JSON for any other status, and a RetCode -1 JSON when anything throws. send serves
 * only the oneclickpay action. It builds the URL from SdkConfig.serverUrl plus "abs", rewrites it
 * to the proxy host when a proxy is given, checks it with checkHttpUrl and calls doPost. Each
 * doPost makes a new client and shuts it down in finally, and it keeps client, post and response
 * in instance fields, so one instance should serve one call at a time.
 */
package com.fentenix.http;

import android.text.TextUtils;

import com.fentenix.utils.EventReporter;
import com.fentenix.utils.LogUtil;
import com.fentenix.utils.SdkConfig;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection {

	private static final String TAG = HttpConnection.class.getSimpleName();

	private HttpClient client = null;
	private HttpPost post = null;
	private HttpResponse response = null;
	/**
	 * Set at the start of each doPost and read in its finally to log the elapsed milliseconds.
	 */
	long startTime = 0;

	private String doPost(String targetURL, String urlParameters,
			Hashtable parameter, String host) {
		startTime = System.currentTimeMillis();
		post = new HttpPost(targetURL);

		HttpParams params = new BasicHttpParams();
		params.setParameter("charset", "UTF-8");

		// 连接超时
		HttpConnectionParams.setConnectionTimeout(params, 15000); // 设置连接超时，15s
		// 请求超时
		HttpConnectionParams.setSoTimeout(params, 30000); // 设置请求超时，30s

		// 设置请求参数
		client = new DefaultHttpClient(params);

		// /c/beg 接口启用失败重试
		if (!TextUtils.isEmpty(targetURL) && targetURL.indexOf("/c/beg") != -1) {
			
			// Only URLs containing /c/beg get this handler, which retries up to 3 times; the true
			// flag also allows retrying requests already sent.
			DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(3, true);
			((AbstractHttpClient) client).setHttpRequestRetryHandler(retryHandler);
				
		}
		String body = null;
		try {
			if (host != null && host.length() > 0) {
				// Set only when send goes through a proxy; it carries the server's own authority
				// so the proxy can reach the real target.
				post.addHeader("x-online-host", host);
			}
			// 设置一些参数
			post.addHeader("Content-Type", "application/json");
			post.addHeader("charset", "UTF-8");
			// 设置gzip
			post.setHeader("Accept-Encoding", "gzip, deflate");

			// The body is sent as UTF-8 text; it holds whatever request body send was given, not
			// URL parameters.
			post.setEntity(new StringEntity(urlParameters, "UTF-8"));//设置请求参数
			
			//设置签名
			if (null != parameter) {
				Enumeration keys = parameter.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					String value =  (String) parameter.get(key);
					// setHeader replaces any earlier value, so with several entries only the last
					// one enumerated stays as Body-Sign; the keys are not sent. A non-String key
					// or value throws ClassCastException, which the catch below turns into the
					// network-error reply.
					post.setHeader("Body-Sign", value);
				}
			}
			//设置安全标准
			if(SdkConfig.secretDisabled) {
				post.setHeader("fentenix-secret", "no");	
			}
			response = client.execute(post);
			LogUtil.debug(TAG, "httpResponse code:"+response.getStatusLine().getStatusCode());
			// Any status other than 200 becomes the RetCode -2 server-error JSON, and the body is
			// not read.
			if (response.getStatusLine().getStatusCode() == 200) { 
				Header[] contentEncoding = response.getHeaders("Content-Encoding");
				
				boolean gzipEncoded = false; 
				
				// The entity is gunzipped only when some Content-Encoding value equals gzip in any
				// letter case; otherwise it is read as plain text.
				if (null != contentEncoding) {
					for (int i = 0; i < contentEncoding.length; i++) {
						if (contentEncoding[i].getValue().equalsIgnoreCase(
								"gzip")) {
							gzipEncoded = true;
							break;
						}
					}
					if (gzipEncoded) {
						InputStream in = response.getEntity().getContent();
						LogUtil.debug(TAG, "  .......... gzip  解压 .......... :");
						GZIPInputStream gzin = new GZIPInputStream(
								new BufferedInputStream(in));

						StringBuffer buffer = new StringBuffer();
						InputStreamReader isr = new InputStreamReader(gzin, "UTF-8");
						try {
							char[] cbuf = new char[1024];
							int readlen = 0;
							// Reads decoded characters in chunks of 1024 until the stream ends.
							// The finally closes both streams even if decoding fails.
							while ((readlen = isr.read(cbuf)) != -1) {
								buffer.append(new String(cbuf, 0, readlen));
							}						
							body = buffer.toString();
						} finally {
							gzin.close();
							isr.close();
						}
					} else {
						body = EntityUtils.toString(response.getEntity());
					}
				}
			} else {
				body = createServerErrorJson().toString();
			}
			
			return body;
		} catch (Exception e) {
			
			// Any failure here, such as a timeout, a bad cast or corrupt gzip data, is reported as
			// an http_exception event and becomes the RetCode -1 network-error JSON, so doPost
			// itself never throws.
			Map<String, String> map = new HashMap<String, String>();
			map.put("msg", e.getMessage());
			EventReporter.report("http_exception", map);
			LogUtil.error(TAG, "HttpConnection.doPost() Exception " + e.getMessage());
			e.printStackTrace();
			return createNetworkErrorJson().toString();

		} finally {

			LogUtil.debug("HttpResp", "爱贝 time ："+ (System.currentTimeMillis() - startTime));
			// Runs on every path, including the returns above, which is why each call builds a
			// fresh client.
			client.getConnectionManager().shutdown();

		}

	}

	/**
	 * Builds the RetCode -2 reply for non-200 statuses; callers tell it apart from the -1 network
	 * failure by RetCode.
	 */
	private JSONObject createServerErrorJson() {
		JSONObject returnJson = null;
		try {
			returnJson = new JSONObject();
			returnJson.put("RetCode", -2);
			returnJson.put("ErrorMsg", "系统异常，请稍后重试。");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnJson;
	}

	public static void checkHttpUrl(String url) {
		LogUtil.info(TAG, "url : "+url);
		if (url.indexOf("://") == -1) {
			throw new IllegalArgumentException(url
					+ " is not an right http url,no '://'");
		}
		if (!url.startsWith("http")) {
			throw new IllegalArgumentException(url
					+ " is not an right http url,no " + '"' + "http" + '"');
		}
	}

	private JSONObject createNetworkErrorJson() {
		JSONObject returnJson = null;
		try {
			returnJson = new JSONObject();
			returnJson.put("RetCode", -1);
			returnJson.put("ErrorMsg", "网络连接失败，请检查网络");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnJson;
	}

	public String send( String subUri, String enc, 
			Hashtable sign, int retry, ConnectConfig.Proxy proxy)
			throws IOException {

		String serverResponse = null;

		// Only the oneclickpay action is served; any other value is logged and null is returned.
		if(subUri.equalsIgnoreCase("oneclickpay")){ //一键支付
			String base_url = SdkConfig.serverUrl;
			URI baseURI ;
			try {

				baseURI = new URI(base_url);

			} catch (URISyntaxException e) {

				e.printStackTrace();
				// A malformed configured server URL yields null, which callers treat as no
				// response.
				return serverResponse;
			}
			
			String host = null;
			
			if( proxy == null){
				host = null;
			}else{
				base_url = "http://" + proxy.getHost()+baseURI.getPath();
				host = baseURI.getAuthority();
			}
			
			// "abs" is appended directly, so the configured server URL needs a trailing slash for
			// "abs" to become its own path segment.
			String requestUrl = base_url + "abs";
			checkHttpUrl(requestUrl);
			try {

				LogUtil.info("HttpConnectWrapper", "请求数据enc：" + enc);
				String respBody = doPost(requestUrl, enc, sign, host);
				LogUtil.info("HttpConnectWrapper", "应答响应enc：" + respBody);
				// An empty body leaves serverResponse null, so doRequest treats the attempt as
				// failed.
				if (!TextUtils.isEmpty(respBody)) {
					serverResponse = respBody;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			LogUtil.debug(TAG, "HttpConnectWrapperOneclick  传入module1有问题"+subUri);
		}

		return serverResponse;
	}
}
