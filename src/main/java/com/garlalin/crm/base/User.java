package com.garlalin.crm.base;

/**
 * What the sign-in form posts: account, password, the organisation chosen (userType) and the
 * validate code.
 */
public class User {

	/**
	 * No field is checked, trimmed or hashed here; each is null when not posted.
	 */
	private String account;
	private String password;
	private String userType;
	private String validateCode;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}
}
