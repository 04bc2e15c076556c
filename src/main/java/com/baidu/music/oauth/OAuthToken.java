/*
 * Holds the values of one issued OAuth token in private fields with plain getters and setters, and
 * does no validation or parsing of its own. Besides the access and refresh tokens, it keeps the
 * client id and secret, the scope, a session key and secret, and the lifetime. Every string field
 * starts null and the lifetime starts at 0 until its setter is called.
 */
package com.baidu.music.oauth;

/**
 * The token the OAuth server issued, together with the client it was issued to.
 */
public class OAuthToken {

    private String mClientId;
    private String mClientSecret;
    private String mScope;
    private String mAccessToken;
    private String mRefreshToken;
    private String mSessionKey;
    private String mSessionSecret;
    // the expires_in duration in seconds, not an absolute time
    private long mExpiresTime;

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String clientId) {
        this.mClientId = clientId;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.mClientSecret = clientSecret;
    }

    public String getScope() {
        return mScope;
    }

    public void setScope(String scope) {
        this.mScope = scope;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    public String getSessionKey() {
        return mSessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.mSessionKey = sessionKey;
    }

    public String getSessionSecret() {
        return mSessionSecret;
    }

    public void setSessionSecret(String sessionSecret) {
        this.mSessionSecret = sessionSecret;
    }

    /**
     * Returns the lifetime as stored, not a moment in time. To find when the token runs out, add
     * it to the time the token was received; for example, 2592000 seconds is 30 days after that.
     */
    public long getExpiresTime() {
        return mExpiresTime;
    }

    /**
     * The value is stored without checks, so a lifetime of 0 or a negative one is kept as given.
     */
    public void setExpiresTime(long expiresTime) {
        this.mExpiresTime = expiresTime;
    }
}
