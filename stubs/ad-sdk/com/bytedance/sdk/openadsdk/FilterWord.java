// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had: only what the project calls.
package com.bytedance.sdk.openadsdk;

/**
 * A reason the user may give for not wanting an ad.
 */
public class FilterWord {
    private final String name;

    FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
