/*
 * Signals an OAuth failure that carries the server's error string and a numeric code from the
 * constants below. The string constructor derives the code through getErrorCode. The int
 * constructor takes the code as given and leaves the error name null.
 */
package com.baidu.music.model;

public class OAuthException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public static final int SUCCESS = 0;
	public static final int ERROR_INVALID_RESQ = 1;
	public static final int ERROR_INVALID_CLIENT = 2;
	public static final int ERROR_INVALID_GRANT = 3;
	public static final int ERROR_UNAUTH_CLIENT = 4;
	public static final int ERROR_UNSUPPORTED_GRANT = 5;
	public static final int ERROR_INVALID_SCOPE = 6;
	public static final int ERROR_EXPIRED_TOKEN = 7;
	public static final int ERROR_REDIRECT_URI_MISMATCH = 8;
	public static final int ERROR_UNSUPPORTED_RESPONSE = 9;
	public static final int ERROR_ACCESS_DENIED = 16;
	public static final int ERROR_CERTIFICATE_ERROR = 17;
	public static final int ERROR_UNKNOWN = 255;
	
	private int mErrorCode;
	private String mErrorName;
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	public String getErrorName() {
		return mErrorName;
	}
	
	/**
	 * error must not be null, because the lookup calls equals on it.
	 */
	public OAuthException(String error,String message) {
		super(message);
		mErrorName = error;
		mErrorCode = getErrorCode(mErrorName);
	}
	
	/**
	 * Used when the caller already has a numeric code; getErrorName then returns null.
	 */
	public OAuthException(int errorCode,String message) {
		super(message);
		mErrorCode = errorCode;
	}

	/**
	 * Matches exact, case-sensitive error strings in order. Any other string, such as
	 * "server_error", yields ERROR_UNKNOWN (255).
	 */
	private static int getErrorCode(String error) {
		if (error.equals("invalid_request"))
			return ERROR_INVALID_RESQ;
		if (error.equals("invalid_client"))
			return ERROR_INVALID_CLIENT;
		if (error.equals("invalid_grant"))
			return ERROR_INVALID_GRANT;
		if (error.equals("unauthorized_client"))
			return ERROR_UNAUTH_CLIENT;
		if (error.equals("unsupported_grant_type"))
			return ERROR_UNSUPPORTED_GRANT;
		if (error.equals("invalid_scope"))
			return ERROR_INVALID_SCOPE;
		if (error.equals("expired_token"))
			return ERROR_EXPIRED_TOKEN;
		if (error.equals("redirect_uri_mismatch"))
			return ERROR_REDIRECT_URI_MISMATCH;
		if (error.equals("unsupported_response_type"))
			return ERROR_UNSUPPORTED_RESPONSE;
		if (error.equals("access_denied"))
			return ERROR_ACCESS_DENIED;
		if (error.equals("certificate_erorr"))
			return ERROR_CERTIFICATE_ERROR;
		return ERROR_UNKNOWN;
	}
}
