package com.baidu.mtjstatsdk.game;

/**
 * account type
 *
 */
public class BDGameAccountType {

    /**
     * anonymous account
     */
    public static final int ANONYMOUS = 0;

    /**
     * baidu passport
     */
    public static final int BAIDU = 1;

    /**
     * duoku passport
     */
    public static final int DUOKU = 2;

    /**
     * 91 passport
     */
    public static final int ND91 = 3;

    /**
     * sina weibo passport
     */
    public static final int SINA_WEIBO = 4;

    /**
     * tencent QQ passport
     */
    public static final int QQ = 5;

    /**
     * tencent QQ weibo passport
     */
    public static final int QQ_WEIBO = 6;

    /**
     * sina weibo passport 1
     */
    public static final int SINA_WEIBO1 = 7;

    /**
     * get current type
     * @return always the anonymous type
     */
    public static int getType() {
        // Callers always get ANONYMOUS here, whatever type was stored through setAccountType; the
        // other constants are used only as values passed in by callers.
        return ANONYMOUS;
    }
}
