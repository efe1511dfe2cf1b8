/*
 * Clears web data left by pages: cookies and storage through X5Helper and the system WebView
 * classes, then files ending in ".localstorage" or ".localstorage-journal" anywhere under the
 * app's data directory. clearWebViewCache submits this work to ThreadPoolUtils as a named task.
 * run catches every exception, so a failure only prints a stack trace.
 */
package com.cmcm.cmgame.utils;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;

import java.io.File;

/**
 * 清除缓存工具类。
 */
public class WebViewCacheUtils {
    /**
     * 在后台线程清除 cookie、WebStorage 数据以及应用目录下的 localstorage 文件。
     */
    public static void clearWebViewCache() {
        //清除网页访问留下的缓存
        ThreadPoolUtils.execute(new ThreadPoolUtils.NamedRunnable() {
            @Override
            public String getTaskName() {
                return "cleanWebViewCache";
            }

            @Override
            public void run() {
                try {
                    // This runs before the file scan. An exception escaping it, including one from
                    // X5Helper, lands in the catch below and skips the scan.
                    clearCookiesAndStorage();

                    // Needs GameSdkGlobals' app context to be set; deleteLocalStorageFiles walks
                    // the tree under this path.
                    String path = "/data/data/" + GameSdkGlobals.getAppContext().getPackageName();
                    deleteLocalStorageFiles(new File(path));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void clearCookiesAndStorage() {
        X5Helper.cleanCookieAndLocalStorage();
        //清除网页访问留下的缓存
        //由于内核缓存是全局的因此这个方法不仅仅针对webview而是针对整个应用程序.
        try {
            // From Lollipop on, the cookie removals take null callbacks and flush writes the
            // cookie store out. Older releases need CookieSyncManager.createInstance before its
            // getInstance can be used, and sync does the write.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // cookie
                CookieManager.getInstance().removeSessionCookies(null);
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.createInstance(GameSdkGlobals.getAppContext());
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
            // WebSQL & localstorage
            WebStorage.getInstance().deleteAllData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void deleteLocalStorageFiles(File directory) {
        // A missing path or a plain file ends the walk at once with a debug log.
        if (directory == null || !directory.exists() || !directory.isDirectory()) {
            LogUtils.logDebug("gamesdk_clean", "deleteFileByDirectory directory is null");
            return;
        }
        try {
            // Recurses into each subdirectory, and delete results are not checked. An exception at
            // one level stops the rest of that directory's entries but not its parent's.
            for (File childFile : directory.listFiles()) {
                if (childFile.isFile()) {
                    if (childFile.getName().endsWith(".localstorage") ||
                            childFile.getName().endsWith(".localstorage-journal")) {
                        LogUtils.logDebug("gamesdk_clean", "localstorage name: " + childFile.getParent() + " name2: " + childFile.getName());
                        childFile.delete();
                    }
                } else if (childFile.isDirectory()) {
                    deleteLocalStorageFiles(childFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
