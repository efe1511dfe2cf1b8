/*
 * Methods a web page can call through a WebView JavaScript bridge to read SDK state: device
 * values, the user id and token, the game ids and names, the app id and two display flags, plus a
 * call that starts an H5 game. Each method reads global SDK objects on demand and keeps no state
 * of its own, and anything structured is returned as a JSON string. Each activity's bridge
 * subclasses it and adds page-specific calls.
 */
package com.cmcm.cmgame.activity;

import android.content.ContentValues;
import android.webkit.JavascriptInterface;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.SdkInitializer;
import com.cmcm.cmgame.bean.UserInfoBean;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.login.LoginManager;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseGameJs {

    @JavascriptInterface
    public String getDeviceInfo() {
        ContentValues contentValues = SdkInitializer.buildDeviceValues(GameSdkGlobals.getApplication());
        // ContentValues is copied into a plain map so Gson writes one flat JSON object of key to
        // value, such as {"k":"v"}.
        Set<Map.Entry<String, Object>> entries = contentValues.valueSet();
        Map<String, Object> param = new HashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            param.put(entry.getKey(), entry.getValue());
        }
        return GsonUtils.toJson(param);
    }

    @JavascriptInterface
    public String getUserInfo() {
        UserInfoBean userInfo = new UserInfoBean();
        userInfo.setUid(GameSdkGlobals.getUid());
        userInfo.setToken(LoginManager.getInstance().getToken());
        return GsonUtils.toJson(userInfo);
    }


    @JavascriptInterface
    public String getGameList() {
        List<String> gameList = new ArrayList<>();
        List<GameInfo> gameInfos = CmGameSdk.getGameInfoList();
        // When the SDK has no game list yet, the result is an empty JSON array rather than null.
        if (gameInfos != null) {
            for (GameInfo gameInfo : gameInfos) {
                gameList.add(gameInfo.getGameId());
            }
        }
        return GsonUtils.toJson(gameList);
    }

    @JavascriptInterface
    public void openGameById(String gameId) {
        CmGameSdk.startH5Game(gameId);
    }

    @JavascriptInterface
    public String getGameNameByID(String gameId) {
        GameInfo gameInfo = CmGameSdk.getGameInfoByGameId(gameId);
        if (null != gameInfo) {
            return gameInfo.getName();
        } else {
            // Unknown ids yield an empty string.
            return "";
        }
    }

    @JavascriptInterface
    public String getAppId(){
        return GameSdkGlobals.getAppId();
    }

    @JavascriptInterface
    public String getVersionCode(){
        return "3.0";
    }

    @JavascriptInterface
    public boolean isShowVip(){
        return GameSdkGlobals.isShowVip();
    }

    @JavascriptInterface
    public boolean isShowReward(){
        return GameSdkGlobals.isRewarded();
    }
}
