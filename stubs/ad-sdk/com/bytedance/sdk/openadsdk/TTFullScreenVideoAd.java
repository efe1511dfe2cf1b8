// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had: only what the project calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * A full-screen video. A show plays through at once: show, video complete, close, posted to the
 * main thread, each sent to the listener set at that moment. It can be shown again.
 */
public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored and nothing is shown, unlike the SDK, which plays the video in its
     * own activity.
     */
    public void showFullScreenVideoAd(Activity activity) {
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow();
                }
                if (listener != null) {
                    listener.onVideoComplete();
                }
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
