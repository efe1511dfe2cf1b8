/*
 * Reads a file from the app's assets into one String, returning null when there is no context or
 * when opening or reading fails.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
    public static String readAssetAsString(Context context, String filename) {
        if (context == null) {
            return null;
        }
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        try {
            // A missing asset makes open throw IOException, which the catch below turns into null.
            inputStream = context.getAssets().open(filename);

            if (null == inputStream) {
                return null;
            }

            //获取流的数据
            inputStreamReader = new InputStreamReader(inputStream);

            //获取文件的文本信息
            bufferedReader = new BufferedReader(inputStreamReader);

            String line = null;
            StringBuilder stringBuilder = new StringBuilder();
            //将数据存入缓存
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Each close ignores null and exceptions, so a failure closing one stream still lets
            // the others close; this runs on success and on failure alike.
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(inputStreamReader);
            IoUtils.closeQuietly(bufferedReader);
        }
    }
}
