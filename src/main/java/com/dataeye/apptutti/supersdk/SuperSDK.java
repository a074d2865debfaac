package com.dataeye.apptutti.supersdk;

public class SuperSDK {
	// 渠道号，由 SuperSDKManager 从配置文件读入
	public static String channelId;
}
