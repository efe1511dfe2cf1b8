/*
 * Wraps an Android WebView as the IWebView that H5GameActivity uses to show an H5 game. initView
 * must run first: it creates the FirstPacketUtil that loadUrl and the request interceptor consult,
 * installs GameWebViewClient, adds the "RewardVideo" and "GameJs" script bridges and applies the
 * WebSettings. GameWebViewClient is an inner class, so it reads the wrapper's fields and drives
 * the activity through each load: it hides the view when a page starts, reports load time and
 * tries to enter the game when it finishes, and reports SSL, resource and HTTP errors.
 * destroyWebView nulls webView, after which the null-checking methods do nothing.
 */
package com.cmcm.cmgame.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.do_.do_.do_.do_.utils.NetworkUtils;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.activity.GameJs;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.activity.LoadCostReporter;
import com.cmcm.cmgame.activity.RewardVideoJs;
import com.cmcm.cmgame.activity.WebReportHelper;

import java.lang.reflect.Method;

/**
 * 封装 webview 的基础操作
 */
public class WebViewWrapper implements IWebView {

    /**
     * Holds per-load state for one activity: the reporter that times page loads, and the game id
     * of the last finished page.
     */
    class GameWebViewClient extends WebViewClient {

        private LoadCostReporter loadCostReporter;
        private H5GameActivity activity;
        /**
         * Updated only in onPageFinished, so a start or finish for the same game id as the last
         * finished page is not reported again.
         */
        private String lastGameId;

        GameWebViewClient(H5GameActivity activity) {
            this.activity = activity;
            loadCostReporter = new LoadCostReporter();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            // Passes straight to the default, which returns null so that the WebView fetches the
            // url itself.
            return super.shouldInterceptRequest(webView, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (request == null || request.getUrl() == null) {
                return super.shouldInterceptRequest(view, request);
            }
            // While FirstPacketUtil.sFirstOpen is set, a response that firstPacketUtil supplies is
            // served in place of the network. A null from it, or a request with no url, falls back
            // to the default fetch.
            if (FirstPacketUtil.sFirstOpen && firstPacketUtil != null) {
                WebResourceResponse response = firstPacketUtil.getInterceptResponse(request.getUrl().toString());
                if (response != null) {
                    return response;
                } else {
                    return super.shouldInterceptRequest(view, request);
                }
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            Log.d("gamesdk_WebViewClientN", "onPageStarted");
            super.onPageStarted(webView, url, bitmap);
            Log.i("gamesdk_WebViewClientN", "onPageStarted is be called url is " + url);
            // Clears the failure flag from an earlier load before this load can set it again.
            activity.setRequestFailed(false);
            // Calls the wrapper's own setVisibility, so the view stays hidden until other code
            // shows it.
            setVisibility(View.INVISIBLE);
            // loadCostReporter measures from this start time when onPageFinished reports.
            loadCostReporter.setStartTime(System.currentTimeMillis());
            // Success is reported only after the activity has set its state, and only when the
            // page belongs to a game other than the last finished one, so reloading the same game
            // reports nothing.
            if (activity.isHaveSetState()) {
                if (!TextUtils.equals(lastGameId, activity.getGameId())) {
                    WebReportHelper.reportSuccess(activity.getGameNameShow(), url, false);
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            Log.d("gamesdk_WebViewClientN", "onReceivedSslError");
            // 交由默认处理，取消加载证书有误的页面
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            // The error is reported after the default handler has already run.
            WebReportHelper.reportSslError(webView, sslError, activity.getGameNameShow(), false);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // Checks the wrapper's field, not the view argument, so a finish that arrives after
            // destroyWebView has nulled it does nothing to the activity.
            if (webView == null) {
                return;
            }
            // A null game version is reported as an empty string.
            String gameVersion = activity.getGameVersion() != null ? activity.getGameVersion() : "";
            // lastGameId still holds the previous game's id here, because it is updated at the end
            // of this method.
            if (!TextUtils.equals(lastGameId, activity.getGameId())) {
                loadCostReporter.report(activity.getGameNameShow(), gameVersion, "pagefinish", false);
            }
            activity.setPageFinished(true);
            // When the activity does not enter the game yet, it speeds up its loading animation
            // instead.
            if (!activity.tryToEnterGame()) {
                activity.speedupAnimation();
            }

            Log.i("gamesdk_WebViewClientN", "onPageFinished is be called url is " + url);

            lastGameId = activity.getGameId();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.d("gamesdk_WebViewClientN", "onReceivedError");
            // On Marshmallow and later the log adds the error code and description. On Lollipop
            // and Lollipop MR1 only the url is logged.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Log.i("gamesdk_WebViewClientN", "onReceivedError request url: " + request.getUrl().toString() +
                        " code: " + error.getErrorCode() + " desc: " + error.getDescription());
            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Log.i("gamesdk_WebViewClientN", "onReceivedError request url: " + request.getUrl().toString());
            }
            // The error area with the network-error text and icon appears only when there is no
            // active connection; with a connection the error is only reported.
            if (!NetworkUtils.isActiveNetworkConnected(GameSdkGlobals.getAppContext())) {
                activity.showErrorArea(true);
                activity.getRefreshNotifyView().setRefreshText(R.string.cmgame_sdk_net_error_text);
                activity.getRefreshNotifyView().setRefreshImage(R.drawable.cmgame_sdk_net_error_icon);
            }
            WebReportHelper.reportResourceError(request, error, activity.getGameNameShow(), false);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            WebReportHelper.reportHttpError(request, errorResponse, activity.getGameNameShow(), false);
        }
    }

    /**
     * Created in initView, so it is null before then.
     */
    private FirstPacketUtil firstPacketUtil;
    /**
     * Set to null by destroyWebView, which is why most methods check it first.
     */
    private WebView webView;

    public WebViewWrapper(@NonNull WebView webView) {
        this.webView = webView;
    }

    @Override
    public View getWebView() {
        return this.webView;
    }

    @Override
    public void initView(H5GameActivity activity) {
        if (webView == null) {
            return;
        }
        // Created before the client below, because GameWebViewClient reads it while intercepting
        // requests.
        firstPacketUtil = new FirstPacketUtil(activity);
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);
        webView.setWebViewClient(new GameWebViewClient(activity));
        // Each bridge object is exposed to page script under the given name, for pages loaded
        // after it is added.
        webView.addJavascriptInterface(new RewardVideoJs(activity).new RewardVideoJsInterface(), "RewardVideo");
        webView.addJavascriptInterface(new GameJs(activity).new GameJsInterface(), "GameJs");
        configureWebSettings(webView);
    }

