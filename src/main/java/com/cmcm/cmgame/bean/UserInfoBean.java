/*
 * Gson model of a user record with a numeric uid (0 when absent), a token and a restore payload,
 * under the key names IUser also defines.
 */
package com.cmcm.cmgame.bean;

import com.google.gson.annotations.SerializedName;

public class UserInfoBean {
    @SerializedName("uid")
    private long uid;
    @SerializedName("token")
    private String token;
    @SerializedName("restore_payload")
    private String restorePayLoad;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRestorePayLoad() {
        return restorePayLoad;
    }

    public void setRestorePayLoad(String restorePayLoad) {
        this.restorePayLoad = restorePayLoad;
    }

    /**
     * Prints all three fields and quotes the two strings, with nulls written as null. For example,
     * uid 5 with no token gives {uid=5, token='null', restorePayLoad='null'}.
     */
    @Override
    public String toString() {
        return "{" +
                "uid=" + uid +
                ", token='" + token + '\'' +
                ", restorePayLoad='" + restorePayLoad + '\'' +
                '}';
    }
}
