/*
 * Shows a feedback web page in a WebView built in code, with a title bar shown only when a title
 * is passed, a progress bar while pages load and a refresh panel when loading fails. The URL and
 * title arrive as intent extras set by start; init reads them and initView builds the views,
 * configures the WebView and loads the URL. The WebView client drives visibility: page start hides
 * the WebView and shows progress, an error sets loadError and shows the refresh panel, and page
 * finish reveals the WebView only if no error was seen. The page can pick an image through a file
 * chooser whose result goes back to the WebView's callback, and can close the screen through the
 * GameJs bridge.
 */
package com.cmcm.cmgame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.misc.view.MareriaProgressBar;
import com.cmcm.cmgame.misc.view.RefreshNotifyView;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.do_.do_.do_.do_.utils.NetworkUtils;

public class FeedBackWebActivity extends BaseActivity {

    private FrameLayout webContainer;
    private RelativeLayout titleLayout;
    private TextView titleView;

    protected String url;
    private String actionBarTitle;

    private WebView webView;
    private MareriaProgressBar progressBar;

    private LinearLayout refreshLayout;
    private RefreshNotifyView refreshNotifyView;

    /**
     * Set by onReceivedError, then read and cleared by onPageFinished, so one failed load does not
     * hide the WebView on the next attempt.
     */
    private boolean loadError = false;

