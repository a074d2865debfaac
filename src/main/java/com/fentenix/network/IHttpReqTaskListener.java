/*
 * Receives the parsed JSON of a request: onPostExeute for a normal answer, onError for a failed
 * one.
 */
package com.fentenix.network;

import org.json.JSONObject;

public interface IHttpReqTaskListener {
	void onPostExeute(JSONObject json);

	void onError(JSONObject json);
}
