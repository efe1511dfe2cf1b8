/*
 * Gson record of a played game holding its id and lastTime. A missing key leaves the defaults of
 * an empty id and 0.
 */
package com.cmcm.cmgame.bean;

import com.google.gson.annotations.SerializedName;

public class PlayGameBean {
    @SerializedName("id")
    private String gameId="";
    @SerializedName("lastTime")
    private long lastPlayTime=0;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

}
