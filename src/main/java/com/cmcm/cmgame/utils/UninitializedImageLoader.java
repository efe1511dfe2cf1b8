/*
 * Image loader that loads nothing. Every call only logs an error telling the host to initialize
 * the SDK again, and the ImageView is left unchanged.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.cmcm.cmgame.IImageLoader;

public class UninitializedImageLoader implements IImageLoader {

    @Override
    public void loadImage(Context context, String url, ImageView imageView, int placeHolder) {
        Log.e("cmgame", "请重新初始化CmGameSdk.INSTANCE.initCmGameSdk，应用未初始化或发生了内存清理");
    }
}
