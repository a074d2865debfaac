/*
 * Turns the server's reply to an order request into the next step of the wallet payment on the
 * owning QQWapPayActivity. A non-empty order ID is copied into the activity and passed on, a
 * statistics event is logged, and then the return code picks the route. On code 0, the "url" field
 * of the PayParam JSON either opens the external app or loads in the hidden WebView with a timeout
 * message. Codes 6110 and 6111 go to onQueryPrev, and any other code goes to onOrderFail. A null
 * reply, a missing or unreadable PayParam, an empty url, or any exception ends through
 * finishActivity, which reports a failure itself.
 */
package com.fentenix.pay.channel.qqpay;

import android.os.Message;
import android.text.TextUtils;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.LogUtils;
import com.fentenix.utils.StatisticsUtils;

import java.util.HashMap;

import org.json.JSONObject;

class QQOrderCallback implements AbstractAsyncTask.Callback {
    final QQWapPayActivity activity;
    QQOrderCallback(QQWapPayActivity qqWapPayActivity) {
       activity=qqWapPayActivity;
    }

    public void handleOrderResponse(OrderMsgResponse resp) {

        if (resp == null) {
            LogUtils.error(QQWapPayActivity.logTag, "resp is null ");
            activity.finishActivity();
        } else {

            try {
                LogUtils.info(QQWapPayActivity.logTag, " -------------order id : " + resp.OrderID);
                LogUtils.info(QQWapPayActivity.logTag, "++++++++++++++code :" + resp.getRetCode());
                LogUtils.info(QQWapPayActivity.logTag, "++++++++++++++PayParam :" + resp.getPayParam());
                LogUtils.info(QQWapPayActivity.logTag, "++++++++++++++PayChannel :" + resp.getPayChannel_child());

                // The order ID is replaced only when the reply carries one, so otherwise the
                // activity keeps its "" default for later reports.
                if (!TextUtils.isEmpty(resp.getOrderID())) {
                    activity.orderId = resp.getOrderID();
                    QQPayHandler.mCallback.updateOrderID(activity.orderId);
                }

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("code", resp.getRetCode() + "");
                // An empty fee ID is logged as "recharge" and any other as "pay". The "code" entry
                // is the return code as a string, so 0 becomes "0".
                if (TextUtils.isEmpty(activity.orderBean.getFeeID())) {
                    map.put("PayType", "recharge");
                } else {
                    map.put("PayType", "pay");
                }
                StatisticsUtils.onEvent("qqpay_interface", map);
                if (resp.getRetCode() == 0) {
                    if (!TextUtils.isEmpty(resp.getPayParam())) {
                        activity.payInfoBean = new PayInfoBean();
                        activity.payInfoBean.setPayParam(resp.getPayParam());
                        activity.payInfoBean.setOrderID(resp.getOrderID());
                        try {
                            JSONObject jsonObject = new JSONObject(resp.getPayParam());
                            String url = "";
                            if (!jsonObject.isNull("url")) {
                                url = jsonObject.getString("url");
                            }
                            if (!TextUtils.isEmpty(url))
                            {
                                if (url.startsWith(activity.qqScheme)) {
                                    activity.launchQQUrl(url);
                                }
                                else {
                                    activity.webView.loadUrl(url);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    // Posts a what=1 message after timeoutMillis (1000 × 15 =
                                    // 15000 ms) to the activity's PayTimeoutHandler.
                                    activity.timeoutHandler.sendMessageDelayed(msg, activity.timeoutMillis);
                                }
                            }
                            else {
                                activity.finishActivity();
                            }
                        } catch (Exception e) {
                            activity.finishActivity();
                        }
                    } else {
                        activity.finishActivity();
                    }
                } else if (resp.getRetCode() == 6111 || resp.getRetCode() == 6110) {
                    // Uses the reply's own order ID. It calls finish() rather than
                    // finishActivity(), so no second failure report goes out.
                    QQPayHandler.mCallback.onQueryPrev(resp.getOrderID(), activity.orderBean.getPayChannel(),
                            resp.getRetCode(), resp.getErrorMsg());
                    activity.finish();
                } else {
                    // Reports with activity.orderId, which is still "" if no reply so far has
                    // carried an ID.
                    QQPayHandler.mCallback.onOrderFail(activity.orderId, resp.getRetCode(), resp.getErrorMsg(), resp.getPayInfo(), resp.view_Schema);
                    activity.finish();
                }
            } catch (Exception e) {
                LogUtils.error(QQWapPayActivity.logTag, e.toString());
                activity.finishActivity();
            }
        }
    }

    @Override
    public void onCallback(Object obj) {
        // The cast sits outside the try block, so an object of another type throws here instead of
        // ending the activity.
        handleOrderResponse((OrderMsgResponse) obj);
    }
}
