/*
 * Sends report data to the configured server and drains directories of cached report files, with
 * all work on one shared thread pool. sendBytes writes raw bytes over a socket to port 6508 and
 * reads a reply prefixed by its length. postData makes a blocking HTTP POST. uploadDirectory walks
 * a cache directory: it sends encrypted files one at a time through sendBytes, and gzips plain
 * files into batches for "/bulk/v2/". Each send counts as a success only when ResponseParser reads
 * result=1. uploadDirectory deletes the files that went through and passes failed ones to
 * CacheFiles.renameWithNextIndex.
 */
package com.do_.do_.do_.do_.upload;

import android.text.TextUtils;

import com.do_.do_.do_.tracker.Tracker;
import com.do_.do_.do_.do_.callback.BatchCallback;
import com.do_.do_.do_.do_.callback.UploadCallback;
import com.do_.do_.do_.do_.utils.CacheFiles;
import com.do_.do_.do_.do_.utils.InfocLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

public class ReportUploader {
    private static ReportUploader instance;
    public ThreadPoolExecutor executor;
    /**
     * Package-visible so PostReportTask can build its URL from it.
     */
    String baseUrl;
    /**
     * Host used by the socket in sendBytes; it stays null when no server address is set.
     */
    private String host;

    private final Object lock = new Object();

    /**
     * The outer test skips locking once the instance exists. The inner test stops two threads that
     * both saw null from building two uploaders.
     */
    public static ReportUploader getInstance() {
        if (instance == null) {
            synchronized (ReportUploader.class) {
                if (instance == null) {
                    instance = new ReportUploader();
                }
            }
        }

        return instance;
    }

    private ReportUploader() {
        this.baseUrl = Tracker.getServerUrl();
        // Threads beyond the two core threads end after 60 idle seconds. The work queue has no
        // capacity limit. It is made even without a server address, so uploads fail and go to the
        // cache instead of throwing.
        executor = new ThreadPoolExecutor(2, 6, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());
        // If we don't have a baseUrl config to work with leave the constructor right here
        if (TextUtils.isEmpty(baseUrl)) {
            InfocLog.logError("请设置服务器地址");
            return;
        }
        host = Tracker.getServerUrl().split("://")[1];
    }

    public final void sendBytes(final byte[] data, final UploadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                // 访问服务器
                boolean success = false;
                Socket socket = null;
                OutputStream outputStream = null;
                InputStream inputStream = null;
                try {
                    socket = new Socket(host, 6508);

                    // Each blocking read gives up after 60 seconds with an exception, which the
                    // catch below turns into a failure.
                    socket.setSoTimeout(60000);
                    outputStream = socket.getOutputStream();
                    outputStream.write(data);
                    outputStream.flush();

                    inputStream = socket.getInputStream();
                    // The reply starts with a single length byte
                    byte[] lengthBytes = new byte[1];
                    inputStream.read(lengthBytes);

                    // The mask maps the signed byte to 0..255, so a reply byte of 0xC8 means 200
                    // bytes, not -56. If the stream ended before any byte arrived, the array still
                    // holds 0, and the empty reply parses to null, which counts as failure.
                    int length = lengthBytes[0] & 0xFF;
                    byte[] result = new byte[length];

                    // readFully waits for all length bytes and throws EOFException if the stream
                    // ends early.
                    new DataInputStream(inputStream).readFully(result);
                    String resultString = new String(result, Charset.forName("UTF-8"));
                    InfocLog.logDebug("result： " + resultString);
                    ResponseParser response = ResponseParser.parse(resultString);

                    // Success needs a parsed reply with result 1. A null parse, or a short reply
                    // that leaves result at 0, is a failure.
                    if (response != null && response.result == 1) {
                        success = true;
                    }
                }
                catch (Exception e) {
                    InfocLog.logException(e);
                }
                finally {
                    // Errors while closing are only logged and do not change the outcome decided
                    // above.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception e) {
                        InfocLog.logException(e);
                    }
                }

