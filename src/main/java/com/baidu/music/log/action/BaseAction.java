/*
 * Builds statistics log URLs: getUrl joins BASE_URL, the shared pairs from getCommonUrl and the
 * subclass's getActionParams, in that order. Each pair comes from LogHelper.getKeyAndValue with a
 * tag constant and a value. Most values are static fields, so every action object reads the same
 * app version, uid and market channel. Subclasses supply only the action code and their own
 * params; getAction places the code under the "action" key.
 */
package com.baidu.music.log.action;

import com.baidu.algorithm.aes.AES;
import com.baidu.music.log.LogHelper;

/**
 * Builds a log URL as BASE_URL, then the common key/value pairs, then the action's own params.
 */
public abstract class BaseAction implements ILogAction {

	private static final String TAG = "BaseAction";
	protected static final String TAG_ACTION = "action";
	protected static final String TAG_PID = "pid";
	/**
	 * Unlike most values here, the pid is an instance field, so each action object holds its own
	 * copy; getPid sends it under "pid".
	 */
	private int mDefaultPid = 121;

	private static final String TAG_PRODUCT = "type";
	private static final String PRODUCT_TING = "2";
	private static final String mDefaultProd = PRODUCT_TING;
	private static final String TAG_URL = "url";
	private static final String mDefaultUrl = "";
	private static final String TAG_DEVICE = "mod";
	private static final String mDefaultDev = "android";
	public static final String TAG_SOFTWARE_VERSION = "v";
	/**
	 * Static, so shared by every action; getSoftwareVersion sends it under "v".
	 */
	private static String mAppVersion;

	public static final String TAG_IS_LOGIN = "islogin";
	public static final String TAG_USER_ID = "luid";
	public static final String TAG_PUSH_USER_ID = "token";
	public static final String TAG_PUSH_CHANNEL_ID = "tuid";
	public static final String GALAXY_UID = "cuid";
	private static final String TAG_UID = "uid";
	private static final String PARAM_IMEI = "IMEI";
	private static final String PARAM_MEID = "MEID";
	private static String mUid = "";
	private static final String TAG_PUSH_FOR_RECTIME = "frompush";
	private static final String TAG_MISPUSH_FOR_RECTIME = "frommispush";
	private static final String TAG_DEVICE_MODEL = "dm";
	private static String mDeviceModel = "";

	/**
	 * mMc goes under "mc" and mEncodedMc under "mcs", both through getProduct.
	 */
	private static String mMc;
	private static String mEncodedMc;
	public static final String TAG_MARKET_CHANNEL = "mc";
	private static final String TAG_MARKET_CHANNEL_ENCODE = "mcs";
	private static final String TAG_CARRIOR = "carri";
	private static final String TAG_NETWORK_STATE = "ns";
	private static final String TAG_CALLAPP = "callapp";
	private static final String TAG_FLOW_PNUM = "pnum";
	public static String mDefaultCallapp = "";
	private static final String BASE_URL = "http://stats.example/v.gif?";

	/**
	 * The result ends with "&", so the caller can append the next pair directly.
	 */
	protected String getCommonUrl() {
		// Pairs come out in the order pid, type, mc, mcs, url, mod, v, uid, each followed by "&".
		StringBuilder sb = new StringBuilder();

		sb.append(getPid());
		sb.append("&");
		sb.append(getProduct());
		sb.append("&");
		sb.append(getProductUrl());
		sb.append("&");
		sb.append(getDevice());
		sb.append("&");
		sb.append(getSoftwareVersion());
		sb.append("&");
		sb.append(getDeviceUID());
		sb.append("&");
		return sb.toString();
	}

	protected String getPid() {
		return LogHelper.getKeyAndValue(TAG_PID, mDefaultPid);
	}

	/**
	 * Returns "" when encryption throws, so callers get an empty value instead of an exception.
	 */
	private static String encodeString(String message) {
		String encodePassedMsg = "";
		try {
			// The key is a fixed constant; any exception from AES.encrypt is printed and swallowed
			// here.
			encodePassedMsg = AES.encrypt("AES_KEY_PLACEHOLDER", message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodePassedMsg;
	}

	private String getMCEncode(){
		return LogHelper.getKeyAndValue(TAG_MARKET_CHANNEL_ENCODE, mEncodedMc);
	}

	/**
	 * One string holding three pairs, in the order type, mc, mcs.
	 */
	private String getProduct() {
		StringBuilder sb = new StringBuilder();
		// The type pair is built by hand rather than through getKeyAndValue, giving "type=2"
		// before the mc and mcs pairs.
		sb.append(TAG_PRODUCT);
		sb.append("=");
		sb.append(PRODUCT_TING);
		sb.append("&");
		sb.append(getMarketChannel());
		sb.append("&");
		sb.append(getMCEncode());
		return sb.toString();
	}

	protected String getMarketChannel() {
		return LogHelper.getKeyAndValue(TAG_MARKET_CHANNEL, mMc);
	}

	private String getProductUrl() {
		return LogHelper.getKeyAndValue(TAG_URL, mDefaultUrl);
	}

	protected String getDevice() {
		return LogHelper.getKeyAndValue(TAG_DEVICE, mDefaultDev);
	}

	protected String getSoftwareVersion() {
		return LogHelper.getKeyAndValue(TAG_SOFTWARE_VERSION,
				mAppVersion);
	}

	protected String getDeviceUID() {
		return LogHelper.getKeyAndValue(TAG_UID, mUid);
	}

	protected String getAction() {
		return LogHelper.getKeyAndValue(TAG_ACTION, getActionCode());
	}

	/**
	 * BASE_URL already ends with "?", so the common pairs follow it directly.
	 */
	@Override
	public String getUrl() {
		StringBuilder sb = new StringBuilder();

		sb.append(BASE_URL);
		// getCommonUrl already ends with "&".
		sb.append(getCommonUrl());
		// Appended with no separator, so whatever the subclass returns sits right after the
		// trailing "&" of the common pairs.
		sb.append(getActionParams());

		return sb.toString();
	}

	/**
	 * getAction puts this code under the "action" key.
	 */
	public abstract String getActionCode();

	/**
	 * Returns the action-specific pairs, which getUrl places last.
	 */
	protected abstract String getActionParams();

}
