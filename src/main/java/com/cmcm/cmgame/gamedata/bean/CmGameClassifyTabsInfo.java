/*
 * Model for the classify tabs configuration. GameDataLoader parses it from a saved or bundled JSON
 * file and rejects any instance whose tabs list is null or empty.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述： classify接口response model
 */
public class CmGameClassifyTabsInfo {
    /**
     * 是否来自远端
     */
    private transient boolean isFromRemote = false;
    /**
     * 游戏编排配置字段 根路径
     */
    @SerializedName("tabs")
    private List<CmGameClassifyTabInfo> tabs = null;
    /**
     * 编排版本号
     */
    @SerializedName("order_version")
    private int orderVersion;

    /**
     * The field is transient, so Gson neither reads nor writes it; it stays false unless
     * setFromRemote is called.
     */
    public boolean isFromRemote() {
        return isFromRemote;
    }

    public void setFromRemote(boolean fromRemote) {
        isFromRemote = fromRemote;
    }

    public List<CmGameClassifyTabInfo> getTabs() {
        return tabs;
    }

    public void setTabs(List<CmGameClassifyTabInfo> tabs) {
        this.tabs = tabs;
    }

    /**
     * Returns 0 when order_version is absent, since an int field keeps its default value.
     */
    public int getOrderVersion() {
        return orderVersion;
    }

    public void setOrderVersion(int orderVersion) {
        this.orderVersion = orderVersion;
    }
}
