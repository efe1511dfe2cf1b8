/*
 * A settings holder for list UI colours, sizes and an auto-height switch, mapped from JSON keys
 * equal to the field names. Colours are Android ARGB ints, so opaque black is sent as -16777216
 * (0xFF000000). Only background has a non-zero default.
 */
package com.cmcm.cmgame.gamedata.bean;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

/**
 * 描述： 列表UI设置
 */
public class GameUISettingInfo {
    //标题字体颜色
    @SerializedName("categoryTitleColor")
    private int categoryTitleColor;
    //标题字体大小
    @SerializedName("categoryTitleSize")
    private float categoryTitleSize;
    //背景色
    @SerializedName("background")
    private int background = Color.WHITE;
    //tab指示器颜色
    @SerializedName("tabIndicatorColor")
    private int tabIndicatorColor;
    //tab指示器高度
    @SerializedName("tabIndicatorHeight")
    private float tabIndicatorHeight;
    //tab指示器的圆角半径
    @SerializedName("tabIndicatorCornerRadius")
    private float tabIndicatorCornerRadius;
    //tab选中字体颜色
    @SerializedName("tabTitleTextSelectColor")
    private int tabTitleTextSelectColor;
    //tab未选中字体颜色
    @SerializedName("tabTitleTextNotSelectColor")
    private int tabTitleTextNotSelectColor;
    //item的高度自适应是否开启
    @SerializedName("autoHeight")
    private boolean autoHeight;

    /**
     * Returns 0 when unset, which as an ARGB int is fully transparent (Color.TRANSPARENT).
     */
    public int getCategoryTitleColor() {
        return categoryTitleColor;
    }

    public void setCategoryTitleColor(int categoryTitleColor) {
        this.categoryTitleColor = categoryTitleColor;
    }

    /**
     * 0f when unset; the value is stored as given, with no conversion or range check.
     */
    public float getCategoryTitleSize() {
        return categoryTitleSize;
    }

    public void setCategoryTitleSize(float categoryTitleSize) {
        this.categoryTitleSize = categoryTitleSize;
    }

    /**
     * Defaults to Color.WHITE, the int -1 (0xFFFFFFFF), unlike the other colours, which default to
     * 0.
     */
    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    /**
     * 0, which is transparent, when unset.
     */
    public int getTabIndicatorColor() {
        return tabIndicatorColor;
    }

    public void setTabIndicatorColor(int tabIndicatorColor) {
        this.tabIndicatorColor = tabIndicatorColor;
    }

    /**
     * 0f by default, as is the corner radius below; negative values are not rejected.
     */
    public float getTabIndicatorHeight() {
        return tabIndicatorHeight;
    }

    public void setTabIndicatorHeight(float tabIndicatorHeight) {
        this.tabIndicatorHeight = tabIndicatorHeight;
    }

    public float getTabIndicatorCornerRadius() {
        return tabIndicatorCornerRadius;
    }

    public void setTabIndicatorCornerRadius(float tabIndicatorCornerRadius) {
        this.tabIndicatorCornerRadius = tabIndicatorCornerRadius;
    }

    /**
     * The selected and unselected tab text colours both default to 0, so the two are
     * indistinguishable until at least one is set.
     */
    public int getTabTitleTextSelectColor() {
        return tabTitleTextSelectColor;
    }

    public void setTabTitleTextSelectColor(int tabTitleTextSelectColor) {
        this.tabTitleTextSelectColor = tabTitleTextSelectColor;
    }

    public int getTabTitleTextNotSelectColor() {
        return tabTitleTextNotSelectColor;
    }

    public void setTabTitleTextNotSelectColor(int tabTitleTextNotSelectColor) {
        this.tabTitleTextNotSelectColor = tabTitleTextNotSelectColor;
    }

    /**
     * false by default when autoHeight is absent from the JSON.
     */
    public boolean isAutoHeight() {
        return autoHeight;
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

}
