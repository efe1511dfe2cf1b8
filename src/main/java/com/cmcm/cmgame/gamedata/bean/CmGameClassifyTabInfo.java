/*
 * A Gson model of one tab of the classify response. It carries the tab's type, name, icon,
 * red-point count, a flag for ordering by last play, and its categories.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述： classify接口中的一个tab。第0个tab是游戏列表，其余的是头部图标。
 */
public class CmGameClassifyTabInfo {
    /**
     * "game", "integral", "change", "lucky" or "vip".
     */
    @SerializedName("type")
    private String type;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    /**
     * Below 0 hides the red point, 0 shows a dot, above 0 shows the number.
     */
    @SerializedName("redpoint")
    private int redpoint = -1;
    /**
     * 是否开启最近常玩排序
     */
    @SerializedName("sort_last_play")
    private boolean sortLastPlay;
    /**
     * This is null when absent.
     */
    @SerializedName("categories")
    private List<CmGameCategoryInfo> categories;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getRedpoint() {
        return redpoint;
    }

    public boolean isSortLastPlay() {
        return sortLastPlay;
    }

    public List<CmGameCategoryInfo> getCategories() {
        return categories;
    }
}
