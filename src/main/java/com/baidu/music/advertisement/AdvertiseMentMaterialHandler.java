/*
 * Coordinates one ad display. It picks a playable entry from the current ad material, starts its
 * countdown, shows the display view and reports the choice, then hides the view when the countdown
 * ends, the ad is clicked or it is closed. The constructor wires an event handler for clicks and a
 * duration handler whose listener forwards each remaining-seconds update to the material listener.
 * Pause and resume only flip a static flag that the duration handler's timer reads on each tick.
 * The view and listeners are optional and null-checked before use.
 */
package com.baidu.music.advertisement;

import android.content.Context;
import android.view.View;

import com.baidu.music.model.AdData;
import com.baidu.music.model.AdMaterial;
import com.baidu.music.onlinedata.AdvertiseMentManager;
import com.baidu.utils.TextUtil;

/**
 * 广告文案展示控制类(基础类)
 * 
 */
public class AdvertiseMentMaterialHandler {

    public final static int STATUS_PAUSE = 0;
    public final static int STATUS_RESUME = 1;

    /**
     * Static and mutable, so pausing through any instance pauses every running countdown, and
     * resuming through any instance resumes them all.
     */
    public static int mAdvertiseMentState = STATUS_RESUME;

    // 背景为音频
    public final static String ADVERTISEMENT_SHOW_TYPE_AUDIO = "0";
    // 背景为Webview
    public final static String ADVERTISEMENT_SHOW_TYPE_WEBVIEW = "2";
    // 背景为拨打电话
    public final static String ADVERTISEMENT_SHOW_TYPE_PHONE = "4";
    // 背景为发送短信
    public final static String ADVERTISEMENT_SHOW_TYPE_MESSAGE = "5";

    private Context mContext;
    // 广告文案控制类
    private AdvertiseMentDurationHandler mAdvertiseMentDurationHandler;
    // 广告点击事件处理类
    private AdvertiseMentEventHandler mAdvertiseMentEventHandler;

    // 广告展示View
    private View mAdvertiseMentDisplayView;

    public AdvertiseMentMaterialHandler(Context context) {
        mContext = context;
        mAdvertiseMentEventHandler = new AdvertiseMentEventHandler(context);
        mAdvertiseMentDurationHandler = new AdvertiseMentDurationHandler();
        mAdvertiseMentDurationHandler.setOnAdvertiseMentDurationListener(mOnAdvertiseMentDurationListener);
    }

    /**
     * 设置广告展示VIEW
     */
    public void setAdvertiseMentDisplayerView(View advertiseMentDisplayView) {
        mAdvertiseMentDisplayView = advertiseMentDisplayView;
    }

    /**
     * 设置获取广告监听
     */
    public void setOnGetAdvertisMentMaterialListener(
            AdvertiseMentManager.OnGetAdvertisMentMaterialListener onGetAdvertisMentMaterial) {
        mOnGetAdvertisMentMaterial = onGetAdvertisMentMaterial;
    }

    /**
     * The anonymous listener reads mOnGetAdvertisMentMaterial at call time, so a material listener
     * set after construction still receives updates.
     */
    private AdvertiseMentDurationHandler.OnAdvertiseMentDurationListener mOnAdvertiseMentDurationListener = new AdvertiseMentDurationHandler.OnAdvertiseMentDurationListener() {
        @Override
        public void onUpdate(int duration) {
            if (mOnGetAdvertisMentMaterial != null)
                mOnGetAdvertisMentMaterial.onUpdateAdvertisMentDuration(duration);
        }

        @Override
        public void onFinish() {
            // 广告结束，隐藏展示View
            if (mAdvertiseMentDisplayView != null)
                mAdvertiseMentDisplayView.setVisibility(View.GONE);
        }
    };

    private AdvertiseMentManager.OnGetAdvertisMentMaterialListener mOnGetAdvertisMentMaterial;

    /**
     * 处理广告文案
     * 
     */
    public void handerAdMaterial(int adId) {
        // 获取当前广告文案
        AdMaterial adMaterial = AdvertiseMentManager.getInstance(mContext).getCurrentAdMaterial();
        // Returns early on missing material, a null or empty list, or a null last entry, because
        // the id check below reads that last entry.
        if (adMaterial == null || adMaterial.mAdDataList == null || adMaterial.mAdDataList.size() <= 0
                || adMaterial.mAdDataList.get(adMaterial.mAdDataList.size() - 1) == null)
            return;
        // 此广告被取消了
        if (!adMaterial.mAdDataList.get(adMaterial.mAdDataList.size() - 1).mId.equals(String.valueOf(adId)))
            return;

        // 循环判断，直至有可以播放的文案
        for (int i = adMaterial.mAdDataList.size() - 1; i >= 0; i--) {
            // Entries are tried from last to first. Audio-type entries and entries missing a type
            // or either duration are skipped. The first remaining entry is shown and then the loop
            // breaks, so at most one countdown starts per call. If no entry qualifies, nothing is
            // shown.
            AdData adData = adMaterial.mAdDataList.get(i);

            // 返回类型不存在或者类型为广告音频
            if (AdvertiseMentMaterialHandler.ADVERTISEMENT_SHOW_TYPE_AUDIO.equals(adData.mDisplayType)
                    || TextUtil.isEmpty(adData.mDisplayType) || TextUtil.isEmpty(adData.mAudioDuration)
                    || TextUtil.isEmpty(adData.mDuration))
                continue;

            // The audio duration is integer-divided by 1000 before the two are added:
            // mAudioDuration "15500" and mDuration "5" give 15 + 5 = 20, passed to start. A
            // non-numeric value throws NumberFormatException out of this method.
            int audioDuration = Integer.parseInt(adData.mAudioDuration) / 1000;
            int advertDuration = Integer.parseInt(adData.mDuration);

            // 开始展示广告
            mAdvertiseMentDurationHandler.start(audioDuration + advertDuration);

            // 显示广告
            showAdvertiseMentDisplayView();

            // 回调方法
            if (mOnGetAdvertisMentMaterial != null) {
                mOnGetAdvertisMentMaterial.onDisplayAdvertisMent(adData);
            }

            break;
        }

        return;
    }

    /**
     * 用户点击广告文案
     */
    public void onAdvertisMentClick(AdData addata) {
        if (mAdvertiseMentEventHandler != null) {
            mAdvertiseMentEventHandler.onAdvertisMentClick(addata);
            // The view is hidden after the click is dispatched, even when the event handler
            // returned early without acting.
            hideAdvertiseMentDisplayView();
        }
    }

    /**
     * 用户关闭广告文案
     */
    public void onAdvertisMentClose() {
        hideAdvertiseMentDisplayView();
    }

    private void hideAdvertiseMentDisplayView() {
        if (mAdvertiseMentDisplayView != null)
            mAdvertiseMentDisplayView.setVisibility(View.GONE);
    }

    private void showAdvertiseMentDisplayView() {
        if (mAdvertiseMentDisplayView != null)
            mAdvertiseMentDisplayView.setVisibility(View.VISIBLE);
    }

    /** 暂停广告 */
    public void pauseAdvertisMent() {
        // Only the flag changes; the countdown task keeps running but skips decrements until
        // resumeAdvertisMent sets STATUS_RESUME.
        mAdvertiseMentState = STATUS_PAUSE;
    }

    /** 恢复广告 */
    public void resumeAdvertisMent() {
        mAdvertiseMentState = STATUS_RESUME;
    }
}
