/*
 * Full-screen web page with back, forward, reload and close buttons. onCreate reads the three
 * static settings, so callers set the URL, data and load type before starting the activity. Those
 * values stay in force for later starts until they are set again. JavaScript is enabled, and a
 * plain WebViewClient keeps link navigation inside this view instead of passing it to a browser.
 */
package com.dorrolin.fantasy.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-game browser. The page and how to load it are set before the activity starts: "load" opens
 * the URL, "get" opens it with the post data as its query.
 */
public class LedowebviewActivity extends Activity {
    private static String s_strPreLoadUrl = "";
    private static String s_strPostData = "";
    private static String s_strLoadType = "load";
    private WebView m_webView;

    public static void setPreLoadUrl(String url) {
        s_strPreLoadUrl = url;
    }

    public static void setPostData(String data) {
        s_strPostData = data;
    }

    public static void setLoadType(String type) {
        s_strLoadType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ledo_webview);
        m_webView = (WebView) findViewById(R.id.ledowebView);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.setWebViewClient(new WebViewClient());
        // For example, type "get", URL "page?a=1" and data "b=2" load "page?a=1&b=2", and URL
        // "page" loads "page?b=2". Any type other than "get", or empty data, loads the URL
        // unchanged, and the data is appended as given without encoding.
        if (s_strLoadType.equals("get") && s_strPostData != null && !s_strPostData.equals("")) {
            m_webView.loadUrl(s_strPreLoadUrl + (s_strPreLoadUrl.contains("?") ? "&" : "?") + s_strPostData);
        } else {
            m_webView.loadUrl(s_strPreLoadUrl);
        }

        findViewById(R.id.ledowebviewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and forward do nothing at either end of the history; among these buttons
                // only the close button leaves the page.
                if (m_webView.canGoBack()) {
                    m_webView.goBack();
                }
            }
        });
        findViewById(R.id.ledowebviewForward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_webView.canGoForward()) {
                    m_webView.goForward();
                }
            }
        });
        findViewById(R.id.ledowebviewReload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_webView.reload();
            }
        });
        findViewById(R.id.ledowebviewfinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
