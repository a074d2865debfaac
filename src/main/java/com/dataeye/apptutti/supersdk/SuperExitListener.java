/*
 * Callback that the exit flow calls when it has completed.
 */
package com.dataeye.apptutti.supersdk;

public interface SuperExitListener {
	void onExitComplete();
}
