/*
 * Holds the game_token and expire_time values that Gson maps from JSON. Gson uses the no-argument
 * constructor, which runs the initializer, so expire_time stays 0 when the key is absent.
 */
package com.cmcm.cmgame.bean;

import com.google.gson.annotations.SerializedName;

public class GameTokenBean {
    @SerializedName("game_token")
    private String game_token;
    @SerializedName("expire_time")
    private long expire_time = 0;

    public String getGame_token() {
        return game_token;
    }

    public void setGame_token(String game_token) {
        this.game_token = game_token;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }
}
