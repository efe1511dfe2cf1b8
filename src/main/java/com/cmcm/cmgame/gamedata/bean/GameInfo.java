/*
 * Describes one game as Gson reads it from the catalogue's game_lists entries: ids, name, icon
 * URLs, download type, tags and nested config objects. Most Strings start as "", type starts as 1
 * and gameIdServer as 0. The nested objects, catCfg and typeTagList have no initializer and are
 * null whenever their key is missing.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GameInfo {

    //游戏id
    @SerializedName("game_id")
    private String gameId = "";

    //服务端游戏id
    @SerializedName("game_id_server")
    private int gameIdServer = 0;

    /**
     * isBQGame is false when the isBQGame key is absent.
     */
    @SerializedName("isBQGame")
    private boolean isBQGame;

    //游戏名字
    @SerializedName("game_name")
    private String name = "";

    //游戏icon的url(长方形游戏图标)
    @SerializedName("game_icon_url")
    private String iconUrl = "";

    //游戏是否为上次所玩
    private boolean isLastPlayed;

    //游戏是否为最新
    private boolean isNew;

    //游戏是否为推荐
    private boolean isRecommend;

    //下载类型
    @SerializedName("type")
    private int type = 1;

    //游戏相关配置
    @SerializedName("cat_cfg")
    private JsonObject catCfg;

    //url链接的元数据
    @SerializedName("h5Game")
    private H5Game h5Game;

    //游戏扩展参数
    @SerializedName("extend")
    private H5Extend h5Extend;

    //广告的配置信息
    @SerializedName("h5GameADConfig")
    private H5GameADConfig h5GameADConfig;

    //游戏的附加类型
    @SerializedName("game_type")
    private String gameType = "";

    //游戏状态是否已设置
    @SerializedName("haveSetState")
    private boolean haveSetState;

    //游戏简短描述
    @SerializedName("slogan")
    private String slogan = "";

    // 游戏图标地址（正方型）
    @SerializedName("game_icon_url_square")
    private String iconUrlSquare = "";

    // 游戏分类
    @SerializedName("type_tag")
    private ArrayList<String> typeTagList;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * An int id read from game_id_server, kept apart from the String gameId; it is 0 when the key
     * is absent.
     */
    public int getGameIdServer() {
        return gameIdServer;
    }

    public void setGameIdServer(int gameIdServer) {
        this.gameIdServer = gameIdServer;
    }

    public boolean isBQGame() {
        return isBQGame;
    }

    public void setBQGame(boolean BQGame) {
        isBQGame = BQGame;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isLastPlayed() {
        return isLastPlayed;
    }

    public void setLastPlayed(boolean lastPlayed) {
        isLastPlayed = lastPlayed;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    /**
     * Defaults to 1, not 0, so a game with no type key reads as type 1.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * catCfg stays an untyped JsonObject tree, so its contents are read by key where they are used
     * instead of being bound to fields; it is null when cat_cfg is absent.
     */
    public JsonObject getCatCfg() {
        return catCfg;
    }

    public void setCatCfg(JsonObject catCfg) {
        this.catCfg = catCfg;
    }

    public H5Game getH5Game() {
        return h5Game;
    }

    public void setH5Game(H5Game h5Game) {
        this.h5Game = h5Game;
    }

    /**
     * Bound to the JSON key extend, not h5Extend, and null when that key is absent.
     */
    public H5Extend getH5Extend() {
        return h5Extend;
    }

    public void setH5Extend(H5Extend h5Extend) {
        this.h5Extend = h5Extend;
    }

    /**
     * Null when the h5GameADConfig key is absent, as are h5Game and h5Extend.
     */
    public H5GameADConfig getH5GameADConfig() {
        return h5GameADConfig;
    }

    public void setH5GameADConfig(H5GameADConfig h5GameADConfig) {
        this.h5GameADConfig = h5GameADConfig;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public boolean isHaveSetState() {
        return haveSetState;
    }

    public void setHaveSetState(boolean haveSetState) {
        this.haveSetState = haveSetState;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getIconUrlSquare() {
        return iconUrlSquare;
    }

    public void setIconUrlSquare(String iconUrlSquare) {
        this.iconUrlSquare = iconUrlSquare;
    }

    /**
     * Declared as ArrayList, not List, so Gson builds an ArrayList for type_tag; it is null when
     * the key is absent.
     */
    public ArrayList<String> getTypeTagList() {
        return typeTagList;
    }

    public void setTypeTagList(ArrayList<String> typeTagList) {
        this.typeTagList = typeTagList;
    }
}
