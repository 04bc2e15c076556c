package com.baidu.music.interfaces;

/**
 * Callbacks of the OAuth authorization.
 */
public interface OAuthInterface {

    /**
     * Told the outcome of an authorization request.
     */
    public interface onAuthorizeFinishListener {
        /**
         * @param status 0, or an OAuthException error code
         */
        public void onAuthorizeFinish(int status);
    }
}
