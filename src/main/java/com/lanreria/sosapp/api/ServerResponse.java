package com.lanreria.sosapp.api;

import org.json.JSONObject;

/**
 * Dai dien mot document truyen/nhan den server
 *
 */
public class ServerResponse {

	// loi chung cho toan ung dung
	public static final int RESPONSE_OK = 0;
	public static final int ERROR_CLIENT = 200;
	public static final int ERROR_SERVER_UNKNOWN = 100;
	public static final int ERROR_SERVER_DB = 1;
	public static final int ERROR_SERVER_HTTP = 2;
	public static final int ERROR_SERVER_INVALID_PARAM = 3;
		
	public static final int REGISTER_DEVICE_USER_EXIST = 1001;
	public static final int LOGIN_DEVICE_FAILED = 10;
	
	private int error; // ma loi tu API
	private String message;
	
	private String method;  // ten phuong thuc goi
	private JSONObject extra; // cac parameters
	
	public ServerResponse() {
	}
	
	/**
	 * 
	 * @param error
	 * @param msg
	 */
	public ServerResponse(int error, String msg) {
		this.error = error;
		this.message = msg;
	}
	
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer("ServerResponse:[error=" + error + ", message=" + message + "\n");
		buff.append("]");
		return buff.toString();		
	}

	public int getError() {
		return error;
	}
	
	public void setError(int error) {
		this.error = error;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the method
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * @param method the method to set
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * @return the extra
	 */
	public JSONObject getExtra() {
		return extra;
	}

	/**
	 * @param extra the extra to set
	 */
	public void setExtra(JSONObject extra) {
		this.extra = extra;
	}
}
