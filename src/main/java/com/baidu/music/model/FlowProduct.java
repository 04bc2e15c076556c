/*
 * Holds a phone's data-traffic subscription state parsed from a JSON reply: the number and its
 * signature, product and order status, subscription period, proxy addresses and ports, and the
 * saved-data total. parse reads either the top-level object or its "result" object, and
 * calculateMemSize estimates size from string lengths plus a fixed size for each of the two int
 * fields. String fields start as empty strings and ints at 0, so a fresh object reports those
 * values until parse runs.
 */
package com.baidu.music.model;

import org.json.JSONObject;

/**
 * 流量产品对应的数据模型类
 */
public class FlowProduct extends BaseObject {
	/** 手机号 **/
	public String mPhoneNo = "";
	/** 用户状态 **/
	public int mUserStatus = 0;

	/**
	 * Kept in the server's string form, like every field except mUserStatus and mMemberShip.
	 */
	public String mProductId = "";
	/** 产品状态 **/
	public String mStatus = "";
	/** 包月开始时间**/
	public String mStartTime = "";
	/** 包月结束时间 **/
	public String mEndTime = "";
	/** 是否享受优惠 **/
	public int mMemberShip = 0;
	/** 实际代理地址 **/
	public String mAgentUrl = "";
	/** 实际代理端口 **/
	public String mAgentPort = "";
	/** 总流量节省数据 **/
	public String mTotalData = "";
	/** 实际代理地址(Wap Gateway) **/
	public String mAgentWapUrl = "";
	/** 实际代理端口(Wap Gateway端口) **/
	public String mAgentWapPort = "";
	/** 手机号签名 **/
	public String mPhoneSign = "";
	/** 服务器时间 **/
	public String mServiceTime = "";
	/** cache imsi **/
	public String mImsi = "";

    /**默认代理地址**/
    public static final String DEFAULT_PROXY_URL = "flowproxy.example";
    /**默认代理端口**/
    public static final String DEFAULT_PROXY_PORT = "8080";
    /**默认Wap Gateway代理地址**/
    public static final String DEFAULT_WAP_PROXY_URL = "10.123.254.46";
    /**默认Wap Gateway代理端口**/
    public static final String DEFAULT_WAP_PROXY_PORT = "8080";
	/** 未订购 **/
	public static final int INT_NOT_ORDER = 0x0;
	/** 已订购 **/
	public static final int INT_ORDER = 0x1;
	/** 已取消订购 **/
	public static final int INT_CANCEL_ORDER = 0x2;
	/** 尝试 **/
	public static final int INT_TRY = 0x3;
	/** 尝试失败 **/
	public static final int INT_TRY_INVALIDE = 0x4;
	/** 试用未取消 **/
	public static final int INT_TRY_NOT_CANCEL = 0x1;
    /** 试用已取消 **/
	public static final int INT_TRY_CANCEL = 0x0;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The output leaves out mTotalData and mImsi.
		builder.append("Channel [mErrorCode=");
		builder.append(mErrorCode);
		builder.append(", mErrorDescription=");
		builder.append(mErrorDescription);
		builder.append(", mPhoneNo=");
		builder.append(mPhoneNo);
		builder.append(", mUserStatus=");
		builder.append(mUserStatus);
		builder.append("mProductId=");
		builder.append(mProductId);
		builder.append("mStatus=");
		builder.append(mStatus);
		builder.append(", mStartTime=");
		builder.append(mStartTime);
		builder.append(", mEndTime=");
		builder.append(mEndTime);
		builder.append(", mMemberShip=");
		builder.append(mMemberShip);
		builder.append(", mAgentUrl=");
		builder.append(mAgentUrl);
		builder.append(", mAgentPort=");
		builder.append(mAgentPort);
		builder.append(", mAgentWapUrl=");
		builder.append(mAgentWapUrl);
		builder.append(", mAgentWapPort=");
		builder.append(mAgentWapPort);
		builder.append(", mPhoneSign=");
		builder.append(mPhoneSign);
		builder.append(", mServiceTime=");
		builder.append(mServiceTime);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public long calculateMemSize() {
		// Counts the characters of each string field plus 4 for each of the two ints; mImsi is not
		// counted. With an 11-character mPhoneNo and every other string empty, the total is 11 + 4
		// + 4 = 19.
		long total = 0l;
		total += mPhoneNo == null ? 0 : mPhoneNo.length();
		total += 4;
		total += mStartTime == null ? 0 : mStartTime.length();
		total += mEndTime == null ? 0 : mEndTime.length();
		total += mProductId == null ? 0 : mProductId.length();
		total += mStatus == null ? 0 : mStatus.length();
		total += 4;
		total += mAgentUrl == null ? 0 : mAgentUrl.length();
		total += mAgentPort == null ? 0 : mAgentPort.length();
		total += mTotalData == null ? 0 : mTotalData.length();
		total += mAgentWapUrl == null ? 0 : mAgentWapUrl.length();
		total += mAgentWapPort == null ? 0 : mAgentWapPort.length();
		total += mPhoneSign == null ? 0 : mPhoneSign.length();
		total += mServiceTime == null ? 0 : mServiceTime.length();
		return total;
	}

	@Override
	protected void parse(JSONObject obj) {
		JSONObject jsonFlow = obj;
		// If "result" is present but is not an object, optJSONObject returns null and no field is
		// touched, so earlier values remain.
		if (obj.has("result")) {
			jsonFlow = obj.optJSONObject("result");
		}
		if (jsonFlow != null) {
			// org.json's optString returns an empty string and optInt returns 0 for a missing key,
			// so absent keys overwrite earlier values with these defaults instead of keeping them;
			// mImsi is never set here.
			mPhoneNo = jsonFlow.optString("phone_no");
			mUserStatus = jsonFlow.optInt("user_status");
			mProductId = jsonFlow.optString("product_id");
			mStatus = jsonFlow.optString("status");
			mStartTime = jsonFlow.optString("start_time");
			mEndTime = jsonFlow.optString("end_time");
			mMemberShip = jsonFlow.optInt("membership");
			mAgentUrl = jsonFlow.optString("agent_url");
			mAgentPort = jsonFlow.optString("agent_port");
            mTotalData = jsonFlow.optString("data_save_total");
			mAgentWapUrl = jsonFlow.optString("agent_url_wap");
			mAgentWapPort = jsonFlow.optString("agent_port_wap");
			mPhoneSign = jsonFlow.optString("phone_no_sign");
			mServiceTime = jsonFlow.optString("nowtime");
		}
	}
}
