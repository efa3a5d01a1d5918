package com.tencent.codingpri.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view laid over the game. A URL opened before the view exists is loaded once it is made.
 */
public class CodingWebViewFragment extends Fragment {

    private WebView mWebView = null;
    private String mPendingUrl = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        if (mPendingUrl != null) {
            mWebView.loadUrl(mPendingUrl);
            mPendingUrl = null;
        }
        return mWebView;
    }

    public void openUrl(String url) {
        if (mWebView == null) {
            mPendingUrl = url;
        } else {
            mWebView.loadUrl(url);
        }
    }

    public void clearHistory() {
        if (mWebView != null) {
            mWebView.clearHistory();
        }
    }

    /**
     * Goes back in the web history; false when there is nothing to go back to.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
