/*
 * Top-level model of the game catalogue JSON, holding the game_lists array and the ad_info ids.
 * GameDataLoader accepts a saved copy only when gameList is non-null and non-empty.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CmGameSdkInfo {

    //游戏列表
    @SerializedName("game_lists")
    private List<GameInfo> gameList;

    /**
     * Transient, so Gson skips it: it is false after every parse and changes only through
     * setFromRemote.
     */
    private transient boolean isFromRemote;

    // 广告位配置
    @SerializedName("ad_info")
    private AdInfo adInfo;

    public List<GameInfo> getGameList() {
        return gameList;
    }

    public void setGameList(List<GameInfo> gameList) {
        this.gameList = gameList;
    }

    public boolean isFromRemote() {
        return isFromRemote;
    }

    public void setFromRemote(boolean fromRemote) {
        isFromRemote = fromRemote;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }
}
