/*
 * JSON field names for the result and status codes in server answers.
 */
package com.fentenix.http.protocol;

public class ResponseKeys {
	public static final String RESULT_CODE = "RetCode";
	public static final String STATUS_CODE = "StatusCode";
}
