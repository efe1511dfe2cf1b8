/*
 * Both overloads end in the image loader that GameSdkGlobals holds, so every image in the SDK goes
 * through that single loader.
 */
package com.cmcm.cmgame.image;

import android.content.Context;
import android.widget.ImageView;

import com.cmcm.cmgame.utils.GameSdkGlobals;

/**
 * Hands image loads on to the host's IImageLoader given at initCmGameSdk.
 */
public class ImageLoader {

    public static void load(Context context, String url, ImageView imageView) {
        // The short form passes 0 as the placeholder.
        load(context, url, imageView, 0);
    }

    public static void load(Context context, String url, ImageView imageView, int placeholder) {
        GameSdkGlobals.getImageLoader().loadImage(context, url, imageView, placeholder);
    }
}
