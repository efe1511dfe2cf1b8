/*
 * Serves a game page's resources from a locally unpacked zip instead of the network. loadUrl takes
 * the game id, version and zip location from the page URL. If no unpacked copy of that version
 * exists, it downloads the zip, unzips it into the data directory's first folder, then loads the
 * page on the main thread; otherwise it loads the page at once. While mFirstReady is set,
 * getInterceptResponse answers WebView requests from those files, either through the fixed
 * urlToFileName table or by swapping the base URL for the local folder. Call loadUrl before
 * intercepting, because it sets the parsed fields.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.cmcm.cmgame.download.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstPacketUtil {

    /**
     * Each constructor call overwrites this with the fpack config value, which defaults to true.
     */
    public static boolean sFirstOpen = true;

    public FirstPacketUtil(Context context) {
        mDataDir = context.getApplicationInfo().dataDir;
        mFirstDir = mDataDir + "/first";
        hasUpdate = false;
        sFirstOpen = PlayLimitUtils.getConfigValue("", "fpack", true, boolean.class);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void loadUrl(String url, IWebView webView) {
        Log.d("gamesdk_first_packet", "url: " + this.url);
        this.url = url;
        this.webView = webView;
        mFailCount = 0;
        // hasUpdate turns true on the first loadUrl and stays true. mFailCount starts again at
        // zero for each page.
        mFirstReady = parseZipUrl(url);
        hasUpdate = true;
        // On the download path the page is loaded from the download callback, after success or
        // failure, rather than here.
        if (mFirstReady && !hasLocalZip()) {
            //本地没有对应版本的资源包时先下载，下载结束后再加载url
            downloadFirstZip(url);
        } else {
            webView.loadUrl(url);
        }
    }

    public boolean haveUpdate() {
        return hasUpdate;
    }

    private boolean hasLocalZip() {
        boolean hasZip = false;
        // Keeps only the entry named after the current version under first/<gameId> and deletes
        // every other entry there, so this check also removes older unpacked versions.
        String path = mFirstDir + "/" + mGameId;
        List<File> files = DirectoryUtil.listFiles(path);
        if (null != files) {
            for (File file : files) {
                if (file.getName().equals(mVersion)) {
                    hasZip = true;
                    Log.d("gamesdk_first_packet", " haveFirstZip: " + mZipFileName + " exist");
                } else {
                    DirectoryUtil.deleteFile(file);
                }
            }
        }
        Log.d("gamesdk_first_packet", " not haveFirstZip: " + mZipFileName);
        return hasZip;
    }

    /**
     * 用url解析 mBaseUrl, mGameId, mVersion, mZipFileName, mZipFileUrl
     * url按"/"分段（从0开始计数）：
     * mBaseUrl ~ 第0段 + "//" + 第2段 + "/" + 第3段
     * mGameId ~ 第4段
     * mVersion ~ 第5段
     * mZipFileName ~ "resource_" + mGameId + "_" + mVersion + ".zip"
     * mZipFileUrl ~ url最后一个"/"及之前的部分 + mZipFileName
     * <p/>
     * 返回是否解析出mGameId, mVersion
     */
    private boolean parseZipUrl(String url) {
        //用url解析 GameId, Version, ZipFileName, FirstZipFileUrl
        if (null == url) {
            return false;
        }
        // Example: a URL that splits into the parts a:, empty, h, p, g1, v2 and i.html gives game
        // id g1, version v2 and zip name resource_g1_v2.zip, fetched from the page's own folder.
        // With fewer than six parts, false is returned and the fields keep their earlier values.
        String[] split = url.split("/");
        if (split.length > 5) {
            try {

                mBaseUrl = split[0] + "//" + split[2] + "/" + split[3];

                mGameId = split[4];
                mVersion = split[5];
                mZipFileName = "resource_" + mGameId + "_" + mVersion + ".zip";

                int index = url.lastIndexOf("/");
                mZipFileUrl = url.substring(0, index + 1) + mZipFileName;
                Log.d("gamesdk_first_packet", "mFirstZipFileUrl = " + mZipFileUrl);

                Log.d("gamesdk_first_packet", "mVersion:" + mVersion);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public void downloadFirstZip(String url) {
        if (!mFirstReady) {
            mFirstReady = parseZipUrl(url);
        }
        // Returns without downloading until some parse has succeeded, since mZipFileName starts
        // empty and mZipFileUrl starts null.
        if (mZipFileUrl == null || mZipFileName.equals("")) {
            return;
        }

        final long time = System.currentTimeMillis();
        FileDownloader.getInstance().download(mZipFileUrl, mDataDir, mZipFileName, new FileDownloader.DownloadListener() {

            @Override
            public void onSuccess(File file) {
                DirectoryUtil.clearDirectory(mFirstDir);
                // If unzipping throws, mFirstReady goes false and the finally block still loads
                // the page, which then comes from the network.
                try {
                    ZipUtils.unzip(file.getAbsolutePath(), mFirstDir);
                    mFirstReady = true;
                    DirectoryUtil.deleteFile(file);
                    Log.d("gamesdk_first_packet", "download and unzip onSuccess: time=" + (System.currentTimeMillis() - time));
                } catch (Exception e) {
                    mFirstReady = false;
                    Log.e("gamesdk_first_packet", e.getMessage());
                    return;
                } finally {
                    if (null != webView && null != mainHandler) {
                        // Posting to the main looper keeps the WebView call on the main thread,
                        // whatever thread the downloader reports on.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(FirstPacketUtil.this.url);
                            }
                        });
                    }
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("gamesdk_first_packet", "onDownloadFailed: " + mZipFileUrl + " not found");
                mFirstReady = false;
                if (null != webView && null != mainHandler) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(FirstPacketUtil.this.url);
                        }
                    });
                }
            }
        });

    }

    public FileInputStream getInterceptResponseStream(String url) {
        if (!mFirstReady) {
            return null;
        }
        try {

            //检查 urlToFileName
            if (null != urlToFileName && urlToFileName.containsKey(url)) {
                // Table lookups come first. A listed URL maps to a single file directly in the
                // first folder, and if that file is missing the method returns null without trying
                // the base-URL rule.
                try {
                    String path = mFirstDir + "/" + urlToFileName.get(url);
                    File file = new File(path);
                    if (file.exists()) {
                        Log.d("gamesdk_first_packet", file.getAbsolutePath() + " exit");
                        return new FileInputStream(file);
                    }
                    Log.e("gamesdk_first_packet", file.getAbsolutePath() + " not exit");
                    return null;
                } catch (Exception e) {
                    Log.e("gamesdk_first_packet", "shouldInterceptRequest: " + e.getMessage());
                }
            }

            //检查 mBaseUrl
            if (url.startsWith(mBaseUrl) && null != mFirstDir) {
                try {
                    //如果有query string，先去掉
                    String prefix = url;
                    if (url.contains("?")) {
                        prefix = url.substring(0, url.lastIndexOf("?"));
                    }
                    prefix = prefix.replace(mBaseUrl, mFirstDir);
                    File file = new File(prefix);
                    // The canonical-path check turns away paths that resolve outside the first
                    // folder, such as ones with .. segments, before any file is opened.
                    if (!isInsideFirstDir(file)) {
                        Log.e("gamesdk_first_packet", file.getAbsolutePath() + " not exist");
                        return null;
                    }
                    if (file.exists()) {
                        Log.d("gamesdk_first_packet", file.getAbsolutePath() + " exist");
                        return new FileInputStream(file);
                    }
                    // Each miss under the base URL is counted. The eleventh miss since the last
                    // loadUrl turns interception off until loadUrl or a successful download sets
                    // the flag again.
                    mFailCount++;
                    if (mFailCount > 10) {
                        mFirstReady = false;
                    }
                    Log.e("gamesdk_first_packet", file.getAbsolutePath() + " not exist");
                } catch (Exception e) {
                    Log.e("gamesdk_first_packet", "shouldInterceptRequest: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("gamesdk_first_packet", "getInterceptResponse: ", e);
        }
        return null;
    }

    private boolean isInsideFirstDir(File file) throws java.io.IOException {
        // Appending the separator stops a sibling such as first2 from passing as inside first. The
        // folder itself does not count as inside.
        String base = new File(mFirstDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    public WebResourceResponse getInterceptResponse(String url) {
        if (!mFirstReady) {
            return null;
        }
        try {
            // The MIME type follows the URL's ending and falls back to * for anything else,
            // including URLs with a query string after the extension. Every response declares
            // utf-8, images included.
            String mime = "*";
            String encoding = "utf-8";
            if (url.endsWith(".html")) {
                mime = "text/html";
            } else if (url.endsWith(".js")) {
                mime = "application/javascript";
            } else if (url.endsWith(".css")) {
                mime = "text/css";
            } else if (url.endsWith(".png")) {
                mime = "image/png";
            } else if (url.endsWith(".jpg")) {
                mime = "image/jpeg";
            }
            FileInputStream input = getInterceptResponseStream(url);
            if (null == input) {
                return null;
            }
            return new WebResourceResponse(mime, encoding, input);
        } catch (Exception e) {
            Log.e("gamesdk_first_packet", "getInterceptResponse: ", e);
            return null;
        }
    }

    public static void downloadCmplayJs(Context context) {
        String firstDir = context.getApplicationInfo().dataDir + "/first";
        // Fetches each table entry into the first folder under its mapped name with no listener,
        // so results are not reported. These are the files that the table lookup in
        // getInterceptResponseStream serves.
        for (Map.Entry entry : urlToFileName.entrySet()) {
            FileDownloader.getInstance().download((String) entry.getKey(), firstDir, (String) entry.getValue(), null);
        }
    }

    private String mBaseUrl;
    private String mGameId;
    private String mVersion;
    private String mZipFileName = "";
    private String mFirstDir;
    private String mDataDir;
    private String mZipFileUrl;
    private int mFailCount = 0;
    /**
     * Boxed flag that gates all interception. It holds null until loadUrl or downloadFirstZip sets
     * it.
     */
    private Boolean mFirstReady;
    private String url;
    private IWebView webView;
    private Handler mainHandler;

    private Boolean hasUpdate;

    static HashMap<String, String> urlToFileName = new HashMap<String, String>() {{
        put("https://cdn.gamesdk.example/cmplaysdk/loader.js", "loader.js");
        put("https://cdn.gamesdk.example/cmplaysdk2/loader.js", "loader2.js");
        put("https://cdn.gamesdk.example/cmplaysdk/cm/cmplay.2e834.js", "cmplay.2e834.js");
        put("https://cdn.gamesdk.example/cmplaysdk2/cm/cmplay.2e834.js", "cmplay.2e834_2.js");
    }};
}
