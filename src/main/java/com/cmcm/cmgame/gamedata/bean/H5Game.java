/*
 * A Gson model of a game's address, its version, its package version and its loading image.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 描述： 游戏的url链接元数据（GameInfo的h5Game）
 */
public class H5Game {
    /**
     * Each field starts as an empty string, which remains when the JSON lacks it.
     */
    @SerializedName("h5_game_url")
    private String h5_game_url = "";
    @SerializedName("h5_game_ver")
    private String h5_game_ver = "";
    /**
     * Version of the package used for isBQGame games.
     */
    @SerializedName("pkg_ver")
    private String pkg_ver = "";
    /**
     * The JSON key is game_loading_img, although the Java field is named gameLoadingImg.
     */
    @SerializedName("game_loading_img")
    private String gameLoadingImg = "";

    public String getH5_game_url() {
        return h5_game_url;
    }

    public String getH5_game_ver() {
        return h5_game_ver;
    }

    public String getPkg_ver() {
        return pkg_ver;
    }

    public String getGameLoadingImg() {
        return gameLoadingImg;
    }
}
