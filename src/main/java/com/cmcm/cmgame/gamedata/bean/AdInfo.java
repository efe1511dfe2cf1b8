/*
 * Holds the ad placement ids that Gson reads from the ad_info object of the game catalogue, one
 * String per JSON key. The first six ids have no initializer and stay null when their key is
 * absent. The later ones start as "" because the implicit no-arg constructor runs before Gson
 * fills the fields. Readers therefore have to handle both null and empty ids.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 描述： 底座的广告key值
 */
public class AdInfo {
    /**
     * Has no initializer, so it is null when reward_video_id is missing, unlike the "" defaults
     * further down.
     */
    @SerializedName("reward_video_id")
    private String rewardVideoId;
    @SerializedName("full_video_id")
    private String fullVideoId;
    @SerializedName("banner_id")
    private String bannerId;
    @SerializedName("inter_id")
    private String interId;
    @SerializedName("inter_end_id")
    private String interEndId;
    /**
     * The field keeps the underscore form of its JSON key, and its accessors follow it as
     * getNative_banner_id and setNative_banner_id.
     */
    @SerializedName("native_banner_id")
    private String native_banner_id;
    /**
     * Starts as "", so an absent loading_native_id reads as empty rather than null; a key sent as
     * JSON null still overwrites it with null.
     */
    @SerializedName("loading_native_id")
    private String loading_native_id = "";

    // express_banner_id
    @SerializedName("express_banner_id")
    private String expressBannerId = "";

    // express_interaction_id 插屏
    @SerializedName("express_interaction_id")
    private String expressInteractionId = "";

    // gamelist_express_interaction_id 游戏列表插屏
    @SerializedName("gamelist_express_interaction_id")
    private String gamelistExpressInteractionId = "";

    // 游戏列表信息流
    @SerializedName("gamelist_feed_id")
    private String gameListFeedId = "";

    // 游戏列表模板信息流
    @SerializedName("gamelist_express_feed_id")
    private String gameListExpressFeedId = "";

    //进入游戏前的广告位
    @SerializedName("gameload_exadid")
    private String gameLoadEXADId = "";

    //游戏结束后 信息流
    @SerializedName("game_end_feed_ad_id")
    private String gameEndFeedAdId = "";

    //游戏结束后 模板信息流
    @SerializedName("game_end_express_feed_ad_id")
    private String gameEndExpressFeedAdId = "";

    /**
     * The accessors up to getGamelistExpressInteractionId are final, so subclasses cannot override
     * them; the game-list and game-end accessors below are not final.
     */
    public final String getRewardVideoId() {
        return rewardVideoId;
    }

    public final void setRewardVideoId(String rewardVideoId) {
        this.rewardVideoId = rewardVideoId;
    }

    public final String getFullVideoId() {
        return fullVideoId;
    }

    public final void setFullVideoId(String fullVideoId) {
        this.fullVideoId = fullVideoId;
    }

    public final String getBannerId() {
        return bannerId;
    }

    public final void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    /**
     * interId and interEndId have getters but no setters, so only Gson fills them, from inter_id
     * and inter_end_id.
     */
    public final String getInterId() {
        return interId;
    }

    public final String getInterEndId() { return interEndId; }

    public  final String getNative_banner_id() {
        return native_banner_id;
    }

    public final void setNative_banner_id(String native_banner_id) {
        this.native_banner_id = native_banner_id;
    }

    public final String getLoading_native_id() {
        return loading_native_id;
    }

    public final void setLoading_native_id(String loading_native_id) {
        this.loading_native_id = loading_native_id;
    }

    public final String getExpressBannerId() {
        return expressBannerId;
    }

    public final void setExpressBannerId(String expressBannerId) {
        this.expressBannerId = expressBannerId;
    }

    public final String getExpressInteractionId() {
        return expressInteractionId;
    }

    public final void setExpressInteractionId(String expressInteractionId) {
        this.expressInteractionId = expressInteractionId;
    }

    public final String getGamelistExpressInteractionId() {
        return gamelistExpressInteractionId;
    }

    public final void setGamelistExpressInteractionId(String gamelistExpressInteractionId) {
        this.gamelistExpressInteractionId = gamelistExpressInteractionId;
    }


    public String getGameListFeedId() {
        return gameListFeedId;
    }

    public void setGameListFeedId(String gameListFeedId) {
        this.gameListFeedId = gameListFeedId;
    }

    public String getGameListExpressFeedId() {
        return gameListExpressFeedId;
    }

    public void setGameListExpressFeedId(String gameListExpressFeedId) {
        this.gameListExpressFeedId = gameListExpressFeedId;
    }

    /**
     * The accessor spelling GameLoad_EXADId differs from the field gameLoadEXADId. Gson binds only
     * the field, through the gameload_exadid key, and never calls these methods.
     */
    public String getGameLoad_EXADId() {
        return gameLoadEXADId;
    }

    public void setGameLoad_EXADId(String gameLoadEXADId) {
        this.gameLoadEXADId = gameLoadEXADId;
    }

    public String getGameEndFeedAdId() {
        return gameEndFeedAdId;
    }

    public void setGameEndFeedAdId(String gameEndFeedAdId) {
        this.gameEndFeedAdId = gameEndFeedAdId;
    }

    public String getGameEndExpressFeedAdId() {
        return gameEndExpressFeedAdId;
    }

    public void setGameEndExpressFeedAdId(String gameEndExpressFeedAdId) {
        this.gameEndExpressFeedAdId = gameEndExpressFeedAdId;
    }
}
