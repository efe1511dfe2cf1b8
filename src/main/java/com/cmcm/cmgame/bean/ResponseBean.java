/*
 * A generic wrapper whose isSuccess tests ret, while getData returns the body typed as T.
 */
package com.cmcm.cmgame.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a response {"ret":0,"msg":"ok","data":...}. ret 0 means success.
 */
public class ResponseBean<T> {
    /**
     * The -1 initializer stays when ret is absent, so isSuccess is then false.
     */
    @SerializedName("ret")
    private int ret = -1;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;

    public boolean isSuccess() {
        return ret == 0;
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * This is null when the response has no data field.
     */
    public T getData() {
        return data;
    }
}
