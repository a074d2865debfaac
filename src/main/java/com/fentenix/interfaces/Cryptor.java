package com.fentenix.interfaces;

public interface Cryptor {
	interface RSAConfig {
		// 服务器下发的 RSA 公钥及其编号，保存在 SharedPreferences 文件 PUBLIC_KEY_FILE
		String PUBLIC_KEY_abs = "PublicKey";
		String PUBLIC_KEY_NUM = "PublicKeyNum";
		String PUBLIC_KEY_FILE = "fentenix_rsa";
	}
}