                // The callback runs on the pool thread after the socket is closed, and onFailure
                // receives the original bytes back.
                if (callback != null) {
                    if (success) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(data);
                    }
                }
            }
        });
    }

    /**
     * Blocks the calling thread for up to 60 seconds to connect and 60 seconds per read. It
     * returns true only for a reply that ResponseParser reads with result 1, and reports the same
     * outcome to the callback if one is given. Null data returns false without calling the
     * callback.
     */
    static boolean postData(String url, byte[] data, UploadCallback callback) {
        if (data == null) {
            return false;
        }

        boolean success = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.connect();
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.flush();
            out.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder result = new StringBuilder();
            String line = null;
            int lineCount = 0;
            // Keeps at most the first five lines and rejoins each with "\r\n" so ResponseParser
            // can split them again. After the fifth line lineCount is 5 > 4, so the loop stops.
            while((line = reader.readLine()) != null) {
                result.append(line);
                result.append("\r\n");
                ++lineCount;
                if (lineCount > 4) {
                    break;
                }
            }

            reader.close();
            conn.disconnect();
            String mes = result.toString();
            ResponseParser response = ResponseParser.parse(mes);
            if (response != null && response.result == 1) {
                success = true;
                InfocLog.logDebug("result： " + mes);
            } else {
                InfocLog.logErrorWithPid("result： " + mes);
            }
        } catch (Exception e) {
            // Every failure ends here with success still false, including an HTTP error status,
            // where getInputStream throws.
            InfocLog.logException(e);
        }

        if (callback != null) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailure(data);
            }
        }

        return success;
    }

    /**
     * Holds lock for the whole pass, so only one directory pass per uploader runs at a time. Every
     * exit path calls onComplete once.
     */
    public final void uploadDirectory(final File directory, final BatchCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (lock) {
                    // Each round lists the directory again, so files deleted or renamed in the
                    // previous round appear in their new state.
                    while (true) {
                        InfocLog.logDebug("batch report");
                        File[] files = directory.listFiles();
                        int filesCount = 0;
                        int bytesCount = 0;
                        // listFiles gives null when the path is not a directory or cannot be read.
                        if (files == null) {
                            InfocLog.logDebug("data empty");
                            if (callback != null) {
                                callback.onComplete();
                            }

                            return;
                        }

                        int fileTotal = files.length;

                        if (fileTotal == 0) {
                            InfocLog.logDebug("data empty");
                            if (callback != null) {
                                callback.onComplete();
                            }

                            return;
                        }

                        // Encrypted files are sent one by one, plain files are batched and gzipped
                        int encrypted = directory.getAbsolutePath().contains("encrypt") ? 1 : 0;
                        // Both limits come from Tracker and are handed to CacheFiles.isExpired.
                        int maxCacheDays = Tracker.getMaxCacheDays();
                        int maxRetry = Tracker.getMaxRetry();
                        // remainder tracks the space left in the 65536-byte buffer that collects
                        // one batch of plain files.
                        int remainder = 65536;
                        ArrayList delList = new ArrayList();
                        ByteBuffer buffer = ByteBuffer.allocate(65536);

                        for (final File ich : files) {
                            // filesCount includes skipped files and the file that ends the round,
                            // and it decides after the round whether another round runs.
                            ++filesCount;
                            if (remainder <= 0) {
                                InfocLog.logDebug("数据已经达到32K，不再追加");
                                break;
                            }

                            if (!ich.isFile()) {
                                InfocLog.logDebug("!ich.isFile()");
                                continue;
                            }

                            // When isExpired returns true, the file is deleted without being
                            // sent.
                            if (CacheFiles.isExpired(ich, maxCacheDays, maxRetry, fileTotal)) {
                                boolean success = ich.delete();
                                InfocLog.logDebug(" 文件已过期: " + ich.getName() + "   ,delete :" + success);
                                continue;
                            }

                            byte[] fileBytes = null;
                            try {
                                fileBytes = CacheFiles.readFileBytes(ich);
                            } catch (IOException e) {
                                InfocLog.logException(e);
                            }

                            if (fileBytes == null || fileBytes.length == 0) {
                                InfocLog.logDebug(ich.getName() + "文件数据为空");
                                continue;
                            }

                            // sendBytes only queues the upload and returns at once. The file is
                            // deleted or renamed later from the callback on another pool thread,
                            // and each queued send is followed by a one-second pause before the
                            // next file.
                            if (encrypted != 0) {
                                sendBytes(fileBytes, new UploadCallback() {
                                    @Override
                                    public final void onSuccess() {
                                        boolean deleted = ich.delete();
                                        InfocLog.logDebug("上报缓存加密数据：" + ich.getName() + "成功，删除：" + deleted);
                                    }

                                    @Override
                                    public final void onFailure(byte[] data) {
                                        CacheFiles.renameWithNextIndex(ich);
                                        InfocLog.logDebug("上报缓存加密数据：" + ich.getName() + "失败");
                                    }
                                });
                                pause(1000L);
                                continue;
                            }

                            // Example: with 60000 bytes already collected, a 6000-byte file does
                            // not fit (6000 > 5536) and the round ends. That file already counts
                            // in filesCount, so if it is the last one listed, no further round
                            // runs and it waits for a later call.
                            if (fileBytes.length > remainder) {
                                InfocLog.logDebug("数据已经达到32K，不再追加");
                                break;
                            }

                            remainder -= fileBytes.length;
                            buffer.put(fileBytes);
                            bytesCount += fileBytes.length;
                            delList.add(ich);
                        }

                        // rewind moves the position back to 0 so get(msg) reads the collected
                        // bytes from the start; bytesCount equals the number of bytes put.
                        buffer.rewind();

                        // Encrypted mode ends after a single round and calls onComplete after two
                        // seconds, whether or not the queued sends have finished.
                        if (encrypted != 0) {
                            pause(2000L);
                            if (callback != null) {
                                callback.onComplete();
                            }
                            return;
                        }

                        if (bytesCount == 0) {
                            InfocLog.logDebug("批量上报数据为空，无需上报");
                            if (callback != null) {
                                callback.onComplete();
                            }
                            return;
                        }

                        byte[] msg = new byte[bytesCount];
                        buffer.get(msg);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        boolean posted = false;

                        try {
                            GZIPOutputStream gzip = new GZIPOutputStream(out);
                            gzip.write(msg);
                            gzip.close();
                            byte[] bytes = out.toByteArray();
                            if (bytes == null) {
                                InfocLog.logDebug("获取数据为null");
                            } else {
                                InfocLog.logDebug("批量上报数据条数：" + delList.size() + "  原始数据大小：" + bytesCount + "  压缩后数据大小：" + bytes.length);
                                // The batch is posted with no callback, so the boolean result
                                // alone decides what happens to the files.
                                posted = postData(baseUrl + "/bulk/v2/", bytes, null);
                            }

                            // On success every batched file is deleted. On failure each one goes
                            // to renameWithNextIndex, and the round carries on either way.
                            if (posted) {
                                InfocLog.logDebug("批量上报成功");
                                Iterator iterator = delList.iterator();

                                while(iterator.hasNext()) {
                                    File del = (File)iterator.next();
                                    if (!del.delete()) {
                                        InfocLog.logDebug("删除数据失败" + del.getName());
                                    }
                                }
                            } else {
                                InfocLog.logDebug("批量上报失败");
                                Iterator iterator = delList.iterator();

                                while(iterator.hasNext()) {
                                    File failed = (File)iterator.next();
                                    CacheFiles.renameWithNextIndex(failed);
                                }
                            }
                            out.close();
                        } catch (IOException e) {
                            // If compression throws, the batched files are neither deleted nor
                            // renamed.
                            InfocLog.logException(e);
                        }

                        pause(1000L);

                        // Files left over from this pass are handled in another round
                        if (fileTotal - filesCount > 0) {
                            InfocLog.logDebug("Recursive");
                            continue;
                        }

                        if (callback != null) {
                            callback.onComplete();
                        }
                        return;
                    }
                }
            }
        });
    }

    /**
     * Sleeps the pool thread, which in uploadDirectory still holds lock. An interrupt is only
     * logged, and the thread's interrupt status is cleared by the exception.
     */
    private static void pause(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            InfocLog.logException(e);
        }
    }
}
