// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had: only what the project calls.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    /** A native ad whose click starts an app download. The stand-in's ads open a page instead. */
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    private TTAdConstant() {
    }
}
