/*
 * A Gson model of one category: its id, name, display limit and game names, plus the category ids
 * that played and displaced games move to.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述： tab中的一个游戏分类。游戏按名字（game_name）列出。
 */
public class CmGameCategoryInfo {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    /**
     * This is 0 when absent, because a primitive int keeps its default.
     */
    @SerializedName("max_show_number")
    private int maxShowNumber;
    /**
     * This is null when absent, so callers must check before iterating.
     */
    @SerializedName("game_names")
    private List<String> gameNames;
    /**
     * 最近玩过的游戏移到的分类id
     */
    @SerializedName("go_to")
    private String goTo;
    /**
     * 被挤出的游戏回到的分类id
     */
    @SerializedName("back_to")
    private String backTo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMaxShowNumber() {
        return maxShowNumber;
    }

    public List<String> getGameNames() {
        return gameNames;
    }

    public String getGoTo() {
        return goTo;
    }

    public String getBackTo() {
        return backTo;
    }
}
