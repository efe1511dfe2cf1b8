/*
 * Translucent activity that shows a lucky-draw web page in a WebView, passing the intent's
 * "source" extra as a query parameter. A loading panel covers the WebView until the page finishes.
 * Back presses walk the WebView history first. A JavaScript bridge lets the page close the
 * activity or open the credits page in CommonWebviewActivity with a source value of its choosing.
 */
package com.cmcm.cmgame.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cmcm.cmgame.R;

public class LuckyDrawActivity extends BaseActivity {

  private View loadingLayout;
  private View actionBar;
  private TextView messageView;
  private WebView webView;
  private Handler handler;
  private int sourceType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so it applies to the window created for this
    // activity.
    setTheme(android.R.style.Theme_Translucent_NoTitleBar);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cmgame_sdk_activity_lucky_draw);
    loadingLayout = findViewById(R.id.loading_layout);
    messageView = findViewById(R.id.txv_message);
    webView = findViewById(R.id.web_view);
    actionBar = findViewById(R.id.cmgame_sdk_action_bar);
    // With the action bar hidden and a transparent background and theme, the page appears over the
    // previous screen.
    actionBar.setVisibility(View.GONE);
    webView.setBackgroundColor(Color.TRANSPARENT);
    // A missing extra defaults to 0, so the URL then ends with source=0.
    sourceType = getIntent().getIntExtra("source", 0);
    loadWebView();
  }

  private void loadWebView() {
    // Shows the loading panel and makes the WebView invisible; onPageFinished reverses both.
    showLoading();
    webView.setWebViewClient(new WebViewClient() {
      public void onPageFinished(WebView view, String url) {
        hideLoading();
      }

      // This overload exists only from API 23. Errors are only logged, and hiding the loading
      // panel is left to onPageFinished.
      @Override
      @RequiresApi(api = Build.VERSION_CODES.M)
      public void onReceivedError(WebView view,
          WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Log.e("gamesdk_LuckyDraw","onReceivedError: "+error.getDescription());
      }
    });
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setAppCacheEnabled(true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      webSettings.setSafeBrowsingEnabled(false);
    }

    // Page script reaches LuckyDrawJs under the global name "LuckyDrawJs".
    webView.addJavascriptInterface(new LuckyDrawJs(), LuckyDrawJs.JS_NAME);
    handler = new Handler();
    // The page loads once its client, settings and bridge are in place.
    webView.loadUrl("https://promotion.example/luckydraw?source=" + sourceType);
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
    // Back navigates within the page history while possible, and only then closes the activity.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Forwards the source given by page script, not the activity's own sourceType.
   */
  private void openCredits(int source) {
    Intent intent = new Intent(this, CommonWebviewActivity.class);
    intent.putExtra("source", source);
    intent.putExtra("key_target_url",
        "https://promotion.example/credits");
    startActivity(intent);
  }

  @Keep
  private class LuckyDrawJs extends BaseGameJs {

    static final String JS_NAME = "LuckyDrawJs";

    @JavascriptInterface
    public void close() {
      finish();
    }

    @JavascriptInterface
    public void openPointsCenter(final int source) {
      // JavaScript interface methods run on a WebView background thread, so starting the activity
      // is posted to the UI thread.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          openCredits(source);
        }
      });
    }

    @JavascriptInterface
    public void openVipCenter(final int source) {
    }
  }

}
