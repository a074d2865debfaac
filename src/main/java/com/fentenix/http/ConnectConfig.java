/*
 * Connection settings: a mode enum and a proxy described by one host:port string.
 */
package com.fentenix.http;

public class ConnectConfig {
	public enum ConnectMode {
		NeverTry, Direct, ViaProxy
	}

	/**
	 * wapProxy is built once at class load from system properties. The port defaults to 80, and an
	 * unset host is concatenated as the text null.
	 */
	public static class Proxy {
		// 系统设置的 HTTP 代理
		public static Proxy wapProxy = new Proxy(System.getProperty("http.proxyHost") + ":"
				+ System.getProperty("http.proxyPort", "80"));
		private final String host;

		public Proxy(String host) {
			this.host = host;
		}

		public String getHost() {
			return host;
		}
	}
}
