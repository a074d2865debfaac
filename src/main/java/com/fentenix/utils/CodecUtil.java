/*
 * Base64 decoding of text, and a CRC32 checksum of text.
 */
package com.fentenix.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class CodecUtil {
	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	// UTF-8 文本的 CRC32，十六进制
	public static String checksum(String text) {
		CRC32 crc = new CRC32();
		crc.update(text.getBytes(StandardCharsets.UTF_8));
		// Long.toHexString uses lowercase and drops leading zeros, so a checksum of 0x0000abcd
		// prints as abcd and lengths run from 1 to 8.
		return Long.toHexString(crc.getValue());
	}
}
