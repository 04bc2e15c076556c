/*
 * Gets OAuth 2.0 tokens by two flows and keeps them in SharedPreferences. Each preferences file is
 * named by the token type. In the client-credentials flow, getOAuthCcResult builds a GET URL and
 * executeOAuthRequest fetches it. parseToken(String) reads the JSON, and saveToken writes the
 * result under PUBLIC_AUTHORITY. In the implicit-grant flow, a WebviewDialog opens the authorize
 * page, the redirect URL's parameters go through parseToken(Bundle), and the result replaces the
 * USER_AUTHORITY token. The static REDIRECT_URI is shared state: requestImplicitGrantToken
 * overwrites it, and then both the authorize URL and the redirect listener use it.
 */
package com.baidu.music.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.music.Config;
import com.baidu.music.interfaces.OAuthInterface;
import com.baidu.music.login.LoginManager;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.OAuthException;
import com.baidu.music.util.LogUtil;
import com.baidu.music.util.Util;
import com.baidu.music.util.WebviewDialog;
import com.baidu.utils.TextUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAuth认证的辅助类
 * 
 */
public class OAuthHelper {

	private final static String TAG = "OAuthHelper";

	/**
	 * OAUTH_URL ends in "?", so the grant_type added by the next two constants is the first
	 * parameter, and every later parameter is appended with a leading "&".
	 */
	private static final String OAUTH_URL = "https://openapi.baidu.com/oauth/2.0/token?";
	private static final String OAUTH_CC_URL = OAUTH_URL + "grant_type=client_credentials";
	private static final String OAUTH_RT_URL = OAUTH_URL + "grant_type=refresh_token";
	/**
	 * This is the authorize endpoint, not the token endpoint: the implicit grant gets its token
	 * from the redirect URL inside the WebView, not from an HTTP response here.
	 */
	private static final String OAUTH_IG_URL = "https://openapi.baidu.com/oauth/2.0/authorize?response_type=token";

	// Consumer的字段信息
	private final static String CLIENT_ID = "client_id";
	private final static String CLIENT_SECRET = "client_secret";
	private final static String SCOPE = "scope";

	// 返回结果中需要保存的Token字段信息
	private final static String ACCESS_TOKEN = "access_token";
	private final static String REFRESH_TOKEN = "refresh_token";
	private final static String SESSION_SECRET = "session_secret";
	private final static String SESSION_KEY = "session_key";
	/**
	 * SAVE_TIME holds seconds since the epoch at the moment of saving, and EXPIRE_TIME holds the
	 * lifetime from expires_in, so validate adds the two.
	 */
	private final static String SAVE_TIME = "save_time";
	private final static String EXPIRE_TIME = "expire_time";

	// 登录认证成功后的回调地址
	public static String REDIRECT_URI = "bdconnect://success";

	// 用户认证Token
	public final static String USER_AUTHORITY = "user_implicit_grant_token";
	// 客户端无侵入认证Token
	public final static String PUBLIC_AUTHORITY = "public_client_credentials_token";

	// 第三方客户端的基本信息
	private final static String CLIENT_BASE_INFO = "client_base_info";

	// 表示无效token
	public final static int INVALID_TOKEN = -1;

	/**
	 * 令牌有效性验证
	 * 
	 * @return long token有效时间秒数返回，-1表示token无效
	 */
	public static long validate(Context context, String type) {
		// The preferences file is named by type, so the user and public tokens are stored apart.
		SharedPreferences cache = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		long saveTime = cache.getLong(SAVE_TIME, INVALID_TOKEN);
		long expireTime = cache.getLong(EXPIRE_TIME, INVALID_TOKEN);

		// A missing key means nothing was saved or clearToken removed it.
		if (saveTime == INVALID_TOKEN || expireTime == INVALID_TOKEN) {
			return INVALID_TOKEN;
		}

		// Remaining seconds, for example saved at 1000 with expiry 3600 and now 4000 gives 600.
		// Once expired the result is zero or negative, for example now 5000 gives -400.
		return saveTime + expireTime - System.currentTimeMillis() / 1000;
	}

