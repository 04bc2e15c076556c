/*
 * Builds signed GET URLs, sends requests through a newly configured Apache DefaultHttpClient, and
 * turns HTTP status codes and server error codes into BaseObject error codes. The public execute
 * goes through createHttpGet and buildUrlWithSign, which adds either an access token or a
 * timestamp, session key and MD5 sign. Then the private execute checks connectivity, runs the
 * request and reads the body with getContent. executeAndParse follows the same path but hands the
 * body to BaseObject.parse and then parseSeverError. Each call builds its own client, and the
 * caller's BaseObject only collects error codes.
 */
package com.baidu.music.net;

import android.content.Context;

import com.baidu.music.Config;
import com.baidu.music.SDKEngine;
import com.baidu.music.model.BaseObject;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.util.Base64;
import com.baidu.music.util.EntityUtil;
import com.baidu.music.util.LogUtil;
import com.baidu.music.util.NetworkUtil;
import com.baidu.utils.MD5Util;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpHelper {

	private static final String TAG = "HttpHelper";

	private static final String USER_AGENT = "1";

	/**
	 * In seconds: createHttpClient multiplies by 1000, so 30 becomes 30000 ms for both the connect
	 * timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 30;
	
	/**
	 * Header name that createHttpGet uses to send USER_AGENT.
	 */
	private static final String CLIENT_VERSION_HEADER = "User-Agent";

	/**
	 * 开发者身份认证使用Public Client模式，调用HTTP接口时采用HTTP_CC_TYPE；登录用户身份认证使用Implicit
	 * Grant模式，采用HTTP_IG_TYPE或HTTPS_IG_TYPE。每个接口增加一个参数type进行区分。
	 */
	public static final int HTTP_CC_TYPE = 1; // Public Client凭证，使用session key签名
	public static final int HTTP_IG_TYPE = 2; 	// oAuth 的implicit grant类型，使用session key签名
	/**
	 * buildUrlWithSign treats any type other than 1 or 3 the same as 2, signing with the
	 * user-authority session key and secret.
	 */
	public static final int HTTPS_IG_TYPE = 3;	// oAuth 的implicit grant类型。 access token方式,增加参数access token

	/**
	 * Adds the gzip header, builds a fresh client, applies the system proxy and then the optional
	 * second proxy, and runs the request. On IOException the request is aborted and the exception
	 * rethrown, so callers can map it to an error code.
	 */
	private static HttpResponse execute(Context context, HttpRequestBase httpRequest,
			boolean preemptive) throws IOException {
		try {
			// 只记录地址，不记录带token的参数
			LogUtil.d(TAG, "request : " + httpRequest.getURI().getHost() + httpRequest.getURI().getPath());

			// 给请求中添加要使用gzip中加数据头
			httpRequest.addHeader("Accept-Encoding", "gzip");
			DefaultHttpClient httpClient = createHttpClient();
			if (preemptive) {
				// Index 0 puts the preemptive authorizer ahead of every other request interceptor.
				httpClient.addRequestInterceptor(new PreemptiveAuthorizer(), 0);
			}
			// 设置代理
			NetworkUtil.fillProxy(context, httpClient.getParams());
			// 设置联通代理
			HttpHost unicomProxy = NetworkUtil.getUnicomProxy(context);
			// DEFAULT_PROXY is set after fillProxy, so when this proxy exists it replaces whatever
			// route fillProxy configured.
			if (null != unicomProxy) {
				// The header follows the HTTP Basic scheme, "Basic " followed by Base64 of a
				// user:password pair.
				httpRequest.addHeader("Authorization", "Basic " + Base64
						.encode("<UNICOM_PROXY_USER>:<UNICOM_PROXY_PASSWORD>".getBytes()));
				httpClient.getParams()
						.setParameter(ConnRoutePNames.DEFAULT_PROXY, unicomProxy);
			}
			return httpClient.execute(httpRequest);
		} catch (IOException e) {
			LogUtil.e(TAG, "execute IOException : " + e.getMessage());
			// Aborting releases the connection held by the failed request before the exception
			// propagates.
			httpRequest.abort();
			throw e;
		}

	}

	private static HttpResponse execute(Context context, HttpRequestBase httpRequest)
			throws IOException {
		return execute(context, httpRequest, false);
	}

	private static HttpGet createHttpGet(Context context, String baseurl, int type, 
			HashMap<String, String> params) {
		
		// The URL already carries every query parameter, including the sign or access token.
		String url = buildUrlWithSign(context, baseurl, type, params);
		
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader(CLIENT_VERSION_HEADER, USER_AGENT);

		return httpGet;
	}

	/**
	 * Adds entries directly to the caller's map when it is non-null, so the caller sees
	 * all_resource, timestamp, session_key, sign or access_token afterwards.
	 */
	private static String buildUrlWithSign(Context context, String baseurl, int type,
			HashMap<String, String> params) {
		if (params == null) {
			params = new HashMap<String, String>();
		}

		int all = SDKEngine.getInstance().getAllResource();
		// Only a positive value adds all_resource; zero or a negative value leaves it out, and
		// then it is also not part of the sign.
		if (all > 0) {
			params.put("all_resource", String.valueOf(all));
		}
		
		// The access-token type sends no timestamp, session_key or sign.
		if(type == HTTPS_IG_TYPE) {
			params.put("access_token", OAuthHelper.getToken(context, OAuthHelper.USER_AUTHORITY).getAccessToken());
		} else {
			SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Local time to the second, for example 2000-01-02 03:04:05, which URLEncoder later
			// sends as 2000-01-02+03%3A04%3A05.
			String timestamp = sm.format(new Date());
			params.put("timestamp", timestamp);
			
			String secret = "";
			if (type == HTTP_CC_TYPE) {
				params.put("session_key", OAuthHelper.getToken(context, OAuthHelper.PUBLIC_AUTHORITY).getSessionKey());
				secret = OAuthHelper.getToken(context, OAuthHelper.PUBLIC_AUTHORITY).getSessionSecret();
			} else {
				params.put("session_key", OAuthHelper.getToken(context, OAuthHelper.USER_AUTHORITY).getSessionKey());
				secret = OAuthHelper.getToken(context, OAuthHelper.USER_AUTHORITY).getSessionSecret();
			}
			
			// The sign is computed after timestamp and session_key are in the map, so both are
			// covered, and before "sign" itself is added, so it never signs itself.
			String sign = getSignature(params, secret);
			params.put("sign", sign);
		}

		// No "?" or "&" is added between the two parts, so baseurl must already end with its own
		// separator.
		return baseurl + buildParamsString(params);
	}

	/**
	 * Keys follow HashMap iteration order and are not encoded; values are URL-encoded, with null
	 * becoming "". For example {q:"a b"} gives "q=a+b", and a null or empty map gives "".
	 */
	public static String buildParamsString(HashMap<String, String> params) {
		if (null == params || params.isEmpty())
			return "";

		StringBuilder sb = new StringBuilder();
		String value = null;
		for (String key : params.keySet()) {
			value = params.get(key);
			if (value == null) {
				value = "";
			}
			try {
				// If the encoding is unsupported, the value is appended unencoded.
				value = URLEncoder.encode(value, Config.ENCODING);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			sb.append("&").append(key).append("=").append(value);
		}

		// Drops the leading "&" added before the first pair.
		return sb.substring(1);
	}

	// 按key排序拼接参数后加上secret，取MD5作为签名
	private static String getSignature(HashMap<String, String> params, String secret) {
		// TreeMap orders keys by natural String order, so the sign does not depend on HashMap
		// order. For {timestamp:T, a:1, session_key:K} with secret S, the hashed text is
		// "a=1session_key=Ktimestamp=TS": values raw, with no separators between pairs.
		Map<String, String> sorted = new TreeMap<String, String>(params);
		Set<String> keys = sorted.keySet();
		StringBuilder sb = new StringBuilder();
		for (Iterator<String> i = keys.iterator(); i.hasNext();) {
			String key = i.next();
			String value = (sorted.get(key) == null ? "" : sorted.get(key));
			sb.append(key).append("=").append(value);
		}
		sb.append(secret);
		return MD5Util.encode(sb.toString());
	}

	/**
	 * Builds an unsigned POST whose query comes from buildParamsString, and sends the file as the
	 * multipart part "upload" typed audio/x-mpeg.
	 */
	private static HttpPost createHttpPostMultiPart(Context context, String baseurl,
			HashMap<String, String> params, String filename) {

		String url = baseurl + buildParamsString(params);
		HttpPost httpPost = new HttpPost(url);

		MultipartEntity entity = new MultipartEntity();

		File tempFile = new File(filename);
		ContentBody cbFileData = new FileBody(tempFile, "audio/x-mpeg");
		entity.addPart("upload", cbFileData);

		httpPost.setEntity(entity);

		return httpPost;
	}

	public static final DefaultHttpClient createHttpClient() {
		return createHttpClient(TIMEOUT, true);
	}

	/**
	 * The timeout is in seconds. The settings disable stale checking, enable Expect: 100-continue,
	 * leave Nagle on (TcpNoDelay false) and use HTTP/1.1. setParams replaces the client's default
	 * parameter set.
	 */
	public static final DefaultHttpClient createHttpClient(int timeout, boolean isEnableRedirect) {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, timeout * 1000);
		HttpConnectionParams.setSoTimeout(params, timeout * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		HttpClientParams.setRedirecting(params, isEnableRedirect);
		HttpProtocolParams.setUseExpectContinue(params, true);

		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setTcpNoDelay(params, false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		httpClient.setParams(params);

		return httpClient;
	}

	private static BaseObject executeAndParse(Context context, HttpRequestBase httpRequest,
			BaseObject result) {
		// With no network, returns at once with ERROR_NETWORK_UNAVAILABLE and sends nothing.
		if (!NetworkUtil.isNetworkConnected(context)) {
			result.setErrorCode(BaseObject.ERROR_NETWORK_UNAVAILABLE);
			return result;
		}
		try {
			HttpResponse httpResponse = execute(context, httpRequest, true);
			result = parse(result, httpResponse);
		} catch (IOException e) {
			final String message = e.getMessage();
			LogUtil.e(TAG, "executeAndParse IOException : " + message);
			if (result == null) {
				return result;
			}
			// Timeouts are recognised only by message text: "Read timed out" maps to
			// ERROR_NETWORK_TIMEOUT, while "Connection refused" or a null message maps to
			// ERROR_HTTP_REQUEST_ERROR.
			if (!TextUtil.isEmpty(message) && message.endsWith("timed out")) {
				result.setErrorCode(BaseObject.ERROR_NETWORK_TIMEOUT);
			} else {
				result.setErrorCode(BaseObject.ERROR_HTTP_REQUEST_ERROR);
			}
		}
		return result;
	}

	/**
	 * Same flow as executeAndParse but returns the raw body. It returns "" when offline, on
	 * IOException or on a non-200 status, with the reason recorded in result, so result must be
	 * non-null.
	 */
	private static String execute(Context context, HttpRequestBase httpRequest, BaseObject result) {
		String content = "";
		if (!NetworkUtil.isNetworkConnected(context)) {
			result.setErrorCode(BaseObject.ERROR_NETWORK_UNAVAILABLE);
			return content;
		}
		try {
			HttpResponse httpResponse = execute(context, httpRequest, true);
			content = getContent(result, httpResponse);
		} catch (IOException e) {
			final String message = e.getMessage();
			LogUtil.e(TAG, "executeAndParse IOException : " + message);
			if (!TextUtil.isEmpty(message) && message.endsWith("timed out")) {
				result.setErrorCode(BaseObject.ERROR_NETWORK_TIMEOUT);
			} else {
				result.setErrorCode(BaseObject.ERROR_HTTP_REQUEST_ERROR);
			}
		}
		return content;
	}

	/**
	 * On 200 it returns the body, or null if reading it fails. Every other status sets an error
	 * code on result and returns "".
	 */
	private static String getContent(BaseObject result, HttpResponse httpResponse) {
		String content = null;
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		LogUtil.d(TAG, "statusCode: " + statusCode);
		switch (statusCode) {
			case HttpStatus.SC_OK:
				try {
					HttpEntity httpEntity = httpResponse.getEntity();
					content = EntityUtil.toString(httpEntity);
					LogUtil.d(TAG, "response: " + content);
				} catch (IOException e) {
					if (result != null) {
						result.setErrorCode(BaseObject.ERROR_HTTP_REQUEST_ERROR);
					}
				}
				return content;
			case HttpStatus.SC_UNAUTHORIZED:
				result.setErrorCode(BaseObject.ERROR_AUTHORIZATION_FAIL);
				break;
			case HttpStatus.SC_BAD_REQUEST:
				result.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
				break;
			case HttpStatus.SC_REQUEST_TIMEOUT:
				result.setErrorCode(BaseObject.ERROR_NETWORK_TIMEOUT);
				break;
			default:
				result.setErrorCode(BaseObject.ERROR_HTTP_REQUEST_ERROR);
				try {
					// Only statuses with no dedicated case drain the entity here, so the
					// connection can be reused.
					httpResponse.getEntity().consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return "";
	}

	/**
	 * On 200, result.parse consumes the body and parseSeverError then remaps whatever server code
	 * result holds. Other statuses set an SDK error code directly.
	 */
	private static BaseObject parse(BaseObject result, HttpResponse httpResponse) {
		// 获取响应码
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		LogUtil.d(TAG, "statusCode: " + statusCode);
		switch (statusCode) {
			case HttpStatus.SC_OK:
				try {
					HttpEntity httpEntity = httpResponse.getEntity();
					String content = EntityUtil.toString(httpEntity);
					LogUtil.d(TAG, "response: " + content);
					result.parse(content);
				} catch (IOException e) {
					if (result != null) {
						result.setErrorCode(BaseObject.ERROR_HTTP_REQUEST_ERROR);
					}
					// The early return skips parseSeverError, so the read failure code is not
					// remapped.
					return result;
				}

				parseSeverError(result);
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				result.setErrorCode(BaseObject.ERROR_AUTHORIZATION_FAIL);
				break;
			case HttpStatus.SC_BAD_REQUEST:
				result.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
				break;
			case HttpStatus.SC_REQUEST_TIMEOUT:
				result.setErrorCode(BaseObject.ERROR_NETWORK_TIMEOUT);
				break;
			default:
				result.setErrorCode(BaseObject.ERROR_HTTP_REQUEST_ERROR);
				try {
					httpResponse.getEntity().consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return result;
	}

	// 把服务端返回的错误码映射为SDK的错误码
	public static void parseSeverError(BaseObject result) {
		if (result == null) return;
		switch (result.getErrorCode()) {
			case BaseObject.NO_DATA:
			case BaseObject.SERVER_SUCCESS:
				result.setErrorCode(BaseObject.OK);
				break;
			case BaseObject.ERROR_NO_TOKEN:
			case BaseObject.ERROR_API_KEY_UNUSEFUL:
			case BaseObject.ERROR_SESSION_KEY_NOT_VALID:
			case BaseObject.ERROR_INCORRECT_SIGN:
			case BaseObject.ERROR_INVALID_TOKEN:
			case BaseObject.ERROR_ACCESS_TOKEN_INVALIDE:
			case BaseObject.ERROR_SESSION_KEY_INVALIDE:
				result.setErrorCode(BaseObject.ERROR_AUTHORIZATION_FAIL);
				break;
			case BaseObject.ERROR_PARAM:
				result.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
				break;
			case BaseObject.ERROR_FAV_USER_LIMIT:
				result.setErrorCode(BaseObject.ERROR_FAV_FAILED);
				break;
			case BaseObject.ERROR_AFP_DATA_INVALID:
			case BaseObject.ERROR_AFP_SYS_BUSY:
			case BaseObject.ERROR_AFP_SERVICE_CLOSED:
			case BaseObject.ERROR_AFP_MATCH_FAIL:
			case BaseObject.ERROR_AFP_PSVR_NORESULT:
				result.setErrorCode(BaseObject.ERROR_INVALID_SERVER_STATE);
				break;
			case BaseObject.ERROR_AFP_OTHER_ERR:
				result.setErrorCode(BaseObject.ERROR_UNKNOWN_SERVER_ERROR);
				break;
			default:
				break;
		}
	}

	/**
	 * 按type构建带签名的GET请求并执行，返回响应内容
	 * @param context
	 * @param url
	 * @param type
	 * @param params
	 * @param result 用于记录错误码
	 * @return 响应内容
	 */
	public static String execute(Context context,String url, int type,HashMap<String, String> params, BaseObject result) {
		HttpGet httpGet = createHttpGet(context,url, type,params);
		return execute(context,httpGet, result);
	}
}
