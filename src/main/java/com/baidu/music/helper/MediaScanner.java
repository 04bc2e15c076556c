package com.baidu.music.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.baidu.music.util.LogUtil;

/**
 * Has the system media scanner add a saved file to the media library. scanFile connects to the
 * scanner service, scans the file once connected, then disconnects and tells the listener.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private static final String TAG = "MediaScanner";

    public interface MediaScannerListener {
        public void onScanCompleted(String path, Uri uri);
    }

    private MediaScannerConnection mConnection;
    private MediaScannerListener mListener;
    private String mPath;
    private String mMimeType;

    public MediaScanner(Context context) {
        mConnection = new MediaScannerConnection(context, this);
    }

    public void setMediaScannerListener(MediaScannerListener listener) {
        mListener = listener;
    }

    /**
     * A wildcard type such as "media/*" lets the scanner tell the type from the file extension.
     */
    public void scanFile(String path, String mimeType) {
        mPath = path;
        mMimeType = (mimeType != null && mimeType.contains("*")) ? null : mimeType;
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        LogUtil.d(TAG, "onMediaScannerConnected path = " + mPath);
        mConnection.scanFile(mPath, mMimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        LogUtil.d(TAG, "onScanCompleted path = " + path + " uri = " + uri);
        mConnection.disconnect();
        if (mListener != null) {
            mListener.onScanCompleted(path, uri);
        }
    }
}
