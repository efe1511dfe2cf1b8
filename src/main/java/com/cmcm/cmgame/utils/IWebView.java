/*
 * Engine-neutral view of the game web view: loading, reload, visibility, lifecycle pause and
 * resume, teardown, passing a string to page scripts, and whether the X5 engine backs it.
 */
package com.cmcm.cmgame.utils;

import android.support.annotation.NonNull;
import android.view.View;

import com.cmcm.cmgame.activity.H5GameActivity;

public interface IWebView {

    void initView(H5GameActivity activity);

    void reload();

    void setVisibility(int v);

    View getWebView();

    void loadUrl(String url);

    void lowOnResume();

    void lowOnPause();

    void resumeWebview();

    void pauseWebView();

    void destroyWebView();

    /**
     * 传递参数给js
     */
    void androidCallJs(@NonNull String param);

    //当前是否x5内核
    boolean isX5();
}
