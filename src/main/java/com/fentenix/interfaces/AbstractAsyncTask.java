/*
 * Holds a callback type that receives one untyped result object.
 */
package com.fentenix.interfaces;

public abstract class AbstractAsyncTask {
	public interface Callback {
		void onCallback(Object obj);
	}
}
