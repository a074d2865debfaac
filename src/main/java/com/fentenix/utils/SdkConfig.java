package com.fentenix.utils;

public class SdkConfig {
	// 为 true 时请求带 fentenix-secret: no
	public static boolean secretDisabled = false;
	// 支付服务器地址
	public static String serverUrl = "http://onepay.fentenix.com:3100/";
}
