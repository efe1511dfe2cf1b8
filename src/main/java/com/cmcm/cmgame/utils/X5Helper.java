/*
 * Reaches the optional X5 web engine only through reflection, so this class compiles and runs
 * without the X5 adapter classes. A missing class or a failed call is caught, logged or printed,
 * and turned into null or false. mX5InitSuccess is never set here; it gates cookie cleanup and is
 * what isX5InitSuccess returns.
 */
package com.cmcm.cmgame.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class X5Helper {
    // x5内核初始化标记
    public static boolean mX5InitSuccess = false;
    // x5内核版本
    public static int sTbsCoreVersion = 0;
    // 宿主（应用包名）
    public static String sPackageName = "";

    public static void initX5(Application application) {
        //qq浏览器x5内核
        //使用x5的条件：x5开关打开，或低于android 6.0版本
        boolean x5ConfigSwitch = PlayLimitUtils.getConfigValue("", "all_use_x5", false, boolean.class);
        // Goes on only when the all_use_x5 switch is on or the device runs API 22 or lower. With
        // the switch off, API 23 returns here and API 22 goes on.
        if (!x5ConfigSwitch && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        try {
            LogUtils.logDebug("gamesdk_X5", "initqqx5");
            Class<?> cls = Class.forName("com.cmgame.x5fit.X5CmGameSdk");
            Method method = cls.getMethod("initX5Sdk", Application.class);
            method.invoke(null, application);
        } catch (Exception e) {
            LogUtils.logDebug("gamesdk_X5", e.getMessage());
        }
    }

    public static boolean isX5InitSuccess() {
        return mX5InitSuccess;
    }

    public static View getX5WebView(Context context) {
        try {
            Class<?> webViewCls = Class.forName("com.tencent.smtt.sdk.WebView");
            Constructor constructor = webViewCls.getConstructor(Context.class);
            return (View) constructor.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static IWebView getIWebView(View webView) {
        if (webView == null) {
            return null;
        }
        try {
            // The class is loaded through the web view's own class loader without running static
            // initializers. Its constructor must take exactly the web view's runtime class.
            Class clazz = Class.forName("com.cmgame.x5fit.X5WebViewModule",
                    false,
                    webView.getClass().getClassLoader());
            Constructor<?> c = clazz.getConstructor(webView.getClass());
            return (IWebView) c.newInstance(webView);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean cleanCookieAndLocalStorage() {
        // Returns false without any reflection unless mX5InitSuccess has been set elsewhere.
        if (!mX5InitSuccess) {
            return false;
        }
        try {
            //调用x5的方法，清除cookie和LocalStorage
            Class<?> cls = Class.forName("com.cmgame.x5fit.X5CmGameSdk");
            Method cleanMethod = cls.getMethod("cleanWebViewCookieAnd");
            return (Boolean) cleanMethod.invoke(null);
        } catch (Exception e) {
            LogUtils.logDebug("gamesdk_X5", e.getMessage());
        }
        return false;
    }
}
