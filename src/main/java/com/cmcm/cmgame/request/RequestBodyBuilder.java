/*
 * Builds the JSON body for requests by adding app, device, client, login and timing properties to
 * the params object inherited from BaseRequest, then returns its string form.
 */
package com.cmcm.cmgame.request;

import android.content.Context;

import com.cmcm.cmgame.login.LoginManager;
import com.cmcm.cmgame.utils.AppVersion;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.GameSdkGlobals;

import java.util.Random;

public class RequestBodyBuilder extends BaseRequest {

    @Override
    public String buildRequestJson() {
        Context context = GameSdkGlobals.getAppContext();
        // The app_id field is filled from the app id that init keeps in GameSdkGlobals.
        params.addProperty("app_id", GameSdkGlobals.getAppId());
        params.addProperty("device_id", DeviceUtils.getAndroidId(context));
        params.addProperty("client_ver", Integer.toString(AppVersion.getVersionCode(context)));
        params.addProperty("client_cn", "");
        params.addProperty("client_iid", GameSdkGlobals.getSdkVersion());
        params.addProperty("token", LoginManager.getInstance().getToken());
        params.addProperty("uid", Long.toString(GameSdkGlobals.getUid()));
        params.addProperty("restore_payload", LoginManager.getInstance().getRestorePayload());
        // echo_token is the current time in whole seconds, written in decimal.
        params.addProperty("echo_token", Long.toString(System.currentTimeMillis() / 1000));
        params.addProperty("access_key", "YOUR_ACCESS_KEY");
        params.addProperty("request_id", generateRequestId());
        return params.toString();
    }

    // 生成唯一的id
    private String generateRequestId() {
        // Joins the millisecond time and a random non-negative int, both in hex. For example, 255
        // ms and a random 10 give "ff-a", so two ids made in the same millisecond differ only in
        // the random part.
        String mill = Long.toHexString(System.currentTimeMillis());
        String rand = Integer.toHexString(new Random().nextInt(Integer.MAX_VALUE));
        return mill + "-" + rand;
    }
}
