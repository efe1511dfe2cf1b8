/*
 * Adds the token path to the host on each call, in the same way as LoginUrls.
 */
package com.cmcm.cmgame.login;

import com.cmcm.cmgame.utils.GameSdkGlobals;

/**
 * Game token address on the app host, built each time it is read.
 */
class TokenApi {

    static String getTokenUrl() {
        return GameSdkGlobals.getAppHost() + "/xyx_sdk/token/get";
    }
}
