/*
 * Runs an in-app purchase flow against the music pay REST endpoints and a secure-pay client. pay
 * checks login and that the pay service is installed, fetches order info on a pool job, then hands
 * it to MobileSecurePayer, which reports back through onFinish. handleResult reads the status from
 * the returned text, and a success status is confirmed by the server in a second job before
 * PAYMENT_SUCCESS reaches the listener. All outcomes go to the single registered PaymentListener
 * of the one process-wide instance.
 */
package com.baidu.music.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.login.LoginManager;
import com.baidu.music.model.Product;
import com.baidu.music.model.ProductList;
import com.baidu.music.model.VirtualObject;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.oauth.OAuthToken;
import com.baidu.music.payment.alipay.MobileSecurePayHelper;
import com.baidu.music.payment.alipay.MobileSecurePayer;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.TextUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class PaymentManager implements MobileSecurePayer.PayCallback {
	private Context context;
	/**
	 * Only one listener at a time: registering replaces the previous one, and while it is null
	 * results are skipped.
	 */
	private PaymentListener listener;
	private static PaymentManager manager;

	public static final String server_url = "https://msp.alipay.com/x.htm";

	/**
	 * Status strings found between "resultStatus={" and "}" in the pay client's result;
	 * handleResult maps them to StatusCode values.
	 */
	private static final String PAYMENT_SUCCESS = "9000";
	private static final String UNKNOW_ERROR = "4000";
	private static final String USER_CANCEL = "6001";
	private static final String NETWORK_ERROR = "6002";
	private static final String TAG = "PaymentManager";

	public interface PaymentListener {
		public void onGetResult(int code);
	}

	public interface GetProductListener {
		void onGetProducts(ProductList products);
	}

	private PaymentManager(Context context) {
		this.context = context;
	}

	/**
	 * Same pattern as the other managers: the first context passed in is kept, and later ones are
	 * ignored.
	 */
	public static PaymentManager getInstance(Context context) {
		if (null != manager) {
			return manager;
		}

		synchronized (PaymentManager.class) {
			if (null == manager) {
				manager = new PaymentManager(context);
			}
		}

		return manager;
	}

	/**
	 * The product query runs on DataRequestThreadPool; with a null listener the list is fetched
	 * and then discarded.
	 */
	public void getProducts(GetProductListener listener) {
		Job job = new Job() {
			ProductList productList;

			@Override
			protected void run() {
				productList = getProductListSync();
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetProducts(productList);
				}
			}
		};

		DataRequestThreadPool.submit(job);
	}

	private ProductList getProductListSync() {
		ProductList p = new ProductList();

		String url = "https://openapi.baidu.com/rest/2.0/music/pay/product?";

		// Parameters shared by all three endpoints: fixed caller tags, the client id from the
		// user's implicit-grant token, and the URL-encoded device model.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("back", "pass");
		params.put("from", "music_sdk");
		params.put("partner_type", "sdk");
		params.put("partner", getClientId());
		try {
			// Every Java platform must support UTF-8, so this catch is not expected to run.
			params.put("partner_model", URLEncoder.encode(Build.MODEL, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		DataAcquirer<ProductList> acquirer = new DataAcquirer<ProductList>();
		// The list comes from the acquirer's return value, whereas the order and callback requests
		// below read the object they passed in.
		return acquirer.acquire(context, url, params, p, 0L, 3);
	}

	/**
	 * Returns null when no user implicit-grant token is stored, which puts a null partner value
	 * into the request map, since HashMap accepts null values.
	 */
	private String getClientId() {
		OAuthToken token = OAuthHelper.getToken(context, "user_implicit_grant_token");

		if (token != null) {
			return token.getClientId();
		}

		return null;
	}

	/**
	 * product.month selects what is ordered; the server's orderInfo field is returned unchanged
	 * and may be null.
	 */
	private String getOrderInfoSync(Product product) {
		VirtualObject obj = new VirtualObject();
		String url = "https://openapi.baidu.com/rest/2.0/music/pay/trade?";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("back", "pass");
		params.put("from", "music_sdk");
		params.put("partner_type", "sdk");
		params.put("month", product.month);
		params.put("partner", getClientId());
		try {
			params.put("partner_model", URLEncoder.encode(Build.MODEL, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		DataAcquirer<VirtualObject> acquirer = new DataAcquirer<VirtualObject>();
		acquirer.acquire(context, url, params, obj, 0L, 3);

		return obj.orderInfo;
	}

	/**
	 * Builds a 15-character key from the time as MMddHHmmss followed by the leading characters of
	 * a random int; for example 0312154530 and 1234567890 give 031215453012345, and a negative int
	 * adds a minus sign.
	 */
	String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String strKey = format.format(date);

		Random r = new Random();
		strKey = new StringBuilder(strKey).append((r.nextInt())).toString();
		strKey = strKey.substring(0, 15);
		return strKey;
	}

	/**
	 * Confirmation is asynchronous: the return value is always true, and the real outcome reaches
	 * the listener later as PAYMENT_SUCCESS or PAYMENT_FAILED.
	 */
	private boolean checkSign(final String info) {
		Job job = new Job() {
			boolean isOk = false;
			@Override
			protected void run() {
				isOk = checkSignSync(info);
			}

			@Override
			protected void onPostRun() {
				// the listener may have been unregistered while checking
				if (listener == null) {
					return;
				}
				if (isOk) {
					listener.onGetResult(StatusCode.PAYMENT_SUCCESS);
				} else {
					listener.onGetResult(StatusCode.PAYMENT_FAILED);
				}
			}
		};

		DataRequestThreadPool.submit(job);
		return true;
	}

	/**
	 * Sends the full pay result text as content; only server error code 50000 counts as a
	 * confirmed payment, and any other code is treated as failure.
	 */
	private boolean checkSignSync(final String info) {
		VirtualObject obj = new VirtualObject();
		String url = "https://openapi.baidu.com/rest/2.0/music/pay/callback?";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("back", "pass");
		params.put("from", "music_sdk");
		params.put("partner_type", "sdk");
		params.put("content", info);
		params.put("partner", getClientId());
		try {
			params.put("partner_model", URLEncoder.encode(Build.MODEL, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		DataAcquirer<VirtualObject> acquirer = new DataAcquirer<VirtualObject>();
		acquirer.acquire(context, url, params, obj, 0L, 3);
		LogUtil.d(TAG, "checkSignSync obj.getErrorCode()  = " + obj.getErrorCode());
		if (50000 == obj.getErrorCode()) {
			return true;
		}

		return false;
	}


	public void registerPaymentListener(PaymentListener listener) {
		this.listener = listener;
	}

	public void unregisterPaymentListener() {
		this.listener = null;
	}

	/**
	 * A user who is not logged in (validate below zero) gets UNLOGIN. If no pay service is found,
	 * the method returns with only a log line and no listener call. Otherwise the order is fetched
	 * on a pool job, whose onPostRun starts the pay client with this object as its callback.
	 */
	public void pay(final Product product, final Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("param: activity is null");
		}

		if (LoginManager.getInstance(activity.getApplicationContext()).validate() < 0) {
			if (null != listener) {
				listener.onGetResult(StatusCode.UNLOGIN);
			}
			return;
		}

		// Detection uses the manager's stored context, not the activity passed in.
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (!isMobile_spExist) {
			LogUtil.d(TAG, "service is not install");
			return;
		}

		Job job = new Job() {
			String orderInfo;

			@Override
			protected void run() {
				orderInfo = getOrderInfoSync(product);
			}

			@Override
			protected void onPostRun() {
				MobileSecurePayer msp = new MobileSecurePayer();
				// orderInfo is passed on as the trade request left it, even when it is null.
				msp.pay(orderInfo, PaymentManager.this, activity);
			}
		};

		DataRequestThreadPool.submit(job);
	}

	// get the result of pay
	private void handleResult(String result) {
		LogUtil.d(TAG, "handleResult result = " + result);

		// With no listener the result is dropped, including a success that would otherwise have
		// been confirmed by the server.
		if (null == listener) {
			LogUtil.d(TAG, "handleResult the listener is null");

			return;
		}

		if (TextUtil.isEmpty(result)) {
			listener.onGetResult(StatusCode.PAYMENT_FAILED);
			return;
		}

		// extract the status between "resultStatus={" and "};memo="
		String tradeStatus = "resultStatus={";
		// Example: for "resultStatus={9000};memo={}" the start index moves past the 14-character
		// prefix, the end index sits at "};memo=", and the substring is 9000.
		int imemoStart = result.indexOf("resultStatus=");
		imemoStart += tradeStatus.length();

		int imemoEnd = result.indexOf("};memo=");
		tradeStatus = result.substring(imemoStart, imemoEnd);

		// 9000
		if (tradeStatus.equals(PAYMENT_SUCCESS)) {
			// Success is not reported directly; checkSign first asks the server to confirm the
			// result text.
			checkSign(result);
		} else if (tradeStatus.equals(USER_CANCEL)) {
			listener.onGetResult(StatusCode.CANCEL);
		} else if (tradeStatus.equals(NETWORK_ERROR)) {
			listener.onGetResult(StatusCode.NETWORK_ERROR);
		} else {
			listener.onGetResult(StatusCode.PAYMENT_FAILED);
		}
	}

	/**
	 * Called by MobileSecurePayer when the pay client returns, and passed straight to
	 * handleResult.
	 */
	@Override
	public void onFinish(String result) {
		handleResult(result);
	}
}
