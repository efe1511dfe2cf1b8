/*
 * Wraps the ad_config JSON object as four levels of string-keyed maps. The innermost values are
 * Gson's untyped Object values, so JSON numbers arrive as Double.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class CmGameAdConfig {

    /**
     * Not transient, so Gson maps it to a JSON key named isFromRemote; it is false when that key
     * is absent.
     */
    private boolean isFromRemote = false;

    @SerializedName("ad_config")
    private Map<String, Map<String, Map<String, Map<String, Object>>>> adConfig = null;

    public boolean isFromRemote() {
        return isFromRemote;
    }

    public void setFromRemote(boolean fromRemote) {
        isFromRemote = fromRemote;
    }

    public Map<String, Map<String, Map<String, Map<String, Object>>>> getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(Map<String, Map<String, Map<String, Map<String, Object>>>> adConfig) {
        this.adConfig = adConfig;
    }
}
