/*
 * Watches page changes in the hidden payment WebView. An empty URL ends the payment as a failure.
 * A URL starting with the activity's mqqapi scheme sets launchedQQ and opens the external app
 * through launchQQUrl. Any other URL keeps loading in the WebView.
 */
package com.fentenix.pay.channel.qqpay;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentenix.utils.LogUtils;

class QQWapWebViewClient extends WebViewClient {

	final QQWapPayActivity activity;

	QQWapWebViewClient(QQWapPayActivity qqWapPayActivity) {
		 this.activity=qqWapPayActivity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		if (TextUtils.isEmpty(url)) {
			activity.finishActivity();
			return true;
		}
		LogUtils.error(QQWapPayActivity.logTag, "webview -- url:" + url);
		if (url.startsWith(activity.qqScheme)) {
			activity.launchedQQ = true;
			activity.launchQQUrl(url);
			// Returning false lets the WebView go on handling the URL itself after the launch as
			// well.
			return false;
		}
		return false;
	}
}