	/**
	 * Client Credentials方式请求应用的令牌(ClientCredentialsToken)
	 * 
	 * @param context
	 *            获取ClientCredentialsToken的Context
	 * @param appkey
	 *            OAuth认证申请的AppKey
	 * @param secretkey
	 *            OAuth认证申请的SecretKey
	 * @param scope
	 *            请求API的Scope
	 * @return void
	 * @throws OAuthException
	 */
	public static void requestClientCredentialsToken(Context context, String appkey, String secretkey, String scope)
			throws OAuthException {

		LogUtil.d(TAG, "requestClientCredentialsToken appkey : " + appkey);

		String json = null;

		try {
			// Of the request's failures, only SSL peer verification escapes executeOAuthRequest as
			// an exception, and it is mapped to code 17 here. Other failures come back as null.
			json = getOAuthCcResult(appkey, secretkey, scope);
		} catch (SSLPeerUnverifiedException e) {
			throw new OAuthException(17, e.getMessage());
		}

		// An empty result comes from a missing key or secret, a status other than 200 or 400, or
		// an I/O failure. Like an unreadable answer, it throws ERROR_UNKNOWN and leaves any stored
		// token unchanged.
		if (TextUtil.isEmpty(json)) {
			LogUtil.d(TAG, "getClientCredentialsToken json is empty.");
			throw new OAuthException(OAuthException.ERROR_UNKNOWN, "no token response");
		}

		// parseToken throws its own OAuthException when the JSON has an "error" field, so a
		// rejection carries the server's error and description, not ERROR_UNKNOWN.
		OAuthToken oauthToken = parseToken(json);
		if (oauthToken == null) {
			throw new OAuthException(OAuthException.ERROR_UNKNOWN, "unreadable token response");
		}
		// The token response holds no client id or secret, so the ones used for the request are
		// copied in to be stored with it.
		oauthToken.setClientId(appkey);
		oauthToken.setClientSecret(secretkey);

		// No clearToken call is needed: saveToken writes every key clearToken removes, and
		// putString with null removes a key.
		saveToken(context, PUBLIC_AUTHORITY, oauthToken);
	}

	/**
	 * 请求Implicit Grant令牌(ImplicitGrantToken), 通过WebView对话框完成用户授权
	 * 
	 * @param context
	 *            获取ImplicitGrantToken的Activity
	 * @param appkey
	 *            OAuth2认证申请的AppKey
	 * @param secret
	 *            OAuth2认证申请的SecretKey
	 * @param scope
	 *            ImplicitGrantToken请求的Scope
	 * @param redirectUrl
	 *            授权成功后的回调地址
	 * @param loginListener
	 *            请求返回结果的处理接口
	 * @return void
	 */
	public static void requestImplicitGrantToken(Activity context, String appkey, String secret, String scope,
			String redirectUrl, LoginManager.LoginInterface loginListener) {
		LogUtil.d(TAG, "getClientCredentialsToken appkey : " + appkey);
		// REDIRECT_URI is static, so this sets the redirect in the authorize URL and the prefix
		// the listener matches, for every later caller in the process.
		REDIRECT_URI = redirectUrl;
		getOAuthIGResult(context, appkey, secret, scope, loginListener);
	}

	/**
	 * 获取保存的Token
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 * @return OAuthToken
	 */
	public static OAuthToken getToken(Context context, String type) {
		// type must not be null, because equals is called on it.
		if (type.equals(USER_AUTHORITY)) {
			return retrieveToken(context, USER_AUTHORITY);
		} else if (type.equals(PUBLIC_AUTHORITY)) {
			return retrieveToken(context, PUBLIC_AUTHORITY);
		}

		// Any other string yields null rather than reading some other preferences file.
		return null;
	}

