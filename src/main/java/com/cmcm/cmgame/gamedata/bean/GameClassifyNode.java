/*
 * Represents one entry of a classify list: a title, a game or a big ad slot, chosen by type, with
 * the matching title, GameInfo or ad view holder. String fields start as "". type starts at 0,
 * which matches none of the TYPE_ constants, so an unset node maps to no kind.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.cmcm.cmgame.ad2.ListAdViewHolder;
import com.google.gson.annotations.SerializedName;

public class GameClassifyNode {

    /**
     * These are the values stored in type; 0 remains the unset default.
     */
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_GAME = 2;
    public static final int TYPE_BIG_AD = 3;
    /**
     * No code in this class compares categoryId with this value.
     */
    public static final String CATEGORY_NORMAL = "normal";

    @SerializedName("uuid")
    private String uuid = "";
    //游戏是否为上次所玩
    @SerializedName("isLastPlayed")
    private boolean isLastPlayed = false;
    // 节点类型，见TYPE_TITLE、TYPE_GAME、TYPE_BIG_AD
    @SerializedName("type")
    private int type = 0;

    //游戏信息
    @SerializedName("gameInfo")
    private GameInfo gameInfo;

    //大的List格式信息流
    @SerializedName("list_big_ad")
    private transient ListAdViewHolder listItemBigAd;

    // 游戏标题
    @SerializedName("title")
    private String title = "";

    /**
     * goTo and backTo are "" rather than null when their keys are absent.
     */
    @SerializedName("goTo")
    private String goTo = "";

    @SerializedName("backTo")
    private String backTo = "";

    @SerializedName("categoryId")
    private String categoryId = "";


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isLastPlayed() {
        return isLastPlayed;
    }

    public void setLastPlayed(boolean lastPlayed) {
        isLastPlayed = lastPlayed;
    }

    /**
     * Returns 0 when neither the type key nor setType supplied a value; 1, 2 and 3 correspond to
     * TYPE_TITLE, TYPE_GAME and TYPE_BIG_AD.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGoTo() {
        return goTo;
    }

    public void setGoTo(String goTo) {
        this.goTo = goTo;
    }

    public String getBackTo() {
        return backTo;
    }

    public void setBackTo(String backTo) {
        this.backTo = backTo;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * listItemBigAd is transient, so its list_big_ad annotation has no effect. Gson skips the
     * field, and the holder exists only after this setter is called.
     */
    public void setListItemBigAd(ListAdViewHolder listItemBigAd) {
        this.listItemBigAd = listItemBigAd;
    }

    public ListAdViewHolder getListItemBigAd() {
        return listItemBigAd;
    }
}
