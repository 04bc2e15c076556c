package com.baidu.music.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog that shows the page at url. When the page goes to a url starting with the redirect
 * uri, or a page fails to load, the listener gets that url in onLoad and the dialog closes;
 * cancelling the dialog calls onCancel.
 */
public class WebviewDialog extends Dialog {

    public interface RedirectListener {
        void onLoad(String redirectUri);

        void onCancel();
    }

    private String mUrl;

    private String mRedirectUri;

    private RedirectListener mListener;

    private WebView mWebView;

    private boolean mRedirected = false;

    public WebviewDialog(Context context, String url, String redirectUri,
            RedirectListener listener) {
        super(context);
        mUrl = url;
        mRedirectUri = redirectUri;
        mListener = listener;
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebView = new WebView(getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new DialogWebViewClient());
        setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.loadUrl(mUrl);
    }

    /**
     * Hands a redirect url to the listener once and closes the dialog. Other urls are left to
     * the WebView.
     */
    private boolean handleRedirect(String url) {
        if (url == null || mRedirectUri == null || !url.startsWith(mRedirectUri)) {
            return false;
        }
        finish(url);
        return true;
    }

    /** Hands the url that ends the page (the redirect, or a page that failed) to the listener once. */
    private void finish(String url) {
        if (!mRedirected) {
            mRedirected = true;
            if (mListener != null) {
                mListener.onLoad(url);
            }
            dismiss();
        }
    }

    private class DialogWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleRedirect(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (handleRedirect(url)) {
                view.stopLoading();
                return;
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A redirect to a scheme the WebView cannot load ends here too; any other failed page
            // ends the login as not redirected.
            if (!handleRedirect(failingUrl)) {
                finish(failingUrl);
            }
        }
    }
}
