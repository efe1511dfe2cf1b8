/*
 * Holds the ret and msg of the common response part, which GameDataResponses.BaseResponse reads.
 */
package com.cmcm.cmgame.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of "resp_common", the common part of a server response. ret 0 means success.
 */
public class CommonRes {
    /**
     * The -1 initializer stays when ret is absent, so a response with no ret is not counted as
     * success.
     */
    @SerializedName("ret")
    private int ret = -1;
    @SerializedName("msg")
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
