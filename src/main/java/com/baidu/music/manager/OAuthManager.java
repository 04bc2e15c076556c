/*
 * Keeps one process-wide object that requests a client-credentials token with the app key, secret
 * key and scope read from SDKEngine, and checks that stored token through OAuthHelper.
 */
package com.baidu.music.manager;

import android.content.Context;

import com.baidu.music.SDKEngine;
import com.baidu.music.interfaces.OAuthInterface;
import com.baidu.music.oauth.OAuthHelper;

public class OAuthManager {
	private Context context;
	private static OAuthManager instance;

	private OAuthManager(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's context is kept and later contexts are ignored; the second null check
	 * inside the lock stops two threads from each building an instance.
	 */
	public static OAuthManager getInstance(Context context) {
		if (null != instance)
			return instance;

		synchronized (OAuthManager.class) {
			if (null == instance) {
				instance = new OAuthManager(context);
			}
		}

		return instance;
	}

	/**
	 * use the app key and secret key of the SDK engine to request authorization
	 *
	 * @param listener
	 */
	public void authorize(OAuthInterface.onAuthorizeFinishListener listener) {
		OAuthHelper.requestClientCredentialsToken( context, SDKEngine.getInstance().getAppkey(), SDKEngine.getInstance().getSecretKey(), SDKEngine.getInstance().getScope(), listener);
	}

	public long validate() {
		return OAuthHelper.validate(context, "public_client_credentials_token");
	}
}
