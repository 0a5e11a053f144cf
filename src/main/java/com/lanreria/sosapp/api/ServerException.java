package com.lanreria.sosapp.api;

import java.io.IOException;

public class ServerException extends IOException {
	private static final long serialVersionUID = 8737946002206321981L;
	private int mErrorCode;
	
	/**
	 * Ham khoi tao
	 * 
	 * @param errorCode
	 * @param message
	 */
	public ServerException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}
	
	/**
	 * Lay ma loi		
	 * 
	 * @return
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

}
