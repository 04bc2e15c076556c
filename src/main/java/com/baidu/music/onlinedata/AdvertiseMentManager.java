/*
 * Fetches ad tactics and ad material from a remote service, reports ad start and playback
 * feedback, and forwards display and control calls to an AdvertiseMentMaterialHandler. Each Async
 * method wraps its Sync counterpart in a Job and submits it to DataRequestThreadPool. The job's
 * run does the network request, and onPostRun handles callbacks and logging. The fetched tactics
 * and material are kept in two fields that the getters read and destroyAdvertisement clears.
 */
package com.baidu.music.onlinedata;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.baidu.music.advertisement.AdvertiseMentMaterialHandler;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.log.LogHelper;
import com.baidu.music.log.OnlineDataLog;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.AdData;
import com.baidu.music.model.AdMaterial;
import com.baidu.music.model.AdTactics;
import com.baidu.music.model.BaseObject;
import com.baidu.music.util.DeviceUtil;
import com.baidu.music.util.LogUtil;
import com.baidu.music.util.NetworkUtil;
import com.baidu.utils.AdvertiseMentUtil;

import java.util.HashMap;

/**
 * Process-wide singleton, bound to the Context passed to the first getInstance call.
 */
public class AdvertiseMentManager {

    /**
     * Sent as the "action" parameter of feedback requests; notifyAdStatusChanged always uses the
     * play action.
     */
    public static final String ACTION_FEEDBACK_PLAY = "1"; // 播放反馈
    public static final String ACTION_FEEDBACK_CLICK = "2"; // 点击反馈

    // "ps" 播放状态：1 正常结束，2 未正常结束
    public static final String PLAY_STATUS_FEEDBACK_OVER = "1";
    /**
     * Sent as "ps"; notifyAdStatusChanged picks OVER for status 6 and NOTOVER for status 8.
     */
    public static final String PLAY_STATUS_FEEDBACK_NOTOVER = "2";

    /**
     * Created once in the constructor; every view, click, pause and resume call is delegated to
     * it.
     */
    private AdvertiseMentMaterialHandler mAdvertiseMentMaterialHandler;
    private static AdvertiseMentManager instance = null;
    /**
     * Context from the first getInstance call; device parameters and logging use it even when a
     * method receives a different context.
     */
    private Context mContext;

    /**
     * Last fetched results, written from inside pool jobs; null until a fetch finishes and again
     * after destroyAdvertisement.
     */
    private AdMaterial mAdMaterial = null;
    private AdTactics mAdTactics = null;

    private AdvertiseMentManager(Context context) {
        mContext = context;
        mAdvertiseMentMaterialHandler = new AdvertiseMentMaterialHandler(context);
    }

