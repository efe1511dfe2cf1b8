/*
 * Holds a token, a channel_id list and app_id under their JSON keys. app_id starts as "funnygame"
 * and keeps that value when the key is absent.
 */
package com.cmcm.cmgame.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TokenGetBean {
    @SerializedName("token")
    private String token;
    @SerializedName("channel_id")
    private List<String> channel_id;
    @SerializedName("app_id")
    private String app_id = "funnygame";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The getter and setter use a raw List, so the element types are not checked when it is set.
     */
    public List getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(List channel_id) {
        this.channel_id = channel_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }
}
