/*
 * Carries one value, the account id, read only through its getter.
 */
package com.telbeRa.response;

/**
 * Body of account/login.
 */
public class LoginResponse {
	private String accountId;

	public String getAccountId() {
		return accountId;
	}
}
