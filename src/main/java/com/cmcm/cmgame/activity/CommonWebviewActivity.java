/*
 * Shows a web page in a WebView with an optional action bar, reading the URL, title, source number
 * and bar flag from the launching intent. The page gets a JavaScript bridge named CommonGameJS
 * that adds lucky-draw, close and player-count calls to the shared ones, and a loading layout
 * covers the WebView until the first page finishes. Back navigation walks web history before
 * leaving the screen, every exit through finish sends a local broadcast, and after a pause the
 * page's notifyPageActivated function is called on the next resume.
 */
package com.cmcm.cmgame.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.utils.PrefsHelper;

public class CommonWebviewActivity  extends BaseActivity {

    private Boolean showActionBar = true;
    private View loadingLayout;
    private TextView messageView;
    private WebView webView;
    private Handler handler;
    private String targetUrl;
    private String title;
    private int source = 0;
    private View actionBar;
    private TextView titleView;
    private View backButton;

    /**
     * Starts false so the first resume after creation does not notify the page; onPause sets it
     * and onResume clears it.
     */
    private Boolean needNotifyOnResume = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmgame_sdk_activity_webview);
        loadingLayout = findViewById(R.id.loading_layout);
        messageView = findViewById(R.id.txv_message);
        webView = findViewById(R.id.web_view);
        actionBar = findViewById(R.id.cmgame_sdk_action_bar);
        backButton = findViewById(R.id.navigation_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the button steps back in web history before
                // closing the screen.
                onBackPressed();
            }
        });
        titleView = findViewById(R.id.title_tv);
        // This is -1 when no source extra is given, which keeps the source query off the URL.
        source = getIntent().getIntExtra("source", -1);
        targetUrl = getIntent().getStringExtra("key_target_url");
        title = getIntent().getStringExtra("key_title");
        showActionBar = getIntent().getBooleanExtra("key_action_bar", true);
        actionBar.setVisibility(showActionBar ? View.VISIBLE : View.GONE);
        titleView.setText(title);
        // Created on the main thread in onCreate, so work the bridge posts to it runs on the UI
        // thread.
        handler = new Handler();
        initWebView();
    }

    private void initWebView() {
        showLoading();
        // A source of 3 turns targetUrl into targetUrl?source=3; with -1 the URL is loaded
        // unchanged.
        webView.loadUrl(targetUrl + (source > -1 ? "?source="+source : ""));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("gamesdk_CommonWebview", "onReceivedError: " + error.getDescription());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d("gamesdk_CommonWebview", "onReceivedTitle: " + title);
                // The page's own title replaces the one passed in the intent once it arrives.
                titleView.setText(title);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }
        webView.addJavascriptInterface(new CommonGameJs(), "CommonGameJS");
    }

    private class CommonGameJs extends BaseGameJs {

        @JavascriptInterface
        public void openLuckyPage(final int source) {
            // Bridge calls arrive off the UI thread, so starting the activity is posted to the
            // main-thread handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openLuckyDraw(source);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            finish();
        }

        @JavascriptInterface
        public void openGameList() {
            finish();
        }

        @JavascriptInterface
        public int getGamePlayers(String gameId) {
            // Reads a stored count keyed by the game id, 0 when none is saved.
            return PrefsHelper.getInt(gameId, 0);
        }


    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onResume() {
        super.onResume();
        if (needNotifyOnResume) {
            // Calls the page's notifyPageActivated function; the null callback discards any return
            // value.
            webView.evaluateJavascript("javascript:notifyPageActivated()", null);
            needNotifyOnResume = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        needNotifyOnResume = true;
    }

    private void showLoading() {
        messageView.setText(R.string.cmgame_sdk_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Sent before the activity closes, so listeners of cmgame_sdk_header_notify hear of it
        // whichever path ended the page: back press, JS close or openGameList.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cmgame_sdk_header_notify"));
        super.finish();
    }

    private void openLuckyDraw(int source) {
        Intent intent = new Intent(this, LuckyDrawActivity.class);
        intent.putExtra("source", source);
        startActivity(intent);
        // Zero animations make the lucky-draw screen appear without a transition.
        overridePendingTransition(0, 0);
    }
}
