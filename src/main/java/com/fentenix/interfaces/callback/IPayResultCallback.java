/*
 * FenteNix passes a PAY_ code, the signed value on success or null on failure, and a message.
 */
package com.fentenix.interfaces.callback;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String signvalue, String resultInfo);
}
