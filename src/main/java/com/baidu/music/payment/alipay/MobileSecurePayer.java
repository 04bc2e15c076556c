package com.baidu.music.payment.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Billing stand-in: the bridge to the secure-payment app. No payment app is started and nothing is
 * paid; every pay call answers the callback, on the main thread, with a failed payment
 * (resultStatus 4000) unless a test has set another status with setResultStatus.
 */
public class MobileSecurePayer {

    public static final String RESULT_STATUS_FAILED = "4000";

    private static volatile String sResultStatus = RESULT_STATUS_FAILED;

    private static Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface PayCallback {
        public void onFinish(String result);
    }

    /**
     * For tests only: the resultStatus the next pay calls report. null restores the failed default.
     */
    public static void setResultStatus(String status) {
        sResultStatus = status == null ? RESULT_STATUS_FAILED : status;
    }

    /**
     * Posts "resultStatus={status};memo={...};result={orderInfo}" to the callback and returns true.
     */
    public boolean pay(String orderInfo, final PayCallback callback, Activity activity) {
        final String result = "resultStatus={" + sResultStatus
                + "};memo={payment app not available};result={" + orderInfo + "}";
        if (callback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish(result);
                }
            });
        }
        return true;
    }
}
