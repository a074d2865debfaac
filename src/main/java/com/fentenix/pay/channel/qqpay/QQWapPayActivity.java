/*
 * Runs one wallet payment screen. onCreate reads the OrderBean passed by QQPayHandler, sets up a
 * hidden WebView and places the order, and QQOrderCallback decides whether to open an mqqapi link
 * or load a page. QQOrderCallback and QQWapWebViewClient write the package-private fields
 * directly. Returning from the launched app sets returnedFromQQ, and onPostResume then reports
 * success through QQPayHandler.mCallback and closes the screen unless the install dialog has
 * turned that off.
 */
package com.fentenix.pay.channel.qqpay;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.ui.resource.ResIdUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载QQwap支付界面
 */
public class QQWapPayActivity extends BaseActivity {
	WebView webView;
	OrderBean orderBean;
	PayInfoBean payInfoBean;
	static final String logTag = QQWapPayActivity.class.getSimpleName();
	/**
	 * The result handler ignores this code and sets the flag for any returning result.
	 */
	private final int qqRequestCode = 987124;
	/**
	 * Set in onActivityResult and cleared at the end of each onPostResume, so one return from the
	 * app is reported once.
	 */
	private boolean returnedFromQQ = false;
	String orderId = "";
	/**
	 * Cleared by showInstallQQDialog, so resuming after that dialog does not report a payment
	 * success.
	 */
	private boolean queryOnResume = true;
	long timeoutMillis = 1000L * 15;
	Handler timeoutHandler;
	// 是否跳转到QQ客户端的标记，首次为false
	boolean launchedQQ = false;
	final String qqScheme = "mqqapi";

	/**
	 * Any exception while opening the link, including no app handling the scheme, shows the
	 * install dialog instead.
	 */
	final void launchQQUrl(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivityForResult(intent, qqRequestCode);
		} catch (Exception e) {
			LogUtils.error(logTag, "未安装QQ或者版本过低" + e.toString());
			showInstallQQDialog();
		}
	}

	/**
	 * Must run before placeOrder, because QQOrderCallback uses webView and timeoutHandler.
	 */
	private void initWebView() {
		timeoutHandler = new PayTimeoutHandler(this);
		webView = findViewById(ResIdUtils.getId(this, "webView"));
		// The WebView stays invisible, and its page changes are seen only through
		// QQWapWebViewClient.
		webView.setVisibility(View.INVISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.clearSslPreferences();
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new QQWapWebViewClient(this));
	}

	/**
	 * 是否安装了QQ
	 */
	private boolean isQQInstalled() {

		// Gathers every installed package name and checks for one exact name. A null list gives
		// false.
		PackageManager pm = getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				pName.add(pinfo.get(i).packageName);
			}
		}
		return pName.contains("com.tencent.mobileqq");
	}

	private void placeOrder() {
		OnOrder onOrder = new OnOrder();
		onOrder.onOrder(this, orderBean, new QQOrderCallback(this));
	}

	protected void showInstallQQDialog() {
		queryOnResume = false;
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("支付提示").setCancelable(false).setMessage("请安装最新版本QQ客户端.")
                .setPositiveButton("确定", new InstallDialogListener(this)).show();

	}

	public void finishActivity() {
		if (QQPayHandler.mCallback != null) {
			// Reports code 600 with a fixed message before closing, so every route through here
			// leaves exactly one failure report.
			QQPayHandler.mCallback.onOrderFail(orderId, 600, "支付通道维护中，请使用其他方式支付", null);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		returnedFromQQ = true;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		orderBean = (OrderBean) getIntent().getSerializableExtra(QQPayHandler.TAG);
		try {
			setContentView(ResIdUtils.getLayout(this, "fentenix_weixin_web"));
		} catch (Resources.NotFoundException e) {
			if (QQPayHandler.mCallback != null) {
				QQPayHandler.mCallback.onOrderFail(orderBean.getTransID(), 600, "缺少资源文件  fentenix_weixin_web", null);
			}
			finish();
			return;
		}
		initWebView();
		// From API 23 on, the installed-package check is skipped and the order is placed at once.
		if(Build.VERSION.SDK_INT >= 23){
			LogUtils.error(logTag, "android6.0直接下单....");
			placeOrder();
		}else if (isQQInstalled()) {
			placeOrder();
		} else {
			showInstallQQDialog();
		}

	}

	/**
	 * Back is ignored, so the screen closes only through the payment flow.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (returnedFromQQ) {
			if (QQPayHandler.mCallback != null) {
				QQPayHandler.mCallback.OnorderSuccess();
			}
			// OnorderSuccess is sent on every return, but onPaySuccess and finish() only while
			// queryOnResume is still true.
			if (queryOnResume) {
				LogUtils.error(logTag, "===开始查询QQ结果===");
				if (QQPayHandler.mCallback != null) {
					QQPayHandler.mCallback.onPaySuccess(orderId, null);
				}
				finish();
			}
		}
		// 每次回到页面后重置 returnedFromQQ 的值
		returnedFromQQ = false;
	}
}
