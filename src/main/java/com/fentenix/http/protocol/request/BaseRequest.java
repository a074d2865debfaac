/*
 * Collects request fields in one JSON object, seeded with the type, and serialises it on demand.
 */
package com.fentenix.http.protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求体：JSON，字段 Type 标明请求种类
 */
public abstract class BaseRequest {
	public static final String TYPE = "Type";
	private final JSONObject body = new JSONObject();

	protected BaseRequest(String type) {
		put(TYPE, type);
	}

	/**
	 * Turns the checked JSONException into an unchecked IllegalArgumentException carrying the key,
	 * so subclass constructors need no throws clause.
	 */
	protected void put(String key, Object value) {
		try {
			body.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
	}

	/**
	 * Serialises the fields as they are at the moment of the call.
	 */
	public String toRequestBody() {
		return body.toString();
	}
}
