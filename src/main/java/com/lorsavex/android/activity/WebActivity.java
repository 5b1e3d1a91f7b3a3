/*
 * Displays a URL passed in the intent under key_url inside a WebView. It loads the page with GET,
 * or, when key_parameter is present, POSTs that string as the body. The toolbar title starts from
 * key_title and then follows each finished page's title, while a progress bar tracks loading. A
 * failed load is replaced by about:blank and remembered in failedUrl, which Back and the refresh
 * item use to skip or retry the failed page. Without a URL the activity closes at once.
 */
package com.lorsavex.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseActivity;
import com.lorsavex.android.log.Logger;

public class WebActivity extends BaseActivity {
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Body sent with POST on the first load and on refresh. A null or empty value means plain GET.
     */
    private String postParameter;
    /**
     * The page whose load failed and which the blank page stands in for, or null.
     */
    private String failedUrl;

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and only closes the activity once there is no
        // earlier page. The blank page and the failed page under it are left together.
        if (null != failedUrl) {
            failedUrl = null;
            // For example, with history A, then the failing B, then the blank page, a step of -2
            // lands on A. If there is no such entry, the activity finishes instead.
            if (webView.canGoBackOrForward(-2)) {
                webView.goBackOrForward(-2);
            } else {
                finish();
            }
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE makes every load, refreshes included, go to the network instead of a
        // cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Overrides the intent's key_title, so that title shows only until the first page
                // finishes.
                toolbar.setTitle(view.getTitle());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failed page with a blank one, which Back and refresh pass over.
                failedUrl = failingUrl;
                webView.loadUrl("about:blank");
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    // The bar is hidden at 100 and shown again by the next load's progress.
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }
        });

        Intent intent = getIntent();
        String title = intent.getStringExtra("key_title");
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }

        String url = intent.getStringExtra("key_url");
        Logger.log(className, "url is " + url);

        postParameter = intent.getStringExtra("key_parameter");
        Logger.log(className, "parameter is " + postParameter);

        // Without a URL there is nothing to load, so the activity finishes right away.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            if (TextUtils.isEmpty(postParameter)) {
                webView.loadUrl(url);
            } else {
                // The body is the parameter string's bytes in the platform default charset.
                webView.postUrl(url, postParameter.getBytes());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // History is cleared and the WebView destroyed before super.onDestroy, so its resources
        // are released during teardown.
        webView.clearHistory();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_open_with == item.getItemId()) {
            // Before a page is committed there is no URL, and no app may take the one there is.
            if (null != webView.getUrl()) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                // The page currently shown is handed to an external app, not the starting URL. If
                // no app can handle it, the error is logged and ignored.
                intent.setData(Uri.parse(webView.getUrl()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.log(e);
                }
            }
        } else if (R.id.action_refresh == item.getItemId()) {
            // Checked first, so refresh retries the failed page instead of reloading the blank
            // one.
            if (null != failedUrl) {
                // Going back to the failed page loads it again.
                failedUrl = null;
                webView.goBack();
            } else if (TextUtils.isEmpty(postParameter)) {
                webView.reload();
            } else {
                // A page loaded by POST is refreshed by posting the same body again to the current
                // URL, not by reload().
                webView.postUrl(webView.getUrl(), postParameter.getBytes());
            }
        }

        // Every item, including the two handled above, still goes to the superclass, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }
}
