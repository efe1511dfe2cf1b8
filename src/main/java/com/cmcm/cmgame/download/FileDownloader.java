/*
 * Downloads a URL into a file using one shared OkHttp client and reports progress, success or
 * failure to a listener. getInstance creates the single FileDownloader on first use, with a client
 * that has 10-second connect and 20-second read timeouts. download enqueues the request, so the
 * listener runs on OkHttp's callback thread and not the caller's. onResponse checks for status
 * 200, makes sure the directory exists, then streams the body into the file in 4 KB chunks and
 * reports a percentage as it goes.
 */
package com.cmcm.cmgame.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    private static FileDownloader instance;
    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    private final OkHttpClient client;
    private FileDownloader() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        client.retryOnConnectionFailure();
    }

    /**
     * Callbacks arrive on OkHttp's background thread; onProgress gives whole percentages computed
     * from bytes written.
     */
    public interface DownloadListener {
        void onProgress(int progress);
        void onSuccess(File file);
        void onFailure(Exception e);
    }

    /**
     * 下载文件
     * @param url 下载地址
     * @param dirPath 下载的文件目录
     * @param fileName 文件名
     * @param listener 下载监听
     */
    public void download(String url, String dirPath , String fileName, DownloadListener listener) {
        // OkHttp rejects a malformed URL here with an exception thrown straight to the caller,
        // before any listener call.
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only exactly 200 counts as success; any other status, including other 2xx codes,
                // goes to onFailure with the status message.
                if (response.code() != 200) {
                    Log.e("gamesdk_DownloadUtil", "onResponse: code= " + response.code());
                    if (listener != null) {
                        listener.onFailure(new Exception(response.message()));
                    }
                    return;
                }
                if (null == response.body()) {
                    Log.e("gamesdk_DownloadUtil", "response.body is null");
                    return;
                }
                InputStream inputStream = null;
                byte[] buf = new byte[4096];
                FileOutputStream fos = null;
                try {
                    //储存下载文件的目录
                    String savePath = ensureDirectory(dirPath);
                    inputStream = response.body().byteStream();
                    // contentLength is -1 when the size is unknown; no progress is reported then.
                    long total = response.body().contentLength();
                    File file = new File(savePath, fileName);
                    // The stream opens without append, so an existing file of the same name is
                    // overwritten.
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    int len;
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0 , len);
                        sum += len;
                        // With total 10000, the first 4096-byte chunk gives 40.96, which is
                        // truncated to 40; the last chunk gives 100.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        if (listener != null && total > 0) {
                            listener.onProgress(progress);
                        }
                    }
                    fos.flush();
                    // 下载完成
                    if (listener != null) {
                        // onSuccess runs after the flush but before the streams are closed in the
                        // finally block.
                        listener.onSuccess(file);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                } finally {
                    // Errors while closing are ignored, because success or failure has already
                    // been reported.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * 确保存储文件的文件目录存在
     */
    @SneakyThrows
    private String ensureDirectory(String dirPath) {
        // @SneakyThrows lets the checked IOException from createNewFile escape without a throws
        // clause; download's catch then passes it to onFailure.
        File file = new File(dirPath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                file.createNewFile();
            }
        }
        // The absolute path is used as the parent directory of the target file.
        return file.getAbsolutePath();
    }
}
