package com.lanreria.sosapp.model;

/**
 * An SOS contact. The last name is null when the contact was made from a single name.
 */
public class ContactInfo {
	private String mName;
	private String mLastName;
	private String mPhone;

	public ContactInfo(String name, String phone) {
		mName = name;
		mPhone = phone;
	}

	public ContactInfo(String firstName, String lastName, String phone) {
		mName = firstName;
		mLastName = lastName;
		mPhone = phone;
	}

	public String getName() {
		return mName;
	}

	public String getLastName() {
		return mLastName;
	}

	public String getPhone() {
		return mPhone;
	}
}
