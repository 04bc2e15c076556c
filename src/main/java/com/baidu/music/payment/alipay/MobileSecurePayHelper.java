package com.baidu.music.payment.alipay;

import android.content.Context;

/**
 * Billing stand-in: the bridge to the secure-payment app. No payment app is contacted; the bridge
 * counts as present so that PaymentManager always reaches MobileSecurePayer, which reports every
 * payment as failed (unpaid).
 */
public class MobileSecurePayHelper {

    public MobileSecurePayHelper(Context context) {
    }

    /**
     * Always true, so a payment ends in a failure callback rather than in silence.
     */
    public boolean detectMobile_sp() {
        return true;
    }
}
