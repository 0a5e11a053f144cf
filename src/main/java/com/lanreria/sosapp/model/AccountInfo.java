package com.lanreria.sosapp.model;

/**
 * A parent account: its access code and phone number.
 */
public class AccountInfo extends BaseInfo {
	private String mAccessCode;
	private String mPhone;

	public AccountInfo(boolean success, String accessCode, String phone) {
		super(success);
		mAccessCode = accessCode;
		mPhone = phone;
	}

	public String getAccessCode() {
		return mAccessCode;
	}
}
