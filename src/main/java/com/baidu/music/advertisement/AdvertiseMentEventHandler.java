/*
 * Turns a click on an ad into a feedback report and, depending on the ad's display type, an
 * Android intent that opens a web page, places a call or composes a text message.
 * onAdvertisMentClick checks the data, sends the report through AdvertiseMentManager, then calls
 * one private helper. Each helper returns without acting on empty input.
 */
package com.baidu.music.advertisement;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.music.model.AdData;
import com.baidu.music.onlinedata.AdvertiseMentManager;
import com.baidu.utils.TextUtil;

/**
 * 广告点击处理类
 * 
 */
public class AdvertiseMentEventHandler {
    private Context mContext;

    public AdvertiseMentEventHandler(Context context) {
        mContext = context;
    }

    /**
     * 用户点击广告文案处理
     */
    public void onAdvertisMentClick(AdData addata) {
        // Null data or an empty display type stops before any feedback is sent. A type other than
        // webview, phone or message still sends feedback but starts nothing.
        if (addata == null || TextUtil.isEmpty(addata.mDisplayType))
            return;

        // 向后台发送点击事件
        AdvertiseMentManager.getInstance(mContext)
                .sendAdFeedBackAsync(addata.mId, "2", "", "");

        if (addata.mDisplayType.equals(AdvertiseMentMaterialHandler.ADVERTISEMENT_SHOW_TYPE_WEBVIEW)) {
            // 点击类型为webview，需要跳转到对应页面
            browser(addata.mWebUrl);
        } else if (addata.mDisplayType.equals(AdvertiseMentMaterialHandler.ADVERTISEMENT_SHOW_TYPE_PHONE)) {
            phone(addata.mPhone);
        } else if (addata.mDisplayType.equals(AdvertiseMentMaterialHandler.ADVERTISEMENT_SHOW_TYPE_MESSAGE)) {
            message(addata.mPhone, addata.mMessage);
        }
    }

    private void browser(String url) {
        if (TextUtil.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The stored Context may not be an Activity, and starting an activity from such a context
        // needs FLAG_ACTIVITY_NEW_TASK; each helper sets the same flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void phone(String phone) {
        if (TextUtil.isEmpty(phone)) {
            return;
        }
        // ACTION_CALL places the call directly instead of opening the dialer, which Android allows
        // only with the call-phone permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void message(String phone, String msg) {
        if (TextUtil.isEmpty(phone) || TextUtil.isEmpty(msg)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The sms_body extra prefills the text in the messaging app opened for the smsto: address.
        intent.putExtra("sms_body", msg);
        mContext.startActivity(intent);
    }
}
