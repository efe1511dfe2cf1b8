/*
 * Picks a directory for app files and reads or writes whole text files by path. Failures show up
 * only as a null result, or not at all.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

    // 获取保存文件的路径
    public static File getAppFilesDir(Context context) {
        if (null == context) {
            return null;
        }
        // Falls back to internal storage when the external app directory is null or external
        // storage is not mounted.
        File appFileDir = context.getExternalFilesDir(null);
        if (null == appFileDir || !TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            appFileDir = context.getFilesDir();
        }
        return appFileDir;
    }

    // 将字符串写入文件中
    public static void writeFile(String filePath, String content) {
        FileWriter writer = null;
        try {
            // FileWriter truncates an existing file and uses the platform default charset. An
            // IOException is swallowed after the writer is closed, so callers cannot tell that the
            // write failed.
            writer = new FileWriter(filePath);
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            if (null != writer) {
                try {
                    writer.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    @Nullable
    public static String readFile(String filePath) {
        try {
            FileReader fileReader = new FileReader(filePath);
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(fileReader);
                // Lines are appended without their terminators, so multi-line content comes back
                // joined. An empty file gives an empty string.
                String line = bufferedReader.readLine();
                StringBuilder sb = new StringBuilder();
                while (line != null) {
                    sb.append(line);
                    line = bufferedReader.readLine();
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fileReader);
                IoUtils.closeQuietly(bufferedReader);
            }
        } catch (FileNotFoundException e) {
        }
        // Reached for a missing file or for any read error.
        return null;
    }
}