	/**
	 * Client Credentials方式异步请求应用的令牌(ClientCredentialsToken)
	 * 
	 * @param context
	 *            获取ClientCredentialsToken的Context
	 * @param appkey
	 *            OAuth认证申请的AppKey
	 * @param secretkey
	 *            OAuth认证申请的SecretKey
	 * @param scope
	 *            请求API的Scope
	 * @param listener
	 *            认证完毕回调接口
	 */
	public static void requestClientCredentialsToken(final Context context, final String appkey, final String secretkey,
			final String scope, final OAuthInterface.onAuthorizeFinishListener listener) {
		// status is a field so the error code caught in run reaches onPostRun. It stays 0 only
		// when a token was parsed and saved.
		Job job = new Job() {
			// status stays 0 unless an OAuthException is thrown, which every request that saves no
			// token does.
			private int status = 0;

			@Override
			public void run() {
				try {
					OAuthHelper.requestClientCredentialsToken(context, appkey, secretkey, scope);
				} catch (OAuthException e) {
					// Possible codes: 17 for SSL failure, ERROR_UNKNOWN for an empty or unreadable
					// response, or the code of the server's own error.
					status = e.getErrorCode();
				}
			}

			@Override
			protected void onPostRun() {
				// With a null listener the request still runs and the token is still saved.
				if (listener != null) {
					listener.onAuthorizeFinish(status);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * ClientCredentials认证方式请求ClientCredentialsToken
	 * 
	 * @param appkey
	 *            AppKey
	 * @param secretkey
	 *            SecretKey
	 * @return String 服务端返回的结果
	 * @throws SSLPeerUnverifiedException
	 */
	private static String getOAuthCcResult(String appkey, String secretkey, String scope)
			throws SSLPeerUnverifiedException {

		// A missing key or secret skips the network call. The caller gets null and reports
		// ERROR_UNKNOWN.
		if (TextUtil.isEmpty(appkey) || TextUtil.isEmpty(secretkey)) {
			return null;
		}

		StringBuilder oAuthUrl = new StringBuilder();
		oAuthUrl.append(OAUTH_CC_URL);
		// appkey and secretkey are appended as they are, unlike scope, so any character in them
		// that needs escaping reaches the URL unescaped.
		oAuthUrl.append("&" + CLIENT_ID + "=").append(appkey);
		oAuthUrl.append("&" + CLIENT_SECRET + "=").append(secretkey);
		if (!TextUtil.isEmpty(scope)) {
			oAuthUrl.append("&" + SCOPE + "=");
			try {
				// If Config.ENCODING is unsupported, the stack trace is printed and the URL ends
				// in "&scope=" with no value.
				oAuthUrl.append(URLEncoder.encode(scope, Config.ENCODING));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// This is a GET request, so the secret travels in the query string. executeOAuthRequest
		// masks it only in its log lines.
		return executeOAuthRequest(oAuthUrl.toString());
	}

	/**
	 * ImplicitGrant认证方式请求令牌，打开授权对话框
	 * 
	 * @param activity
	 * @param appkey
	 *            AppKey
	 * @param loginListener
	 * @return void
	 */
	private static void getOAuthIGResult(Activity activity, String appkey, String secret, String scope,
			final LoginManager.LoginInterface loginListener) {

		StringBuilder oAuthUrl = new StringBuilder();
		oAuthUrl.append(OAUTH_IG_URL);
		oAuthUrl.append("&" + CLIENT_ID + "=").append(appkey);
		// REDIRECT_URI is appended unencoded, with the value requestImplicitGrantToken set just
		// before this call.
		oAuthUrl.append("&redirect_uri=").append(REDIRECT_URI);
		oAuthUrl.append("&display=").append("mobile");

		// A non-empty scope argument only turns the parameter on. The caller's value is not sent.
		if (!TextUtil.isEmpty(scope)) {
			oAuthUrl.append("&" + SCOPE + "=");
			// 请求的scope固定为music_userdata_basic
			oAuthUrl.append("music_userdata_basic");
		}

		oAuthUrl.append("&confirm_login=").append("1");
		final String url = oAuthUrl.toString();

		// These final copies are what the anonymous listener captures.
		final Activity activityTemp = activity;
		final String appkeyTemp = appkey;
		final String secretTemp = secret;
		WebviewDialog baidudialog = new WebviewDialog(activity, url, REDIRECT_URI, new WebviewDialog.RedirectListener() {

			@Override
			public void onLoad(String redirectUri) {
				LogUtil.d(TAG, "redirectUri = " + redirectUri);
				// 判断是否是跳转过来的redirect_URI
				if (redirectUri.startsWith(REDIRECT_URI)) {
					// Util.parseUrl turns the redirect's parameters into a Bundle. If it is null
					// or empty, no listener callback runs at all.
					Bundle values = Util.parseUrl(redirectUri);
					if (values != null && !values.isEmpty()) {
						String error = values.getString("error");
						String errorDesp = values.getString("error_description");
						// Either field alone counts as failure, and the stored user token is left
						// as it was.
						if (error != null || errorDesp != null) {
							loginListener.onLoginFailed();
							return;
						} else {
							// parseToken(Bundle) expects a numeric expires_in. Long.parseLong
							// throws NumberFormatException if it is absent or not a number.
							OAuthToken oauthToken = parseToken(values);
							oauthToken.setClientId(appkeyTemp);
							oauthToken.setClientSecret(secretTemp);

							// Clearing first drops keys the new token may lack. onLoginSuccess
							// runs only after the synchronous commit, so getToken already returns
							// the new token.
							clearToken(activityTemp, USER_AUTHORITY);
							saveToken(activityTemp, USER_AUTHORITY, oauthToken);
							loginListener.onLoginSuccess();
						}
					}
				} else {
					// Any load whose URL does not start with REDIRECT_URI is reported as a login
					// failure.
					LogUtil.d(TAG, " authorize failed");
					loginListener.onLoginFailed();
				}
			}

			@Override
			public void onCancel() {
				loginListener.onCancel();
			}
		});

		baidudialog.show();
	}

	/**
	 * This parses a redirect URL the way the dialog does, but without the error check, and
	 * replaces the user token. A null or empty parse leaves the stored token unchanged.
	 */
	public static void saveToken(Context context, String redirectUri) {
		Bundle bundle = Util.parseUrl(redirectUri);
		if (bundle != null && !bundle.isEmpty()) {
			OAuthToken oauthToken = parseToken(bundle);
			clearToken(context, USER_AUTHORITY);
			saveToken(context, USER_AUTHORITY, oauthToken);
		}
	}

	/**
	 * 将oAuth认证的Token保存起来
	 * 
	 * @param context
	 * @param client_id
	 * @param client_secret
	 * @param access_token
	 * @param refresh_token
	 * @param scope
	 * @param expires_in
	 * @return void
	 */
	public static void saveToken(Context context, String client_id, String client_secret, String access_token,
			String refresh_token, String scope, long expires_in) {
		// Clearing removes SESSION_KEY and SESSION_SECRET, which this overload does not write, so
		// an earlier session cannot outlive the new token.
		clearToken(context, USER_AUTHORITY);
		SharedPreferences cache = context.getSharedPreferences(USER_AUTHORITY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = cache.edit();
		editor.putString(CLIENT_ID, client_id);
		editor.putString(CLIENT_SECRET, client_secret);
		editor.putString(SCOPE, scope);
		editor.putString(ACCESS_TOKEN, access_token);
		editor.putString(REFRESH_TOKEN, refresh_token);
		// Stored in seconds, to match the division in validate.
		editor.putLong(SAVE_TIME, System.currentTimeMillis() / 1000);
		editor.putLong(EXPIRE_TIME, expires_in);
		editor.commit();
	}

	/**
	 * 保存OAuthToken到本地
	 * 
	 * @param oauthToken
	 * @return void
	 */
	public static void saveToken(Context context, OAuthToken oauthToken) {
		// A null token returns before clearToken, so the stored user token survives.
		if (oauthToken == null) {
			return;
		}

		clearToken(context, USER_AUTHORITY);
		saveToken(context, USER_AUTHORITY, oauthToken);
	}

	/**
	 * 保存OAuthToken到本地
	 * 
	 * @param type
	 * @param oauthToken
	 * @return void
	 */
	private static void saveToken(Context context, String type, OAuthToken oauthToken) {
		if (oauthToken == null) {
			return;
		}

		// commit writes synchronously, so the token is readable as soon as this returns.
		SharedPreferences cache = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = cache.edit();
		editor.putString(CLIENT_ID, oauthToken.getClientId());
		editor.putString(CLIENT_SECRET, oauthToken.getClientSecret());
		editor.putString(SCOPE, oauthToken.getScope());
		editor.putString(ACCESS_TOKEN, oauthToken.getAccessToken());
		editor.putString(REFRESH_TOKEN, oauthToken.getRefreshToken());
		editor.putString(SESSION_KEY, oauthToken.getSessionKey());
		editor.putString(SESSION_SECRET, oauthToken.getSessionSecret());
		// The save time is the local clock at storage, so the lifetime counts from when the
		// response was stored.
		editor.putLong(SAVE_TIME, System.currentTimeMillis() / 1000);
		editor.putLong(EXPIRE_TIME, oauthToken.getExpiresTime());
		editor.commit();
	}

	/**
	 * 保存客户端的基本信息到本地
	 * 
	 * @param context
	 * @param clientId
	 * @param clientSecret
	 * @param scope
	 */
	public static void saveClientBaseinfo(Context context, String clientId, String clientSecret, String scope) {
		// Kept in its own file, so clearToken with either token type leaves this data.
		SharedPreferences cache = context.getSharedPreferences(CLIENT_BASE_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = cache.edit();
		editor.putString(CLIENT_ID, clientId);
		editor.putString(CLIENT_SECRET, clientSecret);
		editor.putString(SCOPE, scope);
		editor.commit();
	}

	/**
	 * 获取本地的oAuth认证的Token
	 * 
	 * @param context
	 * @return OAuthToken
	 */
	private static OAuthToken retrieveToken(Context context, String type) {
		// The result is never null: missing keys become "" and the expiry 0. SAVE_TIME is not
		// loaded, so only validate can tell whether the token is still current.
		OAuthToken oAuthToken = new OAuthToken();
		SharedPreferences cache = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		oAuthToken.setAccessToken(cache.getString(ACCESS_TOKEN, ""));
		oAuthToken.setClientId(cache.getString(CLIENT_ID, ""));
		oAuthToken.setClientSecret(cache.getString(CLIENT_SECRET, ""));
		oAuthToken.setRefreshToken(cache.getString(REFRESH_TOKEN, ""));
		oAuthToken.setScope(cache.getString(SCOPE, ""));
		oAuthToken.setSessionKey(cache.getString(SESSION_KEY, ""));
		oAuthToken.setSessionSecret(cache.getString(SESSION_SECRET, ""));
		oAuthToken.setExpiresTime(cache.getLong(EXPIRE_TIME, 0));
		return oAuthToken;
	}

	/**
	 * 将oAuth认证的Token清空
	 * 
	 * @param context
	 * @return void
	 */
	public static void clearToken(Context context, String type) {
		// Removes the same nine keys saveToken writes, and touches no other file.
		SharedPreferences cache = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = cache.edit();
		editor.remove(CLIENT_ID);
		editor.remove(CLIENT_SECRET);
		editor.remove(SCOPE);
		editor.remove(ACCESS_TOKEN);
		editor.remove(REFRESH_TOKEN);
		editor.remove(SESSION_KEY);
		editor.remove(SESSION_SECRET);
		editor.remove(SAVE_TIME);
		editor.remove(EXPIRE_TIME);
		editor.commit();
	}

	/**
	 * ClientCredentials认证方式解析从服务端返回的JSON格式的ClientCredentialsToken原始信息
	 * 
	 * @param json
	 * @return OAuthToken 解析失败时返回null
	 * @throws OAuthException
	 */
	private static OAuthToken parseToken(String json) throws OAuthException {

		// null here becomes ERROR_UNKNOWN in requestClientCredentialsToken.
		if (TextUtil.isEmpty(json)) {
			return null;
		}

		OAuthToken oAuthToken = new OAuthToken();
		try {

			JSONObject jsonObject = new JSONObject(json);

			// check if has "error" field
			if (jsonObject.has("error")) {
				// getString throws JSONException if error_description is absent, so such a
				// response is returned as null rather than as the server's error.
				String error = jsonObject.getString("error");
				String message = jsonObject.getString("error_description");
				throw new OAuthException(error, message);
			}

			// Android's org.json getString also accepts a JSON number and returns its text, so
			// expires_in parses either as "2592000" or as 2592000.
			long expirestime = Long.parseLong(jsonObject.getString("expires_in"));

			oAuthToken.setExpiresTime(expirestime);
			// All five fields are required: if any is missing, getString throws JSONException and
			// the method returns null.
			oAuthToken.setAccessToken(jsonObject.getString(ACCESS_TOKEN));
			oAuthToken.setRefreshToken(jsonObject.getString(REFRESH_TOKEN));
			oAuthToken.setSessionSecret(jsonObject.getString(SESSION_SECRET));
			oAuthToken.setSessionKey(jsonObject.getString(SESSION_KEY));
			oAuthToken.setScope(jsonObject.getString(SCOPE));

			return oAuthToken;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * ImplicitGrant认证方式解析回调地址中的Token参数
	 * 
	 * @param bundle
	 * @return OAuthToken
	 */
	private static OAuthToken parseToken(Bundle bundle) {

		if (bundle == null) {
			return null;
		}

		OAuthToken oauthToken = new OAuthToken();
		// Only expires_in must be present. Absent fields give null from getString and are removed
		// from storage on save.
		long expirestime = Long.parseLong(bundle.getString("expires_in"));
		oauthToken.setExpiresTime(expirestime);
		oauthToken.setAccessToken(bundle.getString(ACCESS_TOKEN));
		oauthToken.setRefreshToken(bundle.getString(REFRESH_TOKEN));
		oauthToken.setSessionSecret(bundle.getString(SESSION_SECRET));
		oauthToken.setSessionKey(bundle.getString(SESSION_KEY));
		oauthToken.setScope(bundle.getString(SCOPE));

		return oauthToken;
	}

	/**
	 * Refresh Token的认证方式请求新的Access令牌
	 * 
	 * @param refreshToken
	 *            refresh刷新令牌
	 * @param appkey
	 *            AppKey
	 * @param secretkey
	 *            SecretKey
	 * @param scope
	 *            职权范围
	 * @return String 服务端返回的结果
	 * @throws SSLPeerUnverifiedException
	 */
	private static String getOAuthRtResult(String refreshToken, String appkey, String secretkey, String scope)
			throws SSLPeerUnverifiedException {

		// Refresh-token request: built like the client-credentials URL plus refresh_token. Any
		// missing value returns null without a request.
		if (TextUtil.isEmpty(refreshToken) || TextUtil.isEmpty(appkey) || TextUtil.isEmpty(secretkey)) {
			return null;
		}

		StringBuilder oAuthUrl = new StringBuilder();
		oAuthUrl.append(OAUTH_RT_URL);
		oAuthUrl.append("&" + REFRESH_TOKEN + "=").append(refreshToken);
		oAuthUrl.append("&" + CLIENT_ID + "=").append(appkey);
		oAuthUrl.append("&" + CLIENT_SECRET + "=").append(secretkey);
		if (!TextUtil.isEmpty(scope)) {
			oAuthUrl.append("&" + SCOPE + "=");
			try {
				oAuthUrl.append(URLEncoder.encode(scope, Config.ENCODING));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return executeOAuthRequest(oAuthUrl.toString());
	}

	/**
	 * 执行OAuth认证请求
	 * 
	 * @param url
	 * @return Token String
	 * @throws SSLPeerUnverifiedException
	 */
	private static String executeOAuthRequest(String url) throws SSLPeerUnverifiedException {

		// 日志中隐藏密钥和刷新令牌
		String safeUrl = url.replaceAll("(client_secret|refresh_token)=[^&]*", "$1=***");
		// The pattern masks each value up to the next "&", so "&client_secret=abc&scope=x" is
		// logged as "&client_secret=***&scope=x".
		LogUtil.d(TAG, safeUrl);
		// A new client is created for each request.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		HttpResponse response;
		String token_str = null;
		try {
			LogUtil.d("ExecuteOAuthRequest", "ExecuteOAuthRequest url : " + safeUrl);
			response = httpclient.execute(httpget);
			int status_code = response.getStatusLine().getStatusCode();
			LogUtil.d("ExecuteOAuthRequest", "response.getStatusLine().getStatusCode() : "
					+ response.getStatusLine().getStatusCode());
			// A 400 body is read too, so an error JSON in it reaches parseToken and is raised
			// there. Any other status returns null.
			if (status_code == 200 || status_code == 400) {
				token_str = EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			LogUtil.d(TAG, "NumberFormatException : " + e.getMessage().toString());
		} catch (SSLPeerUnverifiedException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only the arrival is logged, not the body, which holds the tokens.
		if (token_str != null) {
			LogUtil.d(TAG, "token response received");
		}
		// null covers statuses other than 200 and 400, protocol errors and I/O errors.
		return token_str;
	}
}