    /**
     * The fast path returns without locking; the null check is repeated inside the lock so only
     * one instance is built, and later calls ignore their context.
     */
    public static AdvertiseMentManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (AdvertiseMentManager.class) {
            if (instance == null) {
                instance = new AdvertiseMentManager(context);
            }
        }
        // Reached only on the locked path, so this logs once per call that found no instance on
        // the fast path.
        LogUtil.d("AdManager", "getInstance" );
        return instance;
    }

    public AdMaterial getCurrentAdMaterial() {
        return mAdMaterial;
    }

    public AdTactics getCurrentAdTactics() {
        return mAdTactics;
    }

    /**
     * 异步获取广告策略
     */
    public void getAdvertiseMentAsync(final Context context, final AdvertiseMentTacticsCallback callback) {

        // The ad timestamp is reset before the job is queued, not when the request actually runs.
        LogHelper.createInstance(mContext).resetAdTimeStamp();
        Job job = new Job() {
            @Override
            protected void run() {
                // The result is also stored in the field, so getCurrentAdTactics returns it
                // afterwards.
                mAdTactics = getAdvertiseMentSync(context);
            }

            @Override
            protected void onPostRun() {
                // The callback gets the result even when it is null.
                if (callback != null) {
                    callback.onGetAdTactics(mAdTactics);
                }
                // The tactics id is recorded only for a non-null result, but sendAdTactics is
                // called in both cases.
                if (null != mAdTactics) {
                    LogHelper.createInstance(mContext).setCurrentTacticsId(mAdTactics.mTacticsId);
                }
                OnlineDataLog.createInstance(mContext).sendAdTactics();
            }
        };
        DataRequestThreadPool.submit(job);
    }

    /**
     * Returns whatever DataAcquirer.acquire gives back for a fresh AdTactics; this request sends
     * no device parameters.
     */
    public AdTactics getAdvertiseMentSync(final Context context) {
        final String requestUrl = "http://openapi.baidu.com/rest/2.0/music/cube/tactics?";
        final AdTactics adTactics = new AdTactics();
        HashMap<String, String> params = new HashMap<String, String>();
        // In sandbox mode sand_box=1 is added; otherwise the parameter map is sent empty.
        final boolean isSandBox = AdvertiseMentUtil.isSandBoxMode();
        if (isSandBox) {
            params.put("sand_box", "1");
        }
        final DataAcquirer<AdTactics> helper = new DataAcquirer<AdTactics>();
        return helper.acquire(context, requestUrl, params, adTactics, 0L);
    }

    /**
     * No callback is taken; the result can only be read later through getCurrentAdMaterial.
     */
    public void getAdMaterialAsync(final Context context) {
        LogHelper.createInstance(mContext).resetAdTimeStamp();
        Job job = new Job() {
            @Override
            protected void run() {
                mAdMaterial = getAdMaterial(context);
            }

            @Override
            protected void onPostRun() {
                OnlineDataLog.createInstance(mContext).sendAdMatieral();
            }
        };
        DataRequestThreadPool.submit(job);
    }

    /**
     * 获取广告素材
     */
    public AdMaterial getAdMaterial(Context context) {
        final String requestUrl = "http://openapi.baidu.com/rest/2.0/music/cube/material?";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("platform", "android");
        params.put("version", "3.2.1");
        // Device id, network state and other identifiers come from mContext; the context argument
        // is used only for the request itself.
        params.put("cuid", DeviceUtil.getDeviceId(mContext));
        params.put("ua", DeviceUtil.getPhoneVersion());
        params.put("net", NetworkUtil.getNetworkState(mContext));
        final boolean isSandBox = AdvertiseMentUtil.isSandBoxMode();
        if (isSandBox) {
            params.put("sand_box", "1");
        }
        AdMaterial obj = new AdMaterial();
        final DataAcquirer<AdMaterial> helper = new DataAcquirer<AdMaterial>();
        return helper.acquire(context, requestUrl, params, obj, 0L);
    }

    /**
     * 销毁广告实例
     */
    public void destroyAdvertisement(boolean onlyAdTactics) {
        // true clears only the tactics; false clears both, so material is never cleared on its
        // own.
        if(onlyAdTactics)
        {
        	mAdTactics = null;
        }
        else {
        	mAdTactics = null;
        	mAdMaterial = null;
		}
    }

    /**
     * 发送广告播放反馈
     */
    public void sendAdFeedBackAsync(final String adId, final String act,
            final String ps, final String pt) {
        	// Fire-and-forget: onPostRun is empty and the request result is dropped.
        	Job feedBackJob = new Job() {
            @Override
            protected void run() {
                sendAdFeedBackSync(adId, act, ps, pt);
            }

            @Override
            protected void onPostRun() {
            }
        };
        DataRequestThreadPool.submit(feedBackJob);
    }

	/**
	 * 发送广告播放反馈
	 */
	public void sendAdFeedBackSync(final String adId, final String act,
			final String ps, final String pt) {
		final String requestUrl = "http://openapi.baidu.com/rest/2.0/music/cube/action?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("platform", "android");
		params.put("version", "3.2.1");
		params.put("cuid", DeviceUtil.getDeviceId(mContext));
		params.put("ua", DeviceUtil.getPhoneVersion());
		params.put("net", NetworkUtil.getNetworkState(mContext));
		// adId becomes com_id; pt is empty for a finished play and carries the position for an
		// unfinished one.
		params.put("com_id", adId);
		params.put("action", act);
		params.put("ps", ps);
		params.put("pt", pt);

		// 沙箱模式
		final boolean isSandBox = AdvertiseMentUtil.isSandBoxMode();
		if (isSandBox) {
			params.put("sand_box", "1");
		}

		BaseObject obj = new BaseObject();
		final DataAcquirer<BaseObject> helper = new DataAcquirer<BaseObject>();
		// The return value of acquire is ignored, so a failed feedback request goes unnoticed
		// here.
		helper.acquire(mContext, requestUrl, params, obj, 0L);
	}
    
    /**
     * 发送开始请求广告的接口请求
     */
    public void sendAdStartAsync() {
    	// Like the feedback job, nothing happens after the request finishes.
    	Job startJob = new Job() {
            @Override
            protected void run() {
                sendAdStartSync();
            }
        
            @Override
            protected void onPostRun() {
            }
        };
        DataRequestThreadPool.submit(startJob);
    }
    
    /**
     * 发送开始请求广告的接口请求
     */  
    public void sendAdStartSync() {
        final String requestUrl = "http://openapi.baidu.com/rest/2.0/music/cube/start?";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("platform", "android");
        params.put("version", "3.2.1");
        params.put("cuid", DeviceUtil.getDeviceId(mContext));
        params.put("ua", DeviceUtil.getPhoneVersion());
        params.put("net", NetworkUtil.getNetworkState(mContext));
        // 沙箱模式
        final boolean isSandBox = AdvertiseMentUtil.isSandBoxMode();
        if (isSandBox) {
            params.put("sand_box", "1");
        }

        BaseObject obj = new BaseObject();
        final DataAcquirer<BaseObject> helper = new DataAcquirer<BaseObject>();
        // The returned object is discarded; the call is made only to notify the server.
        helper.acquire(mContext, requestUrl, params, obj, 0L);
    }
    
    /**
     * Maps a numeric status to an action: 5 hands adId to the handler, 6 and 8 send play feedback,
     * and any other value is ignored. Example: notifyAdStatusChanged(8, 42, 15) sends com_id "42",
     * action "1", ps "2", pt "15".
     */
    public void notifyAdStatusChanged (int adStatus,int adId,int position){
        
        switch(adStatus)
        {
            case 5:  //广告在播 
            {
                Log.v("zhuwenjun", "AD_PLAYING");
                // The id is passed on as an int; the handler decides what to do with the material.
                mAdvertiseMentMaterialHandler.handerAdMaterial(adId);
            }
                break;
            case 6://广告播放完成 
                // Runs on the pool thread, so this method returns before the feedback is sent.
                sendAdFeedBackAsync(String.valueOf(adId),
                        ACTION_FEEDBACK_PLAY, PLAY_STATUS_FEEDBACK_OVER,
                        ""); 
                break;
                
            case 8://广告未播完
                sendAdFeedBackAsync(String.valueOf(adId),
                        ACTION_FEEDBACK_PLAY, PLAY_STATUS_FEEDBACK_NOTOVER,
                        String.valueOf(position));
                break;
            default:
                break;
        }
    }
    
    /**
     * Click handling belongs to the handler; this class does not send click feedback itself.
     */
    public void onAdvertisMentClick(AdData addata){
           mAdvertiseMentMaterialHandler.onAdvertisMentClick(addata);
    } 
    
    /**
     * 关闭广告 
     */  
    public void onAdvertisMentClose(){
           mAdvertiseMentMaterialHandler.onAdvertisMentClose();
    } 
    
    public void setAdvertiseMentDisplayerView(View advertiseMentDisplayView){
         mAdvertiseMentMaterialHandler.setAdvertiseMentDisplayerView(advertiseMentDisplayView);
    }
    
    /**
     * The listener is stored by the handler, which reports durations and AdData through it.
     */
    public void setOnGetAdvertisMentMaterialListener(OnGetAdvertisMentMaterialListener onAdvertisMentMaterialCallback){
         mAdvertiseMentMaterialHandler.setOnGetAdvertisMentMaterialListener(onAdvertisMentMaterialCallback);
    }
    
    public void pauseAdvertisMent(){
         mAdvertiseMentMaterialHandler.pauseAdvertisMent();
    }
    
    public void resumeAdvertisMent(){
         mAdvertiseMentMaterialHandler.resumeAdvertisMent();
    }

    
    
    /**
     * Implemented by callers of getAdvertiseMentAsync; receives the fetched tactics or null.
     */
    public interface AdvertiseMentTacticsCallback {
        void onGetAdTactics(AdTactics adTactics);
    }
    
    
    /**
     * Passed through to the material handler, which calls it with the ad duration and the AdData
     * to show.
     */
    public interface OnGetAdvertisMentMaterialListener {
        void onUpdateAdvertisMentDuration(int duration);
        void onDisplayAdvertisMent(AdData addata);
    }
}
