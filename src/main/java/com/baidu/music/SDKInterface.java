package com.baidu.music;

/**
 * callbacks implemented by the developers
 */
public interface SDKInterface {
    /**
     * if   accessToken is invalid
     */
    public void onAccountTokenInvalid();

    /**
     * if the ordinary parameters are invalid
     */
    public void onOrdinaryInvalid();
}
