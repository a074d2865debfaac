/*
 * Builds an order JSON through setters and signs its text with SHA256withRSA using a Base64 PKCS#8
 * private key. getTransdata emits the URL-encoded transdata/sign/signtype string. checkPayResult
 * verifies such a string with a Base64 X.509 public key, and parse splits one into decoded fields.
 * Order state lives in the instance, while checking and parsing are static.
 */
package com.fentenix.sdk.main;

import android.util.Base64;

import com.fentenix.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单签名：transdata=订单JSON&sign=RSA签名(Base64)&signtype=RSA，各值 URL 编码
 */
public class FenteNixOrderUtils {
	private static final String TAG = FenteNixOrderUtils.class.getSimpleName();
	public static final String SIGN_ALGORITHM = "SHA256withRSA";
	public static final String SIGN_TYPE = "RSA";

	/**
	 * The text signed is order.toString() at the moment getTransdata runs, so setters called
	 * afterwards are not covered by an earlier signature.
	 */
	private final JSONObject order = new JSONObject();

	public void setAppid(String appid) {
		put("appid", appid);
	}

	public void setWaresid(int waresid) {
		// Stored as a number, so it serialises without quotes, for example "waresid":1.
		put("waresid", waresid);
	}

	public void setCporderid(String cporderid) {
		put("cporderid", cporderid);
	}

	public void setAppuserid(String appuserid) {
		put("appuserid", appuserid);
	}

	public void setPrice(float price) {
		// Widening the float is exact but shows its binary value: 0.1f is stored as
		// 0.10000000149011612.
		put("price", (double) price);
	}

	public void setWaresname(String waresname) {
		put("waresname", waresname);
	}

	public void setCpprivateinfo(String cpprivateinfo) {
		put("cpprivateinfo", cpprivateinfo);
	}

	/**
	 * Converts JSONException to IllegalArgumentException naming the key, so the setters throw no
	 * checked exception.
	 */
	private void put(String key, Object value) {
		try {
			order.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
	}

	/**
	 * 用应用私钥（Base64 PKCS#8）签名订单；签名失败返回 null
	 */
	public String getTransdata(String privateKey) {
		try {
			// The signer and the URL encoding both receive this same text. A verifier must
			// therefore check the URL-decoded transdata value, which is what checkPayResult does.
			String transdata = order.toString();
			Signature signer = Signature.getInstance(SIGN_ALGORITHM);
			signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
			signer.update(transdata.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line. URL encoding then escapes the '+', '/' and
			// '=' that Base64 may contain.
			String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
			// URLEncoder uses form encoding, so spaces in the JSON become '+'. URLDecoder in parse
			// turns them back.
			return "transdata=" + URLEncoder.encode(transdata, "UTF-8") + "&sign="
					+ URLEncoder.encode(sign, "UTF-8") + "&signtype=" + SIGN_TYPE;
		} catch (Exception e) {
			LogUtil.error(TAG, "getTransdata failed: " + e);
			return null;
		}
	}

	/**
	 * 用平台公钥（Base64 X.509）验证支付结果的签名
	 */
	public static boolean checkPayResult(String signvalue, String publicKey) {
		try {
			// Verification runs over the decoded transdata bytes, matching what getTransdata
			// signed.
			Map<String, String> fields = parse(signvalue);
			Signature verifier = Signature.getInstance(SIGN_ALGORITHM);
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			// A string with no transdata field throws NullPointerException here, which the catch
			// below turns into false.
			verifier.update(fields.get("transdata").getBytes("UTF-8"));
			// Both must hold: signtype exactly RSA and a valid signature. If signtype differs,
			// verify is skipped.
			return SIGN_TYPE.equals(fields.get("signtype"))
					&& verifier.verify(Base64.decode(fields.get("sign"), Base64.DEFAULT));
		} catch (Exception e) {
			LogUtil.error(TAG, "checkPayResult: " + e);
			// Any exception gives false, so a malformed string cannot be told apart from a bad
			// signature.
			return false;
		}
	}

	/**
	 * Splits on '&' and then at each part's first '='. Only the value is URL-decoded; keys are
	 * kept as written. Parts with no '=' or an empty key are dropped, and a later duplicate
	 * replaces an earlier one. For example, a=1&=2&b&a=x%3D3 gives {a=x=3}. A malformed percent
	 * escape makes URLDecoder throw IllegalArgumentException.
	 */
	static Map<String, String> parse(String signed) throws UnsupportedEncodingException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : signed.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}
}
