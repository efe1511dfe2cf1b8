/*
 * Reports WebView load outcomes through gamemoneysdk_load_web_view, each with the game name, URL
 * and X5 flag. The result codes are 1 for success, 2 for failure, 3 for a resource error, 4 for an
 * SSL error and 5 for an HTTP error. The three error paths pull their details inside try blocks
 * that swallow exceptions, so a WebView callback never throws from here. They then go through
 * reportError, which drops the report when no network is available.
 */
package com.cmcm.cmgame.activity;

import android.net.http.SslError;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.cmcm.cmgame.report.gamemoneysdk_load_web_view;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.do_.do_.do_.do_.utils.NetworkUtils;

public class WebReportHelper {
    public static void reportSuccess(String gameName, String url, boolean usingX5) {
        gamemoneysdk_load_web_view.doReport(1, gameName, url, usingX5);
    }

    static void reportFailure(String gameName, String url, boolean usingX5) {
        gamemoneysdk_load_web_view.doReport(2, gameName, url, usingX5);
    }

    public static void reportSslError(WebView web, SslError error, String gameName, boolean usingX5) {
        try {
            // The message is empty, and the code is the SSL error's primary error value.
            reportError(4, gameName, web.getUrl(), "", String.valueOf(error.getPrimaryError()), usingX5);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportResourceError(WebResourceRequest request, WebResourceError error, String gameName, boolean usingX5) {
        try {
            String errCode = "";
            // The error code and description need API 23. Below that they stay empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                errCode = String.valueOf(error.getErrorCode());
            String errDesc = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                errDesc = error.getDescription().toString();
            // The report is sent only on API 21 and up, where request.getUrl exists. Below 21
            // nothing is reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                reportError(3, gameName, request.getUrl().toString(), errDesc, errCode, usingX5);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportHttpError(WebResourceRequest request, WebResourceResponse errResponse, String gameName, boolean usingX5) {
        try {
            String url = "";
            // Unlike a resource error, this is still reported below API 21, with an empty URL and
            // status.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                url = request.getUrl().toString();
            String errStatus = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                errStatus = String.valueOf(errResponse.getStatusCode());
            reportError(5, gameName, url, "", errStatus, usingX5);
        } catch (Exception e) {
            // ignore
        }
    }

    private static void reportError(int result, String gameName, String url, String msg, String errCode, boolean usingX5) {
        if (!NetworkUtils.isNetworkAvailable(GameSdkGlobals.getAppContext()))
            return;
        gamemoneysdk_load_web_view.doReportError(result, gameName, url, msg, errCode, usingX5);
    }
}
