/*
 * A Gson model of one game's own ad slot ids; each getter returns an empty string when the field
 * is absent from the JSON.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 描述： 游戏扩展参数（GameInfo的extend）：单个游戏的广告位id，为空时使用默认广告位
 */
public class H5Extend {
    /**
     * The empty-string initializers stay when a field is missing, so callers can test with isEmpty
     * instead of a null check.
     */
    @SerializedName("rewardVideoID")
    private String rewardVideoID = "";
    @SerializedName("fullVideoID")
    private String fullVideoID = "";
    @SerializedName("expressInteractionID")
    private String expressInteractionID = "";

    public String getRewardVideoID() {
        return rewardVideoID;
    }

    public String getFullVideoID() {
        return fullVideoID;
    }

    public String getExpressInteractionID() {
        return expressInteractionID;
    }
}