    @Override
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (webView != null) {
            webView.setVisibility(visibility);
        }
    }

    @Override
    public void loadUrl(String url) {
        // When sFirstOpen is set, firstPacketUtil is read without a null check, so initView must
        // come first. With sFirstOpen set and no update pending, the url and this wrapper are
        // handed to FirstPacketUtil; otherwise the WebView loads the url directly.
        if (FirstPacketUtil.sFirstOpen && !firstPacketUtil.haveUpdate()) {
            firstPacketUtil.loadUrl(url, this);
        } else {
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void lowOnResume() {
        try {
            // Looks up the public onResume on the runtime class by reflection and calls it. Any
            // failure, including a null webView, is caught and printed. Unlike resumeWebview, it
            // leaves the timers alone.
            Method method = webView.getClass().getMethod("onResume");
            method.invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void lowOnPause() {
        try {
            // The pause counterpart of lowOnResume; it also leaves the timers alone.
            Method method = webView.getClass().getMethod("onPause");
            method.invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resumeWebview() {
        if (webView != null) {
            webView.onResume();
            // resumeTimers and pauseTimers act on every WebView in the process, not just this one.
            webView.resumeTimers();
        }
    }

    @Override
    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void destroyWebView() {
        if (webView != null) {
            try {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.stopLoading();
                webView.removeAllViews();
                // Reads the config flag destroyas10 through PlayLimitUtils, with a default of
                // false.
                boolean destroyOnAndroid10 = PlayLimitUtils.getConfigValue("", "destroyas10", false, boolean.class);
                // 回收webview的资源
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || destroyOnAndroid10) {
                    webView.destroy();
                }
                webView = null;
                Log.d("gamesdk_WebViewModule", "destroyWebView finish");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("gamesdk_WebViewModule", "destroyWebView exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void androidCallJs(@NonNull String jsMethod) {
        Log.d("gamesdk_WebViewModule", "androidCallJs jsMethod: " + jsMethod);
        try {
            if (webView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KitKat on, the string runs as script with no result callback; earlier
                    // releases pass the same string to loadUrl.
                    webView.evaluateJavascript(jsMethod, null);
                } else {
                    webView.loadUrl(jsMethod);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        //缩放操作
        webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放。 大视图模式
        webSettings.setLoadWithOverviewMode(true); //和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setSaveFormData(true); //保存表单数据
        webSettings.setSupportZoom(true); //是否可以缩放
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);  //应用缓存api
        webSettings.setDatabaseEnabled(true);  //启用 WebView 数据库
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);  //不允许 https 页面加载 http 内容
        }
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 是否启用 js 与原生交互...api
        try {

            webSettings.setJavaScriptEnabled(true);	//是否可运行 JavaScript（默认是关闭的）
            webSettings.setDomStorageEnabled(true);//开启 DOM storage functionality
            webSettings.setDatabaseEnabled(true);   //开启数据库形式存储
            // The database path is the parent of the app's files directory plus "/databases/", so
            // a files directory ending in "/files" gives a sibling "databases" folder. If
            // getParentFile returns null, the catch skips only the path, because JavaScript and
            // DOM storage are already on.
            String databasePath = webView.getContext().getFilesDir().getParentFile().getPath();
            webSettings.setDatabasePath(databasePath + "/databases/");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        webSettings.setAllowFileAccess(true);                           //设置可以访问文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);              //不允许 file url 中的 JavaScript 访问其他文件
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);         //不允许通过 file url 加载的 JavaScript 读取全部资源(包括文件,http,https)
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);                      //不显示webView缩放按钮
        }
        webSettings.setBuiltInZoomControls(true);                       //启用内置缩放
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);  //提高渲染优先级
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);              //缓存模式 LOAD_DEFAULT:根据Http协议的缓存机制决定是否从网络上取数据
        //禁止安全浏览
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
    }

    @Override
    public boolean isX5() {
        // Always false for this wrapper.
        return false;
    }
}
