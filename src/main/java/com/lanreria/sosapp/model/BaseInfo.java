package com.lanreria.sosapp.model;

/**
 * Base of every reply parsed from the server. It holds the reply's success flag.
 */
public class BaseInfo {
	private boolean mSuccess;

	public BaseInfo(boolean success) {
		mSuccess = success;
	}

	public boolean isSuccess() {
		return mSuccess;
	}
}
