/*
 * Fills the screen with a WebView and loads a URL taken from the launching intent, with a title
 * from the intent when one is given. Each value has a first-choice extra and a fallback, so
 * callers that use either set of keys can open it.
 */
package com.example.senator_app;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a web page: the extra uri_web_viewer or url, titled with the extra title or name.
 */
public class ActivityWebViewer extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Without a WebViewClient, links tapped in the page would leave this view for an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        Intent intent = getIntent();
        String title = intent.hasExtra("title") ? intent.getStringExtra("title") : intent.getStringExtra("name");
        if (title != null) {
            setTitle(title);
        }
        String url = intent.hasExtra("uri_web_viewer") ? intent.getStringExtra("uri_web_viewer") : intent.getStringExtra("url");
        webView.loadUrl(url);
    }
}
