/*
 * Integer result codes for payment callbacks: PAYMENT_SUCCESS is 1, and every other code is a
 * distinct negative value.
 */
package com.baidu.music.manager;

public class StatusCode {
	public static final int PAYMENT_SUCCESS = 1;
	public static final int UNKNOW_ERROR = -1;
	public static final int UNLOGIN = -6;
	public static final int NETWORK_ERROR = -7;
	public static final int PAYMENT_FAILED = -8;
	public static final int CANCEL = -9;
	public static final int SERVICE_UNINSTALL = -10;
}
