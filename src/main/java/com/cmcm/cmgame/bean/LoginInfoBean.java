/*
 * Gson model of a login result. The user_info object is parsed into UserInfoBean and resp_common
 * into CommonRes, and either stays null when its key is missing.
 */
package com.cmcm.cmgame.bean;

import com.google.gson.annotations.SerializedName;

public class LoginInfoBean {
    @SerializedName("user_info")
    private UserInfoBean userInfo;
    @SerializedName("resp_common")
    private CommonRes respCommon;

    public void setUserInfo(UserInfoBean userInfoBean) {
        userInfo = userInfoBean;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public CommonRes getRespCommon() {
        return respCommon;
    }

    public void setRespCommon(CommonRes respCommon) {
        this.respCommon = respCommon;
    }
}
