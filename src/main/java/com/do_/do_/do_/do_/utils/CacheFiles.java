/*
 * Stores byte payloads as files under the app's files directory in infoc_sdk_s/<dirName> and
 * manages their lifecycle. writeCacheFile creates each file with a unique name that carries its
 * creation time and a retry counter. getCacheDir gives the same folder back for later scans, and
 * readFileBytes loads a file's bytes. renameWithNextIndex raises the counter after each attempt,
 * and isExpired reads the time and counter back from the name to decide whether the file should be
 * dropped.
 */
package com.do_.do_.do_.do_.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 存储文件工具
 */

public final class CacheFiles {

    /**
     * 写缓存文件
     *
     * @param context 上下文
     * @param dirName 缓存文件夹的名字
     * @param pre     文件名前缀
     * @param bytes   上报内容
     * @return true 文件写入成功
     */
    public static boolean writeCacheFile(Context context, String dirName, String pre, byte[] bytes) {
        // A null context or payload returns false before any directory or file is touched.
        if (context != null && bytes != null) {
            boolean written = true;
            File dir = new File(context.getFilesDir(), "infoc_sdk_s");
            if (!dir.exists()) {
                // The mkdir results are not checked; if a folder is still missing,
                // FileOutputStream throws an IOException, which the catch below turns into false.
                dir.mkdir();
            }

            File subDir = new File(dir, dirName);
            if (!subDir.exists()) {
                subDir.mkdir();
            }

            StringBuilder sb = new StringBuilder();
            sb.append(pre).append('_');
            sb.append(UUID.randomUUID().toString());
            // The name is pre_uuid_millis_0.ich; isExpired and renameWithNextIndex parse the
            // millis and the trailing counter from it, which starts at 0.
            sb.append('_').append(System.currentTimeMillis()).append("_0.ich");
            String fileName = sb.toString();

            boolean result;
            try {
                File subFile = new File(subDir, fileName);
                FileOutputStream fos = new FileOutputStream(subFile);
                FileChannel fc = fos.getChannel();
                // tryLock returns null when another process holds an overlapping lock; the file is
                // then left created but empty, and false is returned.
                FileLock fl = fc.tryLock();
                if (fl != null) {
                    fos.write(bytes);
                    fl.release();
                } else {
                    written = false;
                }

                fos.close();
                result = written;
            } catch (IOException e) {
                InfocLog.logException(e);
                return false;
            }

            return result;
        } else {
            return false;
        }
    }

    public static byte[] readFileBytes(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        // available() only sets the chunk size, capped at 1024 bytes; the loop reads until -1, so
        // a larger file is still read whole.
        int size = fis.available();
        size = size > 1024 ? 1024 : size;
        // An empty file gives null rather than an empty array.
        if (size <= 0) {
            fis.close();
            return null;
        } else {
            byte[] bytes = new byte[size];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            while ((len = fis.read(bytes)) != -1) {
                baos.write(bytes, 0, len);
            }

            fis.close();
            return baos.toByteArray();
        }
    }

    /**
     * Builds the same path that writeCacheFile uses for dirName, without creating it.
     */
    public static File getCacheDir(Context context, String eventType) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getFilesDir());
        sb.append(File.separator);
        sb.append("infoc_sdk_s");
        sb.append(File.separator);
        sb.append(eventType);
        return new File(sb.toString());
    }

    public static void renameWithNextIndex(File file) {
        try {
            String fileName = file.getName();
            int sn = 0;
            // A name without a trailing counter leaves sn at 0, so the rename gives it _1.
            Matcher m = Pattern.compile(".*_(\\d+).ich").matcher(fileName);
            if (m.matches()) {
                sn = Integer.parseInt(m.group(1));
            }

            // For example, a_uuid_1000_2.ich becomes a_uuid_1000_3.ich.
            String nextName = fileName.replaceAll("_(\\d+).ich", "_" + (sn + 1) + ".ich");
            // If renameTo fails, nothing is logged and the file keeps its old counter.
            if (file.renameTo(new File(file.getParent() + File.separator + nextName))) {
                InfocLog.logDebug("重命名：" + fileName + "  --> " + nextName);
            }
        } catch (Exception e) {
            InfocLog.logException(e);
        }

    }

    public static boolean isExpired(File file, int maxCacheDays, int maxRetry, int fileCount) {
        long timestamp = 0L;
        int sn = 0;
        // For example, 5000 files give 6, so a 30-day limit becomes 5 here.
        int divisor = (fileCount / 1000 + 1);

        try {
            String fileName = file.getName();
            // Group 1 is the creation millis and group 2 is the retry counter, as written by
            // writeCacheFile.
            Matcher m = Pattern.compile(".*_(\\d+)_(\\d+).ich").matcher(fileName);
            if (m.matches()) {
                timestamp = Long.parseLong(m.group(1));
                try {
                    sn = Integer.parseInt(m.group(2));
                    m.reset(String.valueOf(sn + 1));
                } catch (Exception e) {
                    InfocLog.logException(e);
                }
            }
        } catch (Exception e) {
            InfocLog.logException(e);
        }

        // Both limits shrink as the file count grows, with floors of 1 day and 3 retries; for
        // example, maxRetry 10 with 2500 files gives a divisor of 3, so the limit becomes 3.
        maxCacheDays = (maxCacheDays / divisor) < 1 ? 1 : (maxCacheDays / divisor);
        maxRetry = (maxRetry / divisor) < 3 ? 3 : (maxRetry / divisor);
        if (timestamp > 0L) {
            long interval = System.currentTimeMillis() - timestamp;
            //按整天数计算时间差（整数除法）
            long ageDays = (long) (interval / (24l * 60 * 60 * 1000) + 0.5);
            // A name that does not match leaves timestamp at 0, so that file is always expired.
            if (ageDays < maxCacheDays && sn < maxRetry) {
                // A file is kept only while it is both younger than the day limit and below the
                // retry limit.
                return false;
            }
        }

        return true;
    }

}
