package com.baidu.music.model;

/**
 * define application error codes
 */

public class ErrorCode {

    /** invalid token. */
    public static final int INVALID_TOKEN = -100;

    
   
    
    /** 包月支付成功 */
    public final static int PAYMENT_SUCCESS = 1000;
    /** 包月支付失败 */
    public final static int PAYMENT_FAILED = 1001;
    /** 非支付账号 */
    public final static int NON_PAYMENT_ACCOUNT = 1100;
    /** 你没有所需权限 */
    public final static int ACCOUNT_INSUFFICIENT_PERMISSIONS = 1001;
    /** 无效工厂商渠道来获取无损 */
    public final static int INVALIDE_FACTORY_FOR_LOSSLESS = 1002;
}
