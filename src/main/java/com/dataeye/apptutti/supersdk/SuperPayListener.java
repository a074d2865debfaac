/*
 * Reports success or failure, the payment index the payment was started with, and a message.
 */
package com.dataeye.apptutti.supersdk;

public interface SuperPayListener {
	void payResult(boolean success, int payIndex, String message);
}
