package com.baidu.music;

import android.app.Activity;
import android.content.Context;

import com.baidu.cache.DataCache;
import com.baidu.music.flow.UnicomFlowController;
import com.baidu.music.log.BaiduMTJ;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.DatabaseThreadPool;
import com.baidu.music.manager.ImageThreadPool;
import com.baidu.music.manager.InstantThreadPool;
import com.baidu.music.manager.MinPriorityThreadPool;
import com.baidu.music.manager.StreamPlayerDownloadMusicThreadPool;
import com.baidu.utils.TextUtil;

/**
 * the engine of public object
 */
public class SDKEngine extends Activity {

    /**
     * Stays null until init succeeds, so getInterface returns null before the first successful
     * init.
     */
    private SDKInterface mInterface;// if interface is null init will throw an exception

    private static SDKEngine mEngine = null;
    private String appkey;
    private String secretKey;
    private String scope;
    private Context mContext;
    /**
     * Holds -1 until setAllResource is called; no other code in this class changes it.
     */
    private int allResourceType = -1;

    /**
     * construction method of this class, set the private scope is used for preventing other
     * construction outside
     */
    private SDKEngine() {
    }

    /**
     * get the single instance of this class, created lazily under a class lock
     *
     * @return mEngine the object of current class
     */
    public static SDKEngine getInstance() {
        // Fast path: once the instance exists it is returned without taking the class lock.
        if (mEngine != null) {
            return mEngine;
        }
        synchronized (SDKEngine.class) {
            // Checked again under the lock so that two threads which both saw null do not each
            // construct an engine.
            if (mEngine == null) {
                mEngine = new SDKEngine();
            }
        }
        return mEngine;
    }

    /**
     * initialization of the important params
     *
     * @param appkey        the appkey
     * @param secretkey     the secretKey
     * @param scope         the scope
     * @param sdkInterface  if sdkInterface is null will throw NullPointerException
     * @throws IllegalArgumentException if appkey, secretkey or scope is empty
     * @throws NullPointerException if sdkInterface is null
     */
    public void init(Context context, String appkey, String secretkey, String scope,
                     SDKInterface sdkInterface) {
        // All argument checks run before any field is written, so a rejected call leaves the
        // previous configuration unchanged.
        if (TextUtil.isEmpty(appkey) || TextUtil.isEmpty(secretkey) || TextUtil.isEmpty(scope)) {
            throw new IllegalArgumentException("the appkey or secretkey or scope is invalid");
        }
        if (sdkInterface == null) {
            throw new NullPointerException("sdk interface is null");
        }
        this.mContext = context;
        this.appkey = appkey;
        this.secretKey = secretkey;
        this.scope = scope;
        this.mInterface = sdkInterface;

        initOther(context);

        openMtj(context);
    }

    /**
     * get the SDKInterface object
     *
     * @return the  SDKInterface object
     */
    public SDKInterface getInterface() {
        return mInterface;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getScope() {
        return scope;
    }

    public void setAllResource(int allResource) {
        allResourceType = allResource;
    }

    public int getAllResource() {
        return allResourceType;
    }

    /**
     * clear the data cache and close all thread pools
     */
    public void destory() {
        // Uses the context stored by the last init call.
        DataCache.getInstance(mContext).clearCache();

        DatabaseThreadPool.close();
        DataRequestThreadPool.close();
        ImageThreadPool.close();
        InstantThreadPool.close();
        MinPriorityThreadPool.close();
        StreamPlayerDownloadMusicThreadPool.close();
    }

    private void initOther(Context context) {
        UnicomFlowController flowController = new UnicomFlowController(context);
        flowController.startCheckFlowProduct(true);
    }

    private void openMtj(Context context) {
        BaiduMTJ.getInstance(context).open(WebConfig.MTJ_KEY);
    }

}
