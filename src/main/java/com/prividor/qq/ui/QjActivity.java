/*
 * Shows a web page in a WebView with JavaScript enabled, taking the address from the "url" extra
 * and the title text from the "title" extra.
 */
package com.prividor.qq.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.prividor.qq.R;

/**
 * 网页（extras: url, title）
 */
public class QjActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qj);
        ((TextView) findViewById(R.id.title_textview)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
