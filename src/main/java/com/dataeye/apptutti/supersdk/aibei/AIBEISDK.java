/*
 * Connects the game's pay, login and exit calls to a payment library. initSDK reads the app id and
 * both keys from the properties file and starts the library. login and exit answer their listeners
 * at once. pay builds a signed order, hands it to FenteNix.startPay and turns the callback's
 * result code into a listener call. The key fields are static state set by InitAibeiKey, so
 * initSDK must run before pay; pay also reloads the user id, private info and item id for its pay
 * index before each order.
 */
package com.dataeye.apptutti.supersdk.aibei;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.dataeye.DCVirtualCurrency;
import com.dataeye.apptutti.supersdk.DCHelper;
import com.dataeye.apptutti.supersdk.SuperAccount;
import com.dataeye.apptutti.supersdk.SuperExitListener;
import com.dataeye.apptutti.supersdk.SuperLog;
import com.dataeye.apptutti.supersdk.SuperLoginListener;
import com.dataeye.apptutti.supersdk.SuperPayListener;
import com.dataeye.apptutti.supersdk.SuperSDK;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.sdk.main.FenteNixOrderUtils;
import com.jpush.apptutti.JPushSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class AIBEISDK {
	private static String TAG = AIBEISDK.class.getSimpleName();
	private static String ab_appid;       //应用程序ID
	private static String ab_privateKey;  //私有密钥
	private static String ab_publicKey;   //公共密钥
	private static String ab_userID;      //用户ID（自定义参数）
	private static String ab_cpprivateinfo;  //自定义参数
	private static Integer ab_waresid; //购买道具ID
	
	public static void applicationOnCreate(Application context) {
		Log.d(TAG, "applicationOnCreate  success");
		JPushSDK.applicationOnCreate(context);
	}
	
	public static void InitAibeiKey(Activity activity) {
		Properties properties = DCHelper.readProperties(activity);
		ab_appid = properties.getProperty(DCHelper.KEY_AiBei_Appid);
		ab_privateKey = properties.getProperty(DCHelper.KEY_AiBei_PrivateKey);
		ab_publicKey = properties.getProperty(DCHelper.KEY_AiBei_PublicKey);
		Log.d(TAG, "ab_appid="+ab_appid);
		Log.d(TAG, "ab_privateKey loaded="+(ab_privateKey != null));
		Log.d(TAG, "ab_publicKey="+ab_publicKey);
	}

	public static void initSDK(Activity activity) {
		InitAibeiKey(activity);
		// The library needs ab_appid, so InitAibeiKey must fill the static fields before this
		// call.
		FenteNix.init(activity, 1, ab_appid);
	}

	public static void login(Activity activity, SuperLoginListener loginListener) {
		SuperLog.d("Invoke ABEISDK login");
		SuperAccount account = new SuperAccount();
		account.setUserName("APPTUTTi");
		// No sign-in happens: the listener is called synchronously, on the caller's thread, with a
		// fixed user name.
		loginListener.onComplete(account);
	}

	public static void pay(final  Activity activity, final SuperPayListener listener, final int payIndex) {
		Log.d(TAG, "invoke pay");
		// Must come before getTransdata, which reads ab_userID, ab_cpprivateinfo and ab_waresid
		// for this payIndex from the static fields this call sets.
		fetchPayInfoFromConfig(activity, payIndex);

        // The order id is the current epoch milliseconds as text, so 1700000000000 becomes
        // "1700000000000".
        final String cporderid = ""+System.currentTimeMillis();
		// The order price passed here is the literal 1.0; the configured price read below feeds
		// only the revenue report.
		String param = getTransdata(ab_userID, ab_cpprivateinfo,
				ab_waresid, 1.0f, cporderid);
		Log.d(TAG,"ab_userID="+ab_userID+" ab_cpprivateinfo="+ab_cpprivateinfo+" ab_waresid="+ab_waresid);
		
		Properties properties = DCHelper.readProperties(activity);
		// The key is the price key with payIndex appended, so index 3 reads the key plus "3". The
		// value is parsed only after a verified success, and a missing or non-numeric entry makes
		// Double.parseDouble throw inside the callback.
		final String price = properties.getProperty(DCHelper.KEY_AiBei_PRICE+payIndex);
		
		FenteNix.startPay(activity, param, new IPayResultCallback() {
			@Override
			public void onPayResult(int resultCode, String signvalue,
									String resultInfo) {
				
				Log.d(TAG, "FenteNix.PAY_SUCCESS=0");
				Log.d(TAG, "FenteNix.PAY_CANCEL:=2");
				Log.d(TAG, "requestCode:"+ resultCode + ",signvalue:"+ signvalue + ",resultInfo:"+ resultInfo);
				Log.d(TAG,"========================================");
				
				// Code 0 is a reported payment, 2 is a cancel and every other code is a failure,
				// as the log lines above spell out.
				switch (resultCode) {
                case 0:
                    // 验证签名数据的合法性
                    boolean payState = FenteNixOrderUtils.checkPayResult(
                            signvalue, ab_publicKey);
                    Log.d(TAG, "payState="+payState);
                    // Success counts only if the signed result checks out against the public key;
                    // if the check fails, this branch calls no listener.
                    if (payState) {
                        // 支付成功.
                    	listener.payResult(true, payIndex, "支付成功");
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG)
                                .show();
                        Log.d(TAG, "支付成功");
                        // Records the revenue in CNY against SuperSDK.channelId, after the
                        // listener and the toast have run.
                        DCVirtualCurrency.paymentSuccess(null, null, Double.parseDouble(price), "CNY",SuperSDK.channelId);
                    }
                    break;
                case 2:
                    // 支付取消.
                	listener.payResult(false, payIndex, "pay cancel");
                	break;
                default:
                    // 支付失败.
                	listener.payResult(false, payIndex, "pay fail");
                	Log.d(TAG, "default");
                    break;
				}
			}
		});
	}

	//cporderid  CP订单号
	//appuserid  用户ID
	//cpprivateinfo 自定义参数
	//waresid  应用内购买道具ID
	//price 支付的钱
	private static String getTransdata( String appuserid, String cpprivateinfo, int waresid, float price, String cporderid) {
        // Fills an order with the app id and the given values, then signs it with the private key.
        // The signed string is what startPay takes, and the item name is fixed text.
        FenteNixOrderUtils orderUtils = new FenteNixOrderUtils();
        orderUtils.setAppid(ab_appid);   //应用程序ID
        orderUtils.setWaresid(waresid);  //购买道具ID
        orderUtils.setCporderid(cporderid);  //CP订单号
        orderUtils.setAppuserid(appuserid);  //用户ID （自定义参数）
        orderUtils.setPrice(price); // 支付的钱
        orderUtils.setWaresname("自定义名称");// 自定义名称
        orderUtils.setCpprivateinfo(cpprivateinfo);
        return orderUtils.getTransdata(ab_privateKey);
	}
	
	public static void exit(Activity activity, SuperExitListener exitListener) {
		// Nothing needs releasing, so exit completes at once.
		exitListener.onExitComplete();
	}
	
	private static void fetchPayInfoFromConfig(Activity activity, int payIndex) {
		Properties properties = DCHelper.readProperties(activity);
		ab_userID = properties.getProperty(DCHelper.KEY_AiBei_UserID);
		ab_cpprivateinfo = properties.getProperty(DCHelper.KEY_AiBei_CpPrivateInfo + payIndex);
		// Integer.valueOf throws NumberFormatException when the entry is missing or not a number,
		// so pay stops before any order is built.
		ab_waresid = Integer.valueOf(properties.getProperty(DCHelper.KEY_waresid + payIndex));
	}
	//根据当前时间生成订单号
	public static String getOrderId(Activity activity) {
        long currenttime = System.currentTimeMillis();
        Date date = new Date(currenttime);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        // Stripping non-word characters drops the dashes, space and colons, which leaves 14 digits
        // from yyyy-MM-dd HH:mm:ss. Joining the result to itself gives a 28-digit id that changes
        // once per second.
        String orderid = dateFormat.format(date).replaceAll("[^\\w]", "");
        orderid = orderid + orderid;
        Log.d(TAG, "订单号为" + orderid);
        return orderid;
    }
}
