/*
 * Drives OAuth implicit-grant login and logout, and fetches user and VIP details for the logged-in
 * user. The login token is stored under one key, which logout clears and which validate and
 * getClientId read. Each query first calls validate and gives up with null when the result is
 * negative. The listener-based variants wrap the blocking queries in a Job submitted to
 * DataRequestThreadPool: the result is kept in a field of the Job during run and handed to the
 * listener in onPostRun.
 */
package com.baidu.music.login;

import android.app.Activity;
import android.content.Context;

import com.baidu.music.SDKEngine;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.User;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.oauth.OAuthToken;
import com.baidu.music.util.LogUtil;

import java.util.HashMap;

public class LoginManager {

    public static final int CHECKUSER_CODE_OK = 0;

    public static final int CHECKUSER_CODE_ERROR = 8;

    private static String TAG = "LoginManager";

    /**
     * Created once under the class lock; the Context from the first getInstance call is kept and
     * later ones are ignored.
     */
    private static LoginManager instance;

    /**
     * Used by logout and validate to reach the stored token, so it must outlive this singleton's
     * use.
     */
    private Context mContext;

    private LoginManager(Context context) {

        mContext = context;
    }

    /**
     * The unlocked check returns an existing instance fast; the locked re-check makes sure only
     * one thread among those that reach the lock builds it.
     */
    public static LoginManager getInstance(Context context) {

        if (instance != null) {
            return instance;
        }

        synchronized (LoginManager.class) {

            if (instance == null) {
                instance = new LoginManager(context);
            }

        }

        return instance;
    }

    public interface UserBindListener {

        void onCheckUserInfo(int errno);

        void onSendBindCode(int errno);

        void onBindCode(int errno);

    }

    public interface LoginInterface {

        /**
         * onGetUser is fed by the asynchronous getUser, and onGetUserLevel by getUserVipLevelSync.
         */
        public interface onGetUserListener {

            void onGetUser(User user);

            void onGetUserLevel(User user);

        }

        /**
         * The listener is handed straight to OAuthHelper, which decides which of these callbacks
         * fire.
         */
        void onLoginSuccess();

        void onLoginFailed();

        void onCancel();

    }

    /**
     * App key, secret key and scope are read from the SDKEngine singleton on every call, so that
     * engine must be set up before login.
     */
    public void login(Activity activity, String redirectUrl, LoginInterface listener) {

        LogUtil.d(TAG, "login");
        OAuthHelper.requestImplicitGrantToken(activity, SDKEngine.getInstance().getAppkey(),
                SDKEngine.getInstance().getSecretKey(), SDKEngine.getInstance().getScope(),
                redirectUrl, listener);
    }

    public void logout() {

        LogUtil.d(TAG, "logout");
        // Uses the same token key that validate and getClientId read.
        OAuthHelper.clearToken(mContext, "user_implicit_grant_token");
    }

    /**
     * Blocking network call, so keep it off the UI thread. It returns null at once when the token
     * does not validate. It then makes two requests with the same empty parameter map: the music
     * base-info endpoint with a fresh User, then the logged-in-user endpoint with the first
     * result.
     */
    public User getUser(Context context) {

        if (validate() < 0) {
            return null;
        }

        User user = new User();

        final String url = "https://openapi.baidu.com/rest/2.0/music/user/getUserBaseInfo?";
        final String thirdUrl = "https://openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser?";
        HashMap<String, String> params = new HashMap();

        // 获取音乐用户基本信息
        DataAcquirer<User> acquirer = new DataAcquirer<User>();
        // A cache time of 0L is passed here, unlike the 600000L used elsewhere in this package.
        User u = acquirer.acquire(context, url, params, user, 0L, 3);

        // 用登录用户信息补充同一对象
        acquirer = new DataAcquirer<User>();
        u = acquirer.acquire(context, thirdUrl, params, u, 0L, 3);

        return u;

    }

    /**
     * Same guard and request shape as getUser, but it calls only the logged-in-user endpoint.
     */
    private User getThirdUser(Context context) {

        if (validate() < 0) {
            return null;
        }

        User user = new User();

        final String thirdUrl = "https://openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser?";
        HashMap<String, String> params = new HashMap();

        DataAcquirer<User> acquirer = new DataAcquirer<User>();
        return acquirer.acquire(context, thirdUrl, params, user, 0, 3);
    }

    /**
     * Returns at once; the lookup runs on DataRequestThreadPool. A null listener means the result
     * is dropped, and the listener can receive null when the token is invalid.
     */
    public void getUser(final Context context, final LoginInterface.onGetUserListener listener) {

        Job job = new Job() {

            User user;

            @Override
            protected void run() {

                user = getUser(context);
            }

            @Override
            protected void onPostRun() {

                if (listener != null) {
                    listener.onGetUser(user);
                }
            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * 获取会员信息的实现方法
     *
     * @param context
     * @return 用户
     */
    private User getUserVipLevelImp(Context context) {

        // A negative validate result means no usable token, so no request is sent.
        if (validate() < 0) {
            return null;
        }

        User user = new User();

        final String vipUrl = "https://openapi.baidu.com/rest/2.0/music/vip/uservipinfo?";
        HashMap<String, String> params = new HashMap();

        // 用户vip信息的获取
        DataAcquirer<User> acquirer = new DataAcquirer<User>();
        return acquirer.acquire(context, vipUrl, params, user, 0L, 3);

    }

    /**
     * 同步获取会员信息,如果在UI线程中要使用异步接口getUserVipLevelSync
     *
     * @param context 上下文
     * @return 用户
     */
    public User getUserVipLevel(Context context) {

        return getUserVipLevelImp(context);
    }

    /**
     * Asynchronous despite its name: it runs getUserVipLevel inside a Job and reports through
     * onGetUserLevel, skipping a null listener.
     */
    public void getUserVipLevelSync(final Context context, final LoginInterface.onGetUserListener listener) {

        Job job = new Job() {

            User user;

            @Override
            protected void run() {

                user = getUserVipLevel(context);
            }

            @Override
            protected void onPostRun() {

                if (listener != null) {
                    listener.onGetUserLevel(user);
                }
            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * Gives the client id from the stored token, or null when no token is stored.
     */
    private String getClientId(Context context) {
        OAuthToken token = OAuthHelper.getToken(context, "user_implicit_grant_token");
        if (token != null) {
            return token.getClientId();
        }
        return null;
    }

    /**
     * Callers in this class treat a negative result as "not logged in" and a non-negative one as
     * usable.
     */
    public long validate() {

        return OAuthHelper.validate(mContext, "user_implicit_grant_token");
    }

    // usercenter的错误码
    public static final int USER_NORMALIZE_HAS_BIND = 23200;
    public static final int USER_NO_BIND_BAIDU = 23201;
    public static final int USER_WRONG_PHONE = 23202;
    public static final int USER_PHONE_USED = 23203;
    public static final int USER_EMAIL_USED = 23204;
    public static final int USER_WRONG_EMAIL = 23205;
    public static final int USER_NORMALIZE_WRONG_CAPTCHA = 23206;
    public static final int USER_NORMALIZE_WEAK_PASSWORD = 23207;

}
