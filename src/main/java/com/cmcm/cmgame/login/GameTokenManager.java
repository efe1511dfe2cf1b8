/*
 * Keeps a game token for the "cmcp" channel in preferences and refreshes it from the token API in
 * the background. getGameToken returns whatever token is stored, and starts requestGameToken when
 * none is stored or the in-memory refresh time is unset or older than an hour. The caller gets the
 * value read before the refresh; a new token is visible only on a later call. requestGameToken
 * posts the login token and app id, saves the token and expiry on success, and on failure reports
 * an error and retries through scheduleRetry.
 */
package com.cmcm.cmgame.login;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.bean.GameTokenBean;
import com.cmcm.cmgame.bean.ResponseBean;
import com.cmcm.cmgame.bean.TokenGetBean;
import com.cmcm.cmgame.report.TokenErrorReport;
import com.cmcm.cmgame.utils.GsonUtils;
import com.cmcm.cmgame.utils.HttpUtil;
import com.cmcm.cmgame.utils.PrefsHelper;
import com.cmcm.cmgame.utils.ThreadPoolUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GameTokenManager {
    /**
     * Counts retries after failed requests; scheduleRetry sets it back to 0 after the third retry,
     * and a success sets it back to 0 as well.
     */
    private static int retryCount = 0;

    public static String getGameToken() {
        String token = LoginManager.getInstance().getToken();
        // With no login token, a login is started and null is returned, even if a game token is
        // stored.
        if(TextUtils.isEmpty(token)) {
            LoginManager.getInstance().ensureLogin();
            return null;
        }
        String cmcpToken = PrefsHelper.getString("cmcp", null);
        // The stored expiry and the login state are only logged; the refresh decision below does
        // not use them.
        long expireTime = PrefsHelper.getLong("cmcp-expire-time", 0);
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        boolean isLogin = LoginManager.getInstance().isLoggedIn();
        Log.d("gamesdk_token", "getGameToken isLogin: "+isLogin+" hasGameToken: "+!TextUtils.isEmpty(cmcpToken)+" expireTime: "+expireTime+" curTimeSecs: "+currentTimeSeconds);
        if (TextUtils.isEmpty(cmcpToken)) {
            requestGameToken();
        } else {
            if (isTokenExpired()) {
                requestGameToken();
            }
        }

        // Returns the token read before any refresh was started; it is null when none is stored,
        // because the default passed here is null.
        return cmcpToken;
    }

    /**
     * Held only in memory, so it is 0 after each process start, and the first getGameToken call
     * with a stored token always triggers a refresh.
     */
    private static long lastRefreshTime = 0;

    private static boolean isTokenExpired() {
        long currentTimeMillis = System.currentTimeMillis();
        if(lastRefreshTime == 0) {
            return true;
        }
        long elapsedTime = currentTimeMillis - lastRefreshTime; // 计算已经过了多久
        long durationLimit = TimeUnit.HOURS.toMillis(1); // 设置时间限制为1小时，转为毫秒

        // An elapsed time of 3,600,001 ms counts as expired; exactly 3,600,000 ms does not.
        return elapsedTime > durationLimit;
    }

    public static void requestGameToken() {
        final String localGameToken = PrefsHelper.getString("cmcp", "");
        final long expireTime = PrefsHelper.getLong("cmcp-expire-time", -1L);
        final long nowSeconds = System.currentTimeMillis() / 1000;
        // True when the stored expiry lies more than 30 days (2,592,000 s) ahead of now; it is
        // used only in logs, and with no stored expiry the default of -1 makes it false.
        final boolean isTempGameToken = expireTime - 30 * 24 * 60 * 60 > nowSeconds;

        final String gsToken = LoginManager.getInstance().getToken();
        // Without a login token nothing is requested and scheduleRetry is never reached.
        if (TextUtils.isEmpty(gsToken)) {
            Log.d("gamesdk_token", "requestH5GameToken token is null and isTempGameToken: " + isTempGameToken + " hasSavedGameToken: " + !TextUtils.isEmpty(localGameToken));
            return;
        }

        ThreadPoolUtils.execute(new ThreadPoolUtils.NamedRunnable() {
            @Override
            public String getTaskName() {
                return "initGameAccountInfo";
            }

            @Override
            public void run() {
                TokenGetBean tokenGetBean = new TokenGetBean();
                tokenGetBean.setApp_id(CmGameSdk.getCmGameAppInfo().getAppId());
                tokenGetBean.setToken(gsToken);
                List<String> channelids = new ArrayList<>();
                channelids.add("cmcp");
                tokenGetBean.setChannel_id(channelids);

                String postData = GsonUtils.toJson(tokenGetBean);
                String url = TokenApi.getTokenUrl();
                try {
                    Log.d("gamesdk_token", "getTokenUrl: " + url);

                    String jsonResponse = HttpUtil.post(url, null, postData);
                    ResponseBean<Map<String, GameTokenBean>> result = GsonUtils.fromJson(new TypeToken<ResponseBean<Map<String, GameTokenBean>>>() {
                    }, jsonResponse);
                    if (result != null && result.isSuccess()) {
                        Map<String, GameTokenBean> data = result.getData();
                        // The token is looked up under the same "cmcp" key sent in channel_id; a
                        // missing map or key takes the failure path.
                        GameTokenBean gameTokenBean = data == null ? null : data.get("cmcp");
                        if (gameTokenBean != null) {
                            long expireTime = gameTokenBean.getExpire_time();
                            Log.d("gamesdk_token", "saveGameTokenToLocal isTempGameToken: " + isTempGameToken + " expire_time: " + expireTime);
                            saveGameToken(gameTokenBean);
                            // The refresh time is set only after a save, so isTokenExpired
                            // measures one hour from the last successful save.
                            lastRefreshTime = System.currentTimeMillis();
                            retryCount = 0;
                        } else {
                            Log.d("gamesdk_token", "initGameAccountInfo fail response: " + jsonResponse);
                            new TokenErrorReport().reportTokenError(3, 2, "请求到的数据为空");
                            scheduleRetry();
                        }
                    } else {
                        Log.d("gamesdk_token", "initGameAccountInfo fail2 response: " + jsonResponse);
                        scheduleRetry();
                        new TokenErrorReport().reportTokenError(3, 1, "请求失败");
                    }
                } catch (Exception e) {
                    // Any exception from the post or the parsing counts toward the same retry
                    // limit as a failed response.
                    e.printStackTrace();
                    Log.d("gamesdk_token", "initGameAccountInfo fail3 e: " + e.getMessage());
                    scheduleRetry();
                    new TokenErrorReport().reportTokenError(3, 3, "请求异常");
                }
            }
        });
    }

    /**
     * Retries start a new request at once, with no delay, for up to 3 attempts. After that the
     * counter goes back to 0 and no further retry is made; a success also sets it back to 0.
     */
    private static void scheduleRetry() {
        // Counting the first request, a run of failures makes four requests in total before the
        // counter goes back to 0.
        if(retryCount < 3) {
            retryCount ++;
            //重试
            requestGameToken();
        } else {
            retryCount = 0;
        }
    }

    private static void saveGameToken(GameTokenBean gameTokenBean) {
        if (gameTokenBean == null) {
            return;
        }

        String gameToken = gameTokenBean.getGame_token();
        long expireTime = gameTokenBean.getExpire_time();
        // The token and its expiry are written together, so the saved expiry always belongs to the
        // saved token.
        PrefsHelper.putString("cmcp", gameToken);
        PrefsHelper.putLong("cmcp-expire-time", expireTime);
    }
}
