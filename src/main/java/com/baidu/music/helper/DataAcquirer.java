/*
 * Fills a model object from a time-limited cache or, on a miss, from an HTTP request. The shorter
 * acquire overloads narrow to the full one, which either skips the cache when the lifetime is zero
 * or negative, or builds a hashed key, tries the cache and falls back to aquireFromNet on an
 * expired or absent entry. aquireFromNet checks connectivity, requests, parses, stores the result
 * and reports an authorization failure to the engine's callback interface.
 */
package com.baidu.music.helper;

import android.content.Context;

import com.baidu.cache.CacheExpiredException;
import com.baidu.cache.CacheUncachedException;
import com.baidu.cache.DataCache;
import com.baidu.music.SDKEngine;
import com.baidu.music.model.BaseObject;
import com.baidu.music.net.HttpHelper;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.util.LogUtil;
import com.baidu.music.util.NetworkUtil;
import com.baidu.utils.MD5Util;
import com.baidu.utils.TextUtil;

import java.util.HashMap;

/**
 * Fills a BaseObject from the data cache or from the network. Cache entries are keyed by the MD5
 * of the url plus its parameter string, and for user-token calls the user's access token.
 */
public class DataAcquirer<T extends BaseObject> {

    // two hours
    private static final long VALID_TIME = 7200000L;
    private static final String TAG = "DataAcquirer";

    /**
     * The shorter overloads fill in VALID_TIME and then HTTP_CC_TYPE.
     */
    public T acquire(Context context, String url, HashMap<String, String> params, T targetObject) {
        return acquire(context, url, params, targetObject, VALID_TIME);
    }

    public T acquire(Context context, String url, HashMap<String, String> params, T targetObject,
            long cacheValidTime) {
        return acquire(context, url, params, targetObject, cacheValidTime, HttpHelper.HTTP_CC_TYPE);
    }

    /**
     * tokenType 1 selects the ordinary application token, 2 and 3 the account token. A null target or
     * an empty url returns the target untouched.
     */
    public T acquire(Context context, String url, HashMap<String, String> params, T targetObject,
            long cacheValidTime, int tokenType) {
        if (targetObject == null || TextUtil.isEmpty(url)) {
            return targetObject;
        }

        // A zero or negative lifetime bypasses the cache read and passes a null key to
        // aquireFromNet.
        if (cacheValidTime <= 0) {
            return aquireFromNet(context, url, tokenType, params, targetObject, cacheValidTime, null);
        }

        String cacheKey = createCacheKey(tokenType == HttpHelper.HTTP_CC_TYPE ? url
                : url + OAuthHelper.getToken(context, OAuthHelper.USER_AUTHORITY).getAccessToken(), params);

        try {
            // On a hit, the object the cache returns replaces targetObject; on a miss or expiry,
            // the exception leaves targetObject as passed, and aquireFromNet fills that same
            // instance in place, which is why its return value can be ignored here.
            targetObject = (T)(DataCache.getInstance(context).get(cacheKey, targetObject));
        } catch (CacheExpiredException e) {
            aquireFromNet(context, url, tokenType, params, targetObject, cacheValidTime, cacheKey);
        } catch (CacheUncachedException e) {
            aquireFromNet(context, url, tokenType, params, targetObject, cacheValidTime, cacheKey);
        }

        return targetObject;
    }

    private T aquireFromNet(Context context, String url, int tokenType,
            HashMap<String, String> params, T targetObject, long cacheValidTime, String cacheKey) {
        if (targetObject != null) {
            // Offline, only the error code is set: no request is made and the cache is not
            // written.
            if (!NetworkUtil.isNetworkConnected(context)) {
                targetObject.setErrorCode(BaseObject.ERROR_NETWORK_UNAVAILABLE);
            } else {
                targetObject.resetState();

                LogUtil.d("load from net key : " + url
                        + HttpHelper.buildParamsString(params));

                String jsonString = HttpHelper.execute(context, url, tokenType, params,
                        targetObject);
                // A status HttpHelper already mapped (-905 for 401, ...) stands; only a body is parsed.
                if (targetObject.getErrorCode() == BaseObject.NO_DATA) {
                    targetObject.parse(jsonString);
                }
                // Stored whatever error code the object now carries, and under a null key when the
                // cache was bypassed.
                DataCache.getInstance(context).put(cacheKey, targetObject, cacheValidTime);

                // 无效token
                if (targetObject.getErrorCode() == BaseObject.ERROR_AUTHORIZATION_FAIL) {
                    // Token types other than these three match neither branch and trigger no
                    // callback.
                    if (tokenType == HttpHelper.HTTP_CC_TYPE) {
                        LogUtil.d(TAG, "the ordinary  token is invalid");// 应用token
                        SDKEngine.getInstance()
                                .getInterface().onOrdinaryInvalid();
                    } else if (tokenType == HttpHelper.HTTP_IG_TYPE || tokenType == HttpHelper.HTTPS_IG_TYPE) {
                        LogUtil.d(TAG, "the account  token is invalid");// 用户token
                        SDKEngine.getInstance().getInterface().onAccountTokenInvalid();
                    }
                }
            }
        }
        return targetObject;
    }

    private String createCacheKey(String url, HashMap<String, String> params) {
        // Both parts are hashed together, so the same url with different parameters gives a
        // different key.
        return MD5Util.encode(url + HttpHelper.buildParamsString(params));
    }
}
