/*
 * Entry point for the game. init keeps the application context. startPay turns the signed
 * transdata into an OrderBean and gives it to a new QQPayHandler together with a ChannelCallback.
 * The callback stores the server order id. It confirms payment with a server query before calling
 * IPayResultCallback, and it sends each failure path to one PAY_FAIL report.
 */
package com.fentenix.sdk.main;

import android.app.Activity;

import com.fentenix.SdkContext;
import com.fentenix.http.HttpRequestManager;
import com.fentenix.http.protocol.request.OneClickQueryRequest;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.pay.channel.qqpay.QQPayHandler;
import com.fentenix.utils.LogUtil;

import org.json.JSONObject;

/**
 * 收银台：初始化 SDK，按签名订单启动支付通道（QQ钱包），把通道结果交给 IPayResultCallback
 */
public class FenteNix {
	private static final String TAG = FenteNix.class.getSimpleName();
	/**
	 * Result codes passed to IPayResultCallback.onPayResult.
	 */
	public static final int PAY_SUCCESS = 0;
	public static final int PAY_FAIL = 1;
	public static final int PAY_CANCEL = 2;
	public static final String PAY_CHANNEL_QQ = "qqpay";

	/**
	 * Stores the application context, not the activity, so it can outlive the activity. screenType
	 * and appid are only logged.
	 */
	public static void init(Activity activity, int screenType, String appid) {
		SdkContext.getInstance().setContext(activity.getApplicationContext());
		LogUtil.info(TAG, "init appid=" + appid + " screenType=" + screenType);
	}

	public static void startPay(Activity activity, String transdata, IPayResultCallback callback) {
		OrderBean orderBean = new OrderBean();
		orderBean.setTransdata(transdata);
		orderBean.setPayChannel(PAY_CHANNEL_QQ);
		try {
			// parse splits the signed string into URL-decoded fields, and the transdata field is
			// itself JSON. For example,
			// transdata=%7B%22cporderid%22%3A%22cp-9%22%7D&sign=x&signtype=RSA decodes to
			// {"cporderid":"cp-9"}, giving transID cp-9 and feeID "" because there is no waresid.
			JSONObject order = new JSONObject(FenteNixOrderUtils.parse(transdata).get("transdata"));
			orderBean.setTransID(order.optString("cporderid"));
			orderBean.setFeeID(order.optString("waresid"));
		} catch (Exception e) {
			LogUtil.error(TAG, "unreadable transdata: " + e);
		}
		// Each call gets a new handler and a new ChannelCallback, so each payment keeps its own
		// order id.
		PayChannelInterface channel = new QQPayHandler();
		channel.startPay(orderBean, new ChannelCallback(callback), activity);
	}

	/**
	 * 通道结果：支付完成或有未完成订单时向服务器查询该订单，其余为失败
	 */
	private static class ChannelCallback implements PayCallback, IHttpReqTaskListener {
		private final IPayResultCallback callback;
		/**
		 * Set by updateOrderID and used by every query and failure report. It is still null if the
		 * channel reports before calling updateOrderID.
		 */
		private String orderId;

		ChannelCallback(IPayResultCallback callback) {
			this.callback = callback;
		}

		@Override
		public void updateOrderID(String orderId) {
			this.orderId = orderId;
		}

		@Override
		public void OnorderSuccess() {
			LogUtil.info(TAG, "returned from the pay channel, order " + orderId);
		}

		@Override
		public void onPaySuccess(String orderId, String payInfo) {
			// Uses the stored orderId, not the argument. A return from QQ counts as paid only once
			// the query answer has RetCode 0.
			query();
		}

		@Override
		public void onQueryPrev(String orderId, String payChannel, int retCode, String errorMsg) {
			// Queries the stored order id exactly as onPaySuccess does, so the server decides the
			// result.
			query();
		}

		@Override
		public void onOrderFail(String orderId, int retCode, String errorMsg, String payInfo) {
			// Every failure path ends here, including failed queries, with PAY_FAIL and a null
			// signvalue.
			LogUtil.error(TAG, "order " + orderId + " failed " + retCode + ": " + errorMsg);
			callback.onPayResult(PAY_FAIL, null, errorMsg);
		}

		@Override
		public void onOrderFail(String orderId, int retCode, String errorMsg, String payInfo, String viewSchema) {
			// The view schema is dropped.
			onOrderFail(orderId, retCode, errorMsg, payInfo);
		}

		private void query() {
			// This object is also the HTTP listener, so the query answer comes back to
			// onPostExeute or onError below.
			HttpRequestManager.getInstance().submit(new OneClickQueryRequest(orderId), this);
		}

		@Override
		public void onPostExeute(JSONObject json) {
			// Only RetCode 0 counts as paid, and a missing code reads as -1. Any other code, such
			// as the server's unpaid code, goes through onError and ends as PAY_FAIL.
			if (json.optInt("RetCode", -1) == 0) {
				callback.onPayResult(PAY_SUCCESS, json.optString("signvalue"), "pay success");
			} else {
				onError(json);
			}
		}

		@Override
		public void onError(JSONObject json) {
			// The code and message come from the error JSON, or -1 and "" when absent. payInfo is
			// null.
			onOrderFail(orderId, json.optInt("RetCode", -1), json.optString("ErrorMsg"), null);
		}
	}
}
