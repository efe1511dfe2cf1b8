package com.cmcm.cmgame;

import android.content.Context;
import android.widget.ImageView;

/**
 * Load image URL to the specific ImageView.
 */
public interface IImageLoader {
  /**
   * Implementations load url into the given ImageView; placeholder is an int chosen by the caller.
   */
  void loadImage(Context context, String url, ImageView into, int placeholder);
}
