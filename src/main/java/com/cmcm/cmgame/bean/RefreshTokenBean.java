/*
 * Gson model of a token refresh result, holding the refresh token, the common response block and a
 * restore_payload string, each null when its key is missing.
 */
package com.cmcm.cmgame.bean;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenBean {
    @SerializedName("refresh_token")
    private String refreshToken; // 刷新token
    @SerializedName("resp_common")
    private CommonRes respCommon; // 通用响应
    /**
     * Uses the same key as IUser.RESTORE_PAYLOAD and UserInfoBean's restore payload.
     */
    @SerializedName("restore_payload")
    private String restorePayload;

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public CommonRes getRespCommon() {
        return respCommon;
    }

    public void setRespCommon(CommonRes respCommon) {
        this.respCommon = respCommon;
    }

    public String getRestorePayload() {
        return restorePayload;
    }

    public void setRestorePayload(String restorePayload) {
        this.restorePayload = restorePayload;
    }
}
