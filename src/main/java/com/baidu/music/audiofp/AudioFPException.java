package com.baidu.music.audiofp;

/**
 * A recognition failure with a numeric code: 1 when the file is missing or unreadable, 255 when
 * the native fingerprint fails.
 */
public class AudioFPException extends Exception {
    private static final long serialVersionUID = 1L;

    private int mErrorCode;

    public AudioFPException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
