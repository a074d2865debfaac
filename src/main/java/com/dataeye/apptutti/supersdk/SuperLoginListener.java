/*
 * Receives the account produced when login completes.
 */
package com.dataeye.apptutti.supersdk;

public interface SuperLoginListener {
	void onComplete(SuperAccount account);
}
