// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had: only what the project calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    /**
     * The loader keeps the context to build ad views with.
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
