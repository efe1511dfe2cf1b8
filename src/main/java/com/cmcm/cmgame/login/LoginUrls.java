/*
 * Each method adds a fixed path to GameSdkGlobals.getAppHost().
 */
package com.cmcm.cmgame.login;

import com.cmcm.cmgame.utils.GameSdkGlobals;

/**
 * Login addresses on the app host (CmGameAppInfo.appHost, held in GameSdkGlobals).
 * They are built each time they are read, so they follow the host set by initCmGameSdk.
 */
class LoginUrls {

    static String guestLoginUrl() {
        // For example, a host H gives H/xyx_sdk/login/guest; because the host is used as it is, a
        // trailing slash on it would give a double slash.
        return GameSdkGlobals.getAppHost() + "/xyx_sdk/login/guest";
    }

    static String authLoginUrl() {
        return GameSdkGlobals.getAppHost() + "/xyx_sdk/login/auth";
    }

    static String refreshTokenUrl() {
        return GameSdkGlobals.getAppHost() + "/xyx_sdk/login/refresh_token";
    }
}
