package com.brareno.base.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.R;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

/**
 * Web page screen. Arguments: "address" (the page), "title", "isCloseButton". Subclasses may
 * change address and postData in onCreate; the page is loaded in onActivityCreated, as a POST when
 * postData is set. Back goes through the page history first (see PPActivity).
 */
public class PPWebFragment extends PPFragment {

    protected static PPLogger logger = PPLoggerFactory.getLogger(PPWebFragment.class);

    protected WebView webView;
    protected View progressBar;
    protected String address;
    protected byte[] postData;
    /**
     * When set, going back returns to the first page of the history instead of the previous one.
     */
    protected boolean redirectHome;

    @Override
    protected int getContentLayout() {
        return R.layout.pp_frag_web;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        address = getArguments() != null ? getArguments().getString("address") : null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.pp_webview);
        progressBar = view.findViewById(R.id.pp_progress_bar);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return PPWebFragment.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PPWebFragment.this.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                PPWebFragment.this.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (TextUtils.isEmpty(address)) {
            return;
        }
        logger.d("load : %s", address);
        if (postData != null) {
            webView.postUrl(address, postData);
        } else {
            webView.loadUrl(address);
        }
    }

    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void onPageFinished(WebView view, String url) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /**
     * Goes back one page, or to the first page when redirectHome is set.
     */
    protected void setGoBack() {
        if (redirectHome) {
            redirectHome = false;
            WebBackForwardList history = webView.copyBackForwardList();
            webView.goBackOrForward(-history.getCurrentIndex());
        } else {
            webView.goBack();
        }
    }

    /**
     * Called by PPActivity on the back key once isBackPressed allowed it.
     *
     * @return true when the page history went back (the screen stays)
     */
    public boolean goBackInHistory() {
        if (canGoBack()) {
            setGoBack();
            return true;
        }
        return false;
    }
}
