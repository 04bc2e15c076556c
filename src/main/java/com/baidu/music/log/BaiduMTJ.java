/*
 * Reports connection timings and counts as events to a mobile statistics SDK. open must run first:
 * it stores the app key that every event call passes and configures the SDK. The preSend methods
 * turn a begin and end time into a positive duration. The private send methods sort that duration
 * into a range and prefix the event id with a network tag, which checkNetState stores in a shared
 * field just before. Each event is sent with a count of 1.
 */
package com.baidu.music.log;

import android.content.Context;

import com.baidu.mtjstatsdk.StatSDKService;
import com.baidu.mtjstatsdk.game.BDGameSDK;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.util.LogUtil;
import com.baidu.music.util.NetworkUtil;

/**
 * 百度移动统计
 *
 */
public class BaiduMTJ {

    public String tag = BaiduMTJ.class.getSimpleName();
    public Context mContext;
    public long timestamp = -1;

    private String appKey;

    /**
     * Volatile so the double-checked locking in getInstance does not publish a partly built
     * instance to another thread.
     */
    public static volatile BaiduMTJ instance = null;

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
     */
    public static BaiduMTJ getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        synchronized (BaiduMTJ.class) {
            if (instance == null) {
                instance = new BaiduMTJ(context);
            }
        }
        return instance;
    }

    private BaiduMTJ(Context context) {
        this.mContext = context;
    }

    private String versionHeadName = "baidu-music_v";

    // 网络环境
    private static final String wifiTag = "wifi_";
    private static final String cellTag = "cell_";
    /**
     * Rewritten by checkNetState before each timing event and shared by all callers; its value
     * becomes the event id prefix.
     */
    private String netStateTag;

    // select 网络环境 连接时间
    private String selectLinkLessThan2 = "select_link_less_than_2";
    private String selectLinkLessThan3 = "select_link_less_than_3";
    private String selectLinkLessThan4 = "select_link_less_than_4";
    private String selectLinkLessThan5 = "select_link_less_than_5";
    private String selectLinkMoreThan5 = "select_link_more_than_5";

    // 连接次数
    private String selectLinkCount = "select_link_count";
    private String selectLinkError = "select_link_error";

    // connect 网络环境 连接时间
    /** 5000以下 */
    private String connectLessThan5 = "connect_less_than_5";
    /** 5000-6000 */
    private String connectLessThan6 = "connect_less_than_6";
    /** 6000-7000 */
    private String connectLessThan7 = "connect_less_than_7";
    /** 7000-8000 */
    private String connectLessThan8 = "connect_less_than_8";
    /** 8000以上 */
    private String connectMoreThan8 = "connect_more_than_8";

    /**
     * Every event call passes the appKey stored here, so events sent before open carry a null key.
     * The channel argument is the client id of the token that OAuthHelper returns for the named
     * credential.
     */
    public void open(String appKey) {
        this.appKey = appKey;

        BDGameSDK.setOn(mContext, 1,
                appKey);
        BDGameSDK.initGame(mContext, appKey);

        StatSDKService.setAppChannel(
                mContext,
                OAuthHelper.getToken(mContext,
                        "public_client_credentials_token")
                        .getClientId(), true, appKey); // 参数2为渠道号
        StatSDKService.setDebugOn(true,appKey);// 测试
        StatSDKService.setAppVersionName(
                versionHeadName + "3.2.1",
                appKey);
        StatSDKService.setLogSenderDelayed(
                0,
                appKey); // 实时保存
    }

    /**
     * 发送百度移动统计select_link
     *
     * @param beginTime
     * @param endTime
     */
    public void preSendSelectLinkTime(long beginTime, long endTime) {
        LogUtil.i(tag, "preSendSelectLinkTime... beginTime = " + beginTime
                + "..endTime = " + endTime);
        // Negative times are rejected, and a zero or negative duration sends nothing; e.g. begin
        // 1000 and end 3500 give 2500 ms, sent as select_link_less_than_3.
        if (beginTime < 0 || endTime < 0)
            return;

        if (endTime - beginTime > 0) {
            sendSelectLinkTime(endTime - beginTime);
        }
    }

    /**
     * 发送百度移动统计connect
     *
     * @param beginTime
     * @param endTime
     */
    public void preSendConnectTime(long beginTime, long endTime) {
        LogUtil.i(tag, "preSendConnectTime... beginTime = " + beginTime
                + "..endTime = " + endTime);
        // Same checks as preSendSelectLinkTime; begin 1000 and end 7500 give 6500 ms, which lands
        // in connect_less_than_7.
        if (beginTime < 0 || endTime < 0)
            return;

        if (endTime - beginTime > 0) {
            sendConnectTime(endTime - beginTime);
        }
    }

    private void sendSelectLinkTime(long time) {
        LogUtil.i(tag, "sendSelectLinkTime...time = " + time);
        checkNetState();

        if (time <= 2000) {
            // The prefixed name serves as both event id and label, e.g.
            // wifi_select_link_less_than_2.
            StatSDKService.onEvent(mContext, netStateTag + selectLinkLessThan2,
                    netStateTag + selectLinkLessThan2, 1, appKey);
        } else if (time > 2000 && time <= 3000) {
            StatSDKService.onEvent(mContext, netStateTag + selectLinkLessThan3,
                    netStateTag + selectLinkLessThan3, 1, appKey);
        } else if (time > 3000 && time <= 4000) {
            StatSDKService.onEvent(mContext, netStateTag + selectLinkLessThan4,
                    netStateTag + selectLinkLessThan4, 1, appKey);
        } else if (time > 4000 && time <= 5000) {
            StatSDKService.onEvent(mContext, netStateTag + selectLinkLessThan5,
                    netStateTag + selectLinkLessThan5, 1, appKey);
        } else {
            StatSDKService.onEvent(mContext, netStateTag + selectLinkMoreThan5,
                    netStateTag + selectLinkMoreThan5, 1, appKey);
        }
    }

    private void sendConnectTime(long time) {
        LogUtil.i(tag, "sendConnectTime...time = " + time);
        checkNetState();

        // Bounds are inclusive here too: 5000 ms goes to connect_less_than_5, and 8001 ms to
        // connect_more_than_8.
        if (time <= 5000) {
            StatSDKService.onEvent(mContext, netStateTag + connectLessThan5,
                    netStateTag + connectLessThan5, 1, appKey);
        } else if (time > 5000 && time <= 6000) {
            StatSDKService.onEvent(mContext, netStateTag + connectLessThan6,
                    netStateTag + connectLessThan6, 1, appKey);
        } else if (time > 6000 && time <= 7000) {
            StatSDKService.onEvent(mContext, netStateTag + connectLessThan7,
                    netStateTag + connectLessThan7, 1, appKey);
        } else if (time > 7000 && time <= 8000) {
            StatSDKService.onEvent(mContext, netStateTag + connectLessThan8,
                    netStateTag + connectLessThan8, 1, appKey);
        } else {
            StatSDKService.onEvent(mContext, netStateTag + connectMoreThan8,
                    netStateTag + connectMoreThan8, 1, appKey);
        }
    }

    /**
     * 联网类型checkNetState
     */
    private void checkNetState() {
        // The state string must be numeric, or parseInt throws; 1 maps to the wifi tag, 2 to the
        // cell tag, and anything else to an empty prefix, which leaves the event id unprefixed.
        int connectstate = Integer
                .parseInt(NetworkUtil.getNetworkState(mContext));
        switch (connectstate) {
        case 1:
            netStateTag = wifiTag;
            break;

        case 2:
            netStateTag = cellTag;
            break;

        default:
            netStateTag = "";
            break;
        }
    }

    /**
     * 发送百度移动统计 select_link连接次数
     */
    public void sendSelectCount() {
        // Count events use fixed ids with no network prefix.
        StatSDKService.onEvent(mContext, selectLinkCount, selectLinkCount, 1,
                appKey);
    }

    /**
     * 发送百度移动统计 select_link连接失败次数
     */
    public void sendSelectError() {
        StatSDKService.onEvent(mContext, selectLinkError, selectLinkError, 1,
                appKey);
    }

}
