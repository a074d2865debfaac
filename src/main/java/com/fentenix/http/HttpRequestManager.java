/*
 * Sends payment requests off the main thread and hands their decoded replies to a listener. Each
 * submit wraps its request in RequestParams under the oneclickpay action and starts a RequestTask.
 * onPreExecute checks connectivity, and runRequest serializes the request and sends it through
 * doRequest. runRequest then decrypts and checksum-verifies the reply and fills successBody or
 * errorBody; onPostExecute passes one of them to the listener on the main thread. The singleton
 * keeps one connection mode for all tasks; it starts as NeverTry, becomes Direct or ViaProxy after
 * the first success, and from then on decides how every request is sent.
 */
package com.fentenix.http;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentenix.SdkContext;
import com.fentenix.http.protocol.ResponseKeys;
import com.fentenix.http.protocol.request.BaseRequest;
import com.fentenix.http.protocol.request.OneClickOrderRequest;
import com.fentenix.http.protocol.request.OneClickPayRequest;
import com.fentenix.http.protocol.request.OneClickQueryRequest;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.utils.CipherUtil;
import com.fentenix.utils.CodecUtil;
import com.fentenix.utils.DeviceUtil;
import com.fentenix.utils.LogUtil;
import com.fentenix.utils.NetworkUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HttpRequestManager {

    private static final String TAG = HttpRequestManager.class.getSimpleName();

    /**
     * Created once, eagerly; its mode and lastRequestTime are shared by every task.
     */
    private static HttpRequestManager instance = new HttpRequestManager();
    public long lastRequestTime;
    /**
     * Starts as NeverTry; doRequest moves it to Direct or ViaProxy once a route succeeds and never
     * sets it back.
     */
    private ConnectConfig.ConnectMode mode = ConnectConfig.ConnectMode.NeverTry;

    private HttpRequestManager() {}

    public static synchronized HttpRequestManager getInstance() {
        return instance;
    }

    private String doRequest(HttpConnection conn, String action, String body, Hashtable parameterTable,
            int retry) throws IOException {

        String result = null;
        boolean success = false;

        // Example: in NeverTry the direct call returns null, a system proxy exists and the
        // wapProxy call returns text. The mode becomes ViaProxy, and every later call goes only
        // through the proxy with no direct attempt.
        switch (mode) {
        case NeverTry:
            // 第1步：非代理
            result = conn.send( action, body, parameterTable, retry, null);
            if (result != null)
                success = true;
            if (success) {
                // 直连方式跑通，更新标识
                mode = ConnectConfig.ConnectMode.Direct;
            } else {
                // 非代理跑不通，开始判断是否使用代理模式跑
                if (NetworkUtil.hasProxy()) {
                    // Without a system proxy, a failed direct attempt leaves the mode at NeverTry,
                    // so the next request tries direct again.
                    result = conn.send( action, body, parameterTable, retry, ConnectConfig.Proxy.wapProxy);
                    if (result != null)
                        success = true;
                    if (success) {
                        // 代理方式跑通，更新标识.
                        mode = ConnectConfig.ConnectMode.ViaProxy;
                    }
                }
            }
            break;
        case Direct:
            // 直连方式跑.
            result = conn.send( action, body, parameterTable, retry, null);
            // Once the mode is fixed it is not re-tested: a null here is returned as is, with no
            // fallback to the other route.
            break;
        case ViaProxy:
            result = conn.send( action, body, parameterTable, retry, ConnectConfig.Proxy.wapProxy);
            break;
        default:
            break;
        }

        return result;
    }

    /**
     * 一键支付
     */
    public void submit(OneClickOrderRequest request, IHttpReqTaskListener listener){
        // All three overloads use the oneclickpay action, the only one HttpConnection.send serves;
        // they differ only in the request type.
        RequestParams params = new RequestParams("oneclickpay", request, listener);
        RequestTask task = new RequestTask(params);
        task.execute();
    }


    public void submit(OneClickPayRequest request, IHttpReqTaskListener listener){
        RequestParams params = new RequestParams("oneclickpay", request, listener);
        RequestTask task = new RequestTask(params);
        task.execute();
    }
    
    
    public void submit(OneClickQueryRequest request, IHttpReqTaskListener listener){
        RequestParams params = new RequestParams("oneclickpay", request, listener);
        RequestTask task = new RequestTask(params);
        task.execute();
    }

    
    /**
     * Per-request state shared by submit and the task; runRequest fills at most one of successBody
     * and errorBody, and deliverResult reads them.
     */
    static class RequestParams {
        public String action;
        public BaseRequest request;
        public IHttpReqTaskListener listener;
        public JSONObject errorBody;
        public JSONObject successBody;
        public int retries = 0;

        public RequestParams( String action, BaseRequest request, IHttpReqTaskListener listener) {
	        this.action = action;
	        this.request = request;
	        this.listener = listener;
        }
    }

    class RequestTask extends AsyncTask<Void, Void, Void> {

        private RequestParams params;
        private boolean isConnected = false;

        public RequestTask(RequestParams params) {
	        this.params = params;
        }

        @Override
        protected void onPreExecute() {
	        super.onPreExecute();
	        // Checked on the main thread before the background work. When false, runRequest sends
	        // nothing and both bodies stay null, so deliverResult reports createErrorResponse.
	        isConnected = DeviceUtil.isNetworkConnected(SdkContext.getInstance().getContext());// 是否有网络连接
        }

        protected Void doInBackground(Void... params) {
	        return runRequest(params);
        }

        @Override
        protected void onPostExecute(Void result) {
	        deliverResult(result);
        }

        /**
         * RetCode -1 with an empty message, used alike for no network, no response and exceptions.
         */
        private JSONObject createErrorResponse() {

	        JSONObject json = null;
	        try {
	        json = new JSONObject();
	        json.put("RetCode", -1);
	        json.put("ErrorMsg", "");
	        } catch (JSONException e) {
	        e.printStackTrace();
	        }

	        return json;
        }

        /**
         * 标记请求时间
         * @param request
         */
        private void markRequestTime(BaseRequest request) {
	        // Stored on the outer manager so recordResult can work out the elapsed milliseconds.
	        lastRequestTime = System.currentTimeMillis();
        }

        /**
         * 整理成功请求的统计数据（目前不上报）
         * 
         * @param json
         */
        private void recordResult(JSONObject json) {
			
			try {
				if (json != null) {
					if (json.has(ResponseKeys.RESULT_CODE) && json.has(ResponseKeys.STATUS_CODE)) {
						// These casts throw ClassCastException when a code is not an Integer. That
						// exception is not a JSONException, so it reaches runRequest's catch and
						// the reply becomes the generic error.
						Integer error = (Integer) json.get(ResponseKeys.RESULT_CODE);
						Integer retCode = (Integer) json.get(ResponseKeys.STATUS_CODE);
						if (retCode != null && error != null) {
							if (0 == error) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("msg", retCode + "");
								map.put("code",
										(System.currentTimeMillis() - lastRequestTime)
												+ "");
							}
						}

					}
				}
			} catch (JSONException je) {
			}

		
        }

        protected Void runRequest(Void... arg0) {

	        if (isConnected) {
	        	try {
		        	HttpConnection conn = new HttpConnection();
		        	// Serialized before the time is marked, so the elapsed time covers only the
		        	// network round trip and decoding.
		        	String body = params.request.toRequestBody();
		        	markRequestTime(params.request);

		        	// No sign table and zero retries are passed, so HttpConnection adds no
		        	// Body-Sign header.
		        	String httpResp = doRequest(conn, params.action, body, null,
		        	0);

		        	if (!TextUtils.isEmpty(httpResp)) {
		        	LogUtil.info(TAG, "doInBackground()有响应数据,http resp=" + httpResp);
		        	JSONObject json = new JSONObject(httpResp);
		        	// A reply with data carries an encoded, encrypted payload, and one with only
		        	// RetCode is a plain error, such as the -1 or -2 replies HttpConnection
		        	// builds. A reply with neither sets no body and ends as the generic error.
		        	if(json.has("data")){
		        		String msgstr = (String)json.get("data");
			        	//解密后得到的crc与src组合
		        		byte[] crcAndsrc= CodecUtil.decode(msgstr); 
			        	String decryptStr = new String(CipherUtil.decrypt(crcAndsrc, CipherUtil.getKey().getBytes()));
		        		// Splits at the first #, so "C#M" gives crc C and message M. With no #,
		        		// index is -1 and substring(0, -1) throws, so the catch below reports the
		        		// generic error.
		        		int index = decryptStr.indexOf('#', 0);
			        	String msgsrc = decryptStr.substring(index+1);
			        	String crc=decryptStr.substring(0, index);
			        	// The checksum of the message must equal crc, compared ignoring case;
			        	// otherwise RetCode 102 is reported.
			        	if (crc.equalsIgnoreCase(CodecUtil.checksum(msgsrc))) { 
			        	LogUtil.info(TAG, "resp:src" + msgsrc); 
			        	JSONObject jsonResponse = new JSONObject(msgsrc);
			        	// A Body holding the public key is a key update. The key and its number
			        	// are saved to preferences and neither body is set, so the listener gets
			        	// the generic error response.
			        	if ((jsonResponse.has("Body")) && jsonResponse.getJSONObject("Body").has(RSAConfig.PUBLIC_KEY_abs)) {
					        JSONObject bodyjson = jsonResponse.getJSONObject("Body");
					        String rsapublickey = (String) bodyjson.get(RSAConfig.PUBLIC_KEY_abs);
					        String rsanumber = (String) bodyjson.get(RSAConfig.PUBLIC_KEY_NUM);
					        SharedPreferences keyfile = SdkContext.getInstance().getContext()
					        		.getSharedPreferences(RSAConfig.PUBLIC_KEY_FILE, 0);
					        SharedPreferences.Editor ed = keyfile.edit();
					        ed.putString(RSAConfig.PUBLIC_KEY_abs, rsapublickey);
					        ed.putString(RSAConfig.PUBLIC_KEY_NUM, rsanumber);
					        // commit writes to storage synchronously, on this background thread.
					        ed.commit(); 
			        	}else{
				        	recordResult(jsonResponse);
				        	params.successBody = jsonResponse; 
			        	} 
			        	}else{
			        		JSONObject errbody = new JSONObject();
			        		errbody.put("RetCode", 102);
			        		errbody.put("ErrorMsg", "消息签名验证错误");
			        		params.errorBody = errbody;
			        	}
		        	}else if (json.has("RetCode")) {
			        	LogUtil.info(TAG, "resp:src" + json.toString());
			        	params.errorBody = json;
		        	}
		        	} else {
		        		LogUtil.error(TAG, "doInBackground() --- no response!!");
		        		params.successBody = null;
		        		JSONObject jo = createErrorResponse();
		        		params.errorBody = jo;
		        	}
	        	} catch (Exception e) {
		        	// Any failure counts here, including an IOException or
		        	// IllegalArgumentException from sending, or a decode, decrypt, JSON or split
		        	// error. Each one clears successBody and reports the generic -1 error.
		        	params.successBody = null;
		        	JSONObject jo = createErrorResponse();
		        	params.errorBody = jo;
			}
        }
        return null;
        }

        protected void deliverResult(Void result) {

	        // Runs on the main thread through onPostExecute, so the listener calls below happen
	        // there.
	        super.onPostExecute(result);
	        LogUtil.info(TAG, "netConnect = " + isConnected);
	        if (params == null || params.listener == null) {
	        return;
	        }

	        // Success takes priority over error. Exceptions from the success handler are caught
	        // and printed, but an exception from onError reaches the main thread.
	        if (params.successBody != null) {
	        	//收到网络数据
		        try {
		        params.listener.onPostExeute(params.successBody);
		        } catch (Exception e) {
		        e.printStackTrace();
		        }
	        } else if (params.errorBody != null) {
		        params.listener.onError(params.errorBody);
	        } else {
		        // Neither body was set, as happens with no network or a stored key update, so a
		        // generic -1 error is delivered.
		        params.successBody = null;
		        params.listener.onError(createErrorResponse());
	        }

        }
    }

}
