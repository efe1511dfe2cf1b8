package com.cmcm.cmgame.utils;

/**
 * <pre>
 * 上帝视角判断
 * <pre/>
 */
public class GodsVisionUtils {

    /**
     * 是否处在上帝视角
     * <p>设置key: "in_gods_vision"
     *
     * @return {@code true}: 是 <br> {@code false}: 否
     */
    public static boolean isInGodsVision() {
        // While the key is unset this follows debug mode. A stored value overrides it either way.
        return PrefsHelper.getBoolean("in_gods_vision", GameSdkGlobals.isDebugMode());
    }
}