    public static void start(Context context, String url, String actionBarTitle) {

        Intent intent = new Intent(context, FeedBackWebActivity.class);

        // Starting an activity from a context that is not an activity, such as the application,
        // requires a new task.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("ext_url", url);
        intent.putExtra("ext_action_bar_title", actionBarTitle);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewRsId() {
        return R.layout.cmgame_sdk_activity_feedback_web;
    }

    @Override
    protected void init() {

        Intent intent = getIntent();
        if (intent != null) {

            url = intent.getStringExtra("ext_url");
            actionBarTitle = intent.getStringExtra("ext_action_bar_title");
        } else {
            // With no intent there is no URL to load, so the screen closes.
            finish();
        }
    }

    @Override
    protected void initView() {

        webContainer = findViewById(R.id.cmgame_sdk_web_view_container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Created here rather than in the layout, and stretched to fill the container through
        // MATCH_PARENT parameters.
        webView = new WebView(this);
        webView.setLayoutParams(params);

        webContainer.addView(webView);


        titleLayout = findViewById(R.id.cmgame_sdk_title_lay);
        titleView = findViewById(R.id.cmgame_sdk_title);
        // An empty or null title hides the whole title bar.
        if(TextUtils.isEmpty(actionBarTitle)){
            titleLayout.setVisibility(View.GONE);
        }else{
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(actionBarTitle);
        }

        findViewById(R.id.cmgame_sdk_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        progressBar = findViewById(R.id.mareria_progress);
        refreshLayout = findViewById(R.id.cmgame_sdk_refresh_notify_layout);

        refreshNotifyView = findViewById(R.id.cmgame_sdk_refresh_notify_view);
        refreshNotifyView.setRefreshText(R.string.cmgame_sdk_net_error_text);
        refreshNotifyView.setRefreshImage(R.drawable.cmgame_sdk_net_error_icon);
        refreshNotifyView.setRefreshButtonVisible(true);
        refreshNotifyView.setOnRefreshClick(new RefreshNotifyView.OnRefreshClickListener() {
            @Override
            public void onRefreshClick() {

                // Retries the same URL after a failure; reloadUrl also hides this refresh panel
                // again.
                reloadUrl();
            }
        });

        setupWebView();

        // Runs after setupWebView so the clients and bridge are already set when the first load
        // begins.
        reloadUrl();
    }

    private void reloadUrl() {
        // Progress shows and the refresh panel hides before loading, so a retry starts from the
        // loading state.
        showProgressBar(true);
        setRefreshLayoutVisible(false);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    private void setupWebView() {
        if (webView == null) {
            return;
        }

        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);

        webView.setWebViewClient(new FeedBackWebViewClient());
        webView.setWebChromeClient(new FeedBackChromeClient());
        webView.addJavascriptInterface(new GameJsInterface(), "GameJs");
        configureWebSettings(webView);
    }

    private void configureWebSettings(WebView webView) {

        WebSettings webSettings = webView.getSettings();

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, pages served over HTTPS may not load HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setDefaultTextEncodingName("UTF-8");
        try {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            // Places WebView databases in a databases folder under the app's data directory, the
            // parent of its files directory; the catch keeps a null parent from stopping the rest
            // of the setup.
            webSettings.setDatabasePath(webView.getContext().getFilesDir().getParentFile().getPath() + "/databases/");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // File URLs may be opened, but the two settings below stop scripts in file pages from
        // reading other files or other origins on API 16 and up.
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            // Hides the on-screen zoom buttons while built-in pinch zoom stays enabled below.
            webSettings.setDisplayZoomControls(false);
        }

        webSettings.setBuiltInZoomControls(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
    }

    private void showProgressBar(boolean isShow) {

        if (isShow) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startProgress();
        } else {
            progressBar.setVisibility(View.GONE);
            progressBar.stopProgress();
        }
    }

    public void setRefreshLayoutVisible(boolean visible) {

        if (visible) {
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.GONE);
        }
    }



    private class FeedBackWebViewClient extends WebViewClient {


        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {

            super.onPageStarted(webView, url, favicon);

            // Callbacks do nothing if the activity's WebView field is null.
            if (FeedBackWebActivity.this.webView == null) {
                return;
            }

            // The WebView stays hidden while a page loads; onPageFinished decides whether to show
            // it again.
            FeedBackWebActivity.this.webView.setVisibility(View.GONE);

            showProgressBar(true);
            setRefreshLayoutVisible(false);
        }

        @Override
        public void onPageFinished(WebView webview, String url) {
            if (FeedBackWebActivity.this.webView == null) {
                return;
            }

            // true: 加载错误
            // false 加载完成,不管是成功，还是 404 这种错误页面
            // 2种情况都不现实刷新按钮.
            if (loadError) {
                FeedBackWebActivity.this.webView.setVisibility(View.GONE);
            } else {
                FeedBackWebActivity.this.webView.setVisibility(View.VISIBLE);
            }

            loadError = false;
            // 隐藏 Loading
            showProgressBar(false);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.i("gamesdk_webview", "onReceivedError error: " + error.getErrorCode() + " des: " + error.getDescription());
            }

            loadError = true;
            //1.先隐藏进度条
            showProgressBar(false);
            //2.显示刷新按钮
            setRefreshLayoutVisible(true);

            // With a connection the failure is shown as a data error, and without one as a network
            // error; both use the same icon.
            if (NetworkUtils.isActiveNetworkConnected(GameSdkGlobals.getAppContext())) {
                refreshNotifyView.setRefreshText(R.string.cmgame_sdk_data_fail_text);
                refreshNotifyView.setRefreshImage(R.drawable.cmgame_sdk_net_error_icon);
            } else {
                refreshNotifyView.setRefreshText(R.string.cmgame_sdk_net_error_text);
                refreshNotifyView.setRefreshImage(R.drawable.cmgame_sdk_net_error_icon);
            }

        }
    }


    /**
     * Holds the WebView's pending file-chooser callback between startFileChooser and
     * onActivityResult.
     */
    public ValueCallback<Uri[]> filePathCallback;

    private class FeedBackChromeClient extends  WebChromeClient {
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> fileChooserCb, WebChromeClient.FileChooserParams param) {
            startFileChooser(fileChooserCb);
            // Returning true tells the WebView that this client handles the chooser and will
            // answer the callback.
            return true;
        }
    }

    private void startFileChooser(ValueCallback<Uri[]> fileChooserCb) {
        filePathCallback = fileChooserCb;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Limits the picker to openable image content, wrapped in a system chooser titled Image
        // Chooser.
        i.setType("image/*");

        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        // Request code 100 is the code onActivityResult matches to deliver the picked file.
        startActivityForResult(chooser, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Uri uri = null;

        // A cancel or missing data leaves uri null, which later becomes an empty array.
        if ((data != null) && (resultCode == Activity.RESULT_OK)) {
            uri = data.getData();
        }

        switch (requestCode) {
            case 100:
                if (null == filePathCallback) {
                    return;
                }
                if (uri != null) {
                    filePathCallback.onReceiveValue(new Uri[]{uri});
                } else {
                    // An empty array answers the callback when nothing was picked.
                    filePathCallback.onReceiveValue(new Uri[0]);
                }
                // Cleared after one answer, so a later result with code 100 returns early instead
                // of calling the used callback again.
                filePathCallback = null;
                break;
            default:
                break;
        }
    }

    public class GameJsInterface {
        @JavascriptInterface
        public void closeCurPage() {

            // Bridge calls run off the UI thread, so finishing is posted to it.
            FeedBackWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
