/*
 * Mutable holder for the user name handed to a login listener.
 */
package com.dataeye.apptutti.supersdk;

public class SuperAccount {
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
