/*
 * Keeps one process-wide sign-in state for the game SDK. It is held in memory as a user-info
 * object and mirrored into preference keys, so a token survives restarts. Callers hand in a
 * restore payload through updateRestorePayload, then call ensureLogin, which keeps a cached token,
 * runs an authenticated login with the payload, or falls back to a guest login. Both logins and
 * the daily refreshToken post the same signed common JSON body asynchronously. On success,
 * updateLoginInfo stores the user, notifies the account callback and requests a game token.
 */
package com.cmcm.cmgame.login;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.IGameAccountCallback;
import com.cmcm.cmgame.bean.LoginInfoBean;
import com.cmcm.cmgame.bean.RefreshTokenBean;
import com.cmcm.cmgame.bean.UserInfoBean;
import com.cmcm.cmgame.request.RequestBodyBuilder;
import com.cmcm.cmgame.report.TokenErrorReport;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.HttpUtil;
import com.cmcm.cmgame.utils.PlayLimitUtils;
import com.cmcm.cmgame.utils.PrefsHelper;
import com.cmcm.cmgame.utils.WebViewCacheUtils;
import com.gm.commonlib.gpvm;
import com.google.gson.Gson;

import okhttp3.Headers;
import okhttp3.RequestBody;

public class LoginManager {

    /**
     * The JVM initialises Holder only when getInstance first touches it, so the instance, and the
     * library load in the constructor, are created lazily and once.
     */
    private static final class Holder {
        private static final LoginManager instance = new LoginManager();
    }

    public static LoginManager getInstance() {
        return LoginManager.Holder.instance;
    }

    private LoginManager() {
        // Runs once per process, when the singleton is first created and so before any header is
        // built through gpvm.stringFromJNI; loadLibrary throws UnsatisfiedLinkError if the library
        // cannot be found.
        System.loadLibrary("native-gamesdk");
    }

    /**
     * getUserInfo, setUserInfo and updateLoginInfo all synchronize on this; Java monitors are
     * reentrant, so updateLoginInfo can call setUserInfo while already holding it.
     */
    private final Object lock = new Object();

    /**
     * Null until a guest or auth login succeeds in this process; while null, the getters read the
     * cached preference values instead.
     */
    private UserInfoBean userInfo;// 防止并发修改同步

    private UserInfoBean getUserInfo() {
        synchronized (lock) {
            return userInfo;
        }
    }

    private void setUserInfo(UserInfoBean userInfo) {
        synchronized (lock) {
            this.userInfo = userInfo;
        }
    }

    /**
     * Set before SDK init, consumed and nulled by ensureLogin, and also nulled by clearLoginInfo.
     */
    private String tempRestorePayload;

    /**
     * Returns "" when nothing is loaded or cached, which is what isLoggedIn tests; after a restart
     * with a cached token this returns that token before any network call.
     */
    public String getToken() {
        if (getUserInfo() != null) {
            return getUserInfo().getToken();
        }
        return PrefsHelper.getString("key_biz_token_cache", "");
    }

    /**
     * 0 stands for no known user, the same value clearLoginInfo writes.
     */
    public long getUid() {
        if (getUserInfo() != null) {
            return getUserInfo().getUid();
        }
        return PrefsHelper.getLong("key_user_id_cache", 0L);
    }

    public String getRestorePayload() {
        if (getUserInfo() != null) {
            return getUserInfo().getRestorePayLoad();
        }
        return PrefsHelper.getString("key_restore_payload_cache", "");
    }

    /**
     * A null or empty payload is ignored. After init, a payload equal to the stored one does
     * nothing: passing "p1" while "p1" is cached keeps the current session. A different payload
     * wipes the WebView cache and the sign-in, stores the new payload and starts an auth login at
     * once. Before init, the sign-in is wiped and the payload waits for ensureLogin.
     */
    public void updateRestorePayload(Boolean isInitedSDK, String restorePayLoad) {
        if (TextUtils.isEmpty(restorePayLoad)) {
            return;
        }
        Log.i("gamesdk_Request", "setRestorePayload initedSDk: " + isInitedSDK + " hasRestorePayload: true");

        if (isInitedSDK) {// 如果SDK已经初始化，则清除登录，再重新登录
            // 清除旧的登录信息，重新以新的restorePayload登录
            String savedRestorePayLoad = PrefsHelper.getString("key_restore_payload_cache", "");
            Log.i("gamesdk_Request", "setRestorePayload initedSDk: true hasSavedRestorePayLoad: " + !TextUtils.isEmpty(savedRestorePayLoad));
            // Compared before clearing, since clearLoginInfo would blank the saved value being
            // compared against.
            if (!restorePayLoad.equals(savedRestorePayLoad)) {
                WebViewCacheUtils.clearWebViewCache();
                clearLoginInfo();
                saveRestorePayload(restorePayLoad);
                authLogin();
            }
        } else {// 保存临时restorePayLoad并使用于第一次登录
            // 清除缓存的webView的游客登录态
            WebViewCacheUtils.clearWebViewCache();
            clearLoginInfo();
            // The payload is kept only in memory until ensureLogin persists it, so it is lost if
            // the process dies before a login.
            tempRestorePayload = restorePayLoad;
        }
    }

    /**
     * Also true for a token read from preferences, so a session cached before a restart counts as
     * logged in without contacting the server.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * 确保已经登录，否则登录到游客态
     */
    public void ensureLogin() {
        // A payload given before init was held back from the prefs, which were not open then: one
        // that differs from the stored payload takes the place of the sign-in cached there.
        String restorePayLoad = tempRestorePayload;
        // Cleared before use so a later ensureLogin does not apply the same payload twice, and
        // resolveRestorePayload below finds no pending value.
        tempRestorePayload = null;
        if (!TextUtils.isEmpty(restorePayLoad)
                && !restorePayLoad.equals(PrefsHelper.getString("key_restore_payload_cache", ""))) {
            // Clearing first makes isLoggedIn false, so the block below starts an auth login with
            // the newly saved payload.
            clearLoginInfo();
            saveRestorePayload(restorePayLoad);
        }
        // With a non-empty token nothing is requested; a cached guest token with no new payload
        // simply keeps the guest session.
        if (!getInstance().isLoggedIn()) {
            // 得到一个有效的restorePayLoad
            if (!TextUtils.isEmpty(resolveRestorePayload())) {// 登录真实账号
                authLogin();
            } else {// 登录游客账号
                getInstance().guestLogin();
            }
        }
    }

    /**
     * 获取游客登录账户
     */
    private void guestLogin() {
        Log.d("gamesdk_Request", "get tourist account");
        String url = LoginUrls.guestLoginUrl();
        // A missing or non-HTTP URL ends the attempt with only a log line; no error report is
        // sent, and the user stays logged out.
        if (TextUtils.isEmpty(url) || !(url.startsWith("http:") || url.startsWith("https:"))) {
            Log.i("gamesdk_Request", "guestLogin error and url: " + url);
            return;
        }
        String requestBody = buildCommonJson();
        // The same requestBody string is signed in buildHeaders and sent as the octet-stream body,
        // so the two cannot be built separately.
        HttpUtil.postAsyncWithHeaders(url, buildHeaders(requestBody),
                RequestBody.create(HttpUtil.OCTET_TYPE, requestBody), new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoginInfoBean loginInfoBean = new Gson().fromJson(response, LoginInfoBean.class);
                        if (loginInfoBean.getRespCommon() == null) {
                            Log.e("gamesdk_Request", "游客登录数据异常");
                            new TokenErrorReport().reportTokenError(1, 3, "请求异常");
                            return;
                        }
                        // ret 0 means success; the token itself is validated inside
                        // updateLoginInfo. The report's first argument marks the flow: 1 here, 2
                        // for refresh, 4 for auth login.
                        int ret = loginInfoBean.getRespCommon().getRet();
                        if (ret == 0) {
                            Log.i("gamesdk_Request", "游客登录成功");
                            // 更新TokenBean
                            updateLoginInfo(loginInfoBean);
                        } else {
                            Log.e("gamesdk_Request", "游客登录失败，ret：" + ret);
                            new TokenErrorReport().reportTokenError(1, 1, "请求失败");
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Log.e("gamesdk_Request", "游客登录失败", e);
                        new TokenErrorReport().reportTokenError(1, 3, "请求异常");
                    }
                });
    }

    /**
     * Runs entirely under lock, so getUserInfo callers on other threads wait until preferences,
     * the callback and the game-token request are done.
     */
    private void updateLoginInfo(LoginInfoBean loginInfoBean) {
        synchronized (lock) {
            UserInfoBean userInfoBean = loginInfoBean.getUserInfo();
            // A user without a token is rejected before anything is stored, so such a response
            // never overwrites a working session.
            if (userInfoBean == null || userInfoBean.getToken().isEmpty()) {
                Log.e("gamesdk_Request", "更新用户数据，token为空");
                new TokenErrorReport().reportTokenError(1, 2, "请求到的数据为空");
                return;
            }
            Log.i("gamesdk_Request", "updateLoginInfo hasRestorePayLoad: " + !TextUtils.isEmpty(userInfoBean.getRestorePayLoad()));
            setUserInfo(userInfoBean);
            // 保存登录状态（缓存），以便下次打开游戏，直接使用token做其他请求的签名，而不需要再次请求登陆接口
            PrefsHelper.putString("key_biz_token_cache", userInfoBean.getToken());
            PrefsHelper.putLong("key_user_id_cache", userInfoBean.getUid());
            PrefsHelper.putString("key_restore_payload_cache", userInfoBean.getRestorePayLoad());
            PrefsHelper.putBoolean("key_account_is_login", true);
            // 回调登录信息
            IGameAccountCallback gameAccountCallback = GameSdkGlobals.getAccountCallback();
            // The callback fires only when the response carries a payload, and it receives the
            // same string just cached.
            if (!TextUtils.isEmpty(userInfoBean.getRestorePayLoad()) && gameAccountCallback != null) {
                gameAccountCallback.onGameAccount(userInfoBean.getRestorePayLoad());
            }
            // 请求gameToken
            GameTokenManager.requestGameToken();
        }
    }

    /**
     * 通知是新的session
     */
    public void notifyNewSession() {
        // Only delegates to GameTokenManager.getGameToken; no sign-in state in this class changes.
        GameTokenManager.getGameToken();
    }

    /**
     * Resets every cached key to the defaults the getters treat as absent ("" and 0), so
     * isLoggedIn turns false. It also resets the cmcp entry and its expiry (to -1) and drops any
     * pending payload from updateRestorePayload.
     */
    public void clearLoginInfo() {
        userInfo = null;
        tempRestorePayload = null;
        PrefsHelper.putString("key_biz_token_cache", "");
        PrefsHelper.putLong("key_user_id_cache", 0L);
        PrefsHelper.putString("key_restore_payload_cache", "");
        PrefsHelper.putBoolean("key_account_is_login", false);
        PrefsHelper.putString("cmcp", "");
        PrefsHelper.putLong("cmcp-expire-time", -1L);
    }

    /**
     * 每天刷新一次token
     */
    public void refreshToken() {
        // 如果没有登录，直接退出
        if (!isLoggedIn()) {
            Log.i("gamesdk_Request", "未登录，不需要刷新token");
            return;
        }
        // 0 means never refreshed. The stamp is written only after a successful refresh with a
        // non-empty token, so failed attempts are retried on the next call the same day.
        long lastRefreshToken = PrefsHelper.getLong("key_last_refresh_token", 0L);
        // 今天已刷新过，直接退出
        if (lastRefreshToken > 0 && PlayLimitUtils.isSameDay(lastRefreshToken)) {
            Log.i("gamesdk_Request", "今天刷新token已完成");
            return;
        }
        Log.i("gamesdk_Request", "开始刷新token");

        String url = LoginUrls.refreshTokenUrl();
        if (TextUtils.isEmpty(url) || !(url.startsWith("http:") || url.startsWith("https:"))) {
            Log.i("gamesdk_Request", "performRefreshToken error and url: " + url);
            return;
        }
        final String requestBody = buildCommonJson();
        HttpUtil.postAsyncWithHeaders(url, buildHeaders(requestBody),
                RequestBody.create(HttpUtil.OCTET_TYPE, requestBody), new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        RefreshTokenBean refreshTokenBean = new Gson().fromJson(response, RefreshTokenBean.class);
                        if (refreshTokenBean.getRespCommon() == null) {
                            Log.e("gamesdk_Request", "刷新token数据异常");
                            new TokenErrorReport().reportTokenError(2, 1, "请求失败");
                            return;
                        }
                        int ret = refreshTokenBean.getRespCommon().getRet();
                        if (ret == 0) {
                            // A ret of 0 with an empty token leaves the old token and the refresh
                            // stamp unchanged and files report (2, 2).
                            if (!TextUtils.isEmpty(refreshTokenBean.getRefreshToken())) {
                                Log.i("gamesdk_Request", "刷新token成功");
                                // Only the token changes; the uid and the rest of the loaded user
                                // stay as they were.
                                setToken(refreshTokenBean.getRefreshToken());
                                PrefsHelper.putLong("key_last_refresh_token", System.currentTimeMillis());
                                // 如果新返回了restorePayLoad，则保存并回调
                                if (!TextUtils.isEmpty(refreshTokenBean.getRestorePayload())) {
                                    // saveRestorePayload updates both the loaded user and the
                                    // cache, keeping getRestorePayload consistent whichever source
                                    // it reads.
                                    saveRestorePayload(refreshTokenBean.getRestorePayload());
                                    IGameAccountCallback gameAccountCallback = GameSdkGlobals.getAccountCallback();
                                    if (gameAccountCallback != null) {
                                        gameAccountCallback.onGameAccount(refreshTokenBean.getRestorePayload());
                                    }
                                }
                            } else {
                                new TokenErrorReport().reportTokenError(2, 2, "请求到的数据为空");
                            }
                        } else {
                            Log.e("gamesdk_Request", "刷新token失败，ret：" + ret);
                            new TokenErrorReport().reportTokenError(2, 3, "请求异常");
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Log.e("gamesdk_Request", "请求刷新token接口异常了：", e);
                        new TokenErrorReport().reportTokenError(2, 3, "请求异常");
                    }
                });
    }


    /**
     * 认证登陆游戏
     */
    private void authLogin() {
        Log.i("gamesdk_Request", "开始AuthLogin");
        String url = LoginUrls.authLoginUrl();
        if (TextUtils.isEmpty(url) || !(url.startsWith("http:") || url.startsWith("https:"))) {
            Log.i("gamesdk_Request", "performAuthLogin error and url: " + url);
            return;
        }
        String requestBody = buildCommonJson();
        HttpUtil.postAsyncWithHeaders(url, buildHeaders(requestBody),
                RequestBody.create(HttpUtil.OCTET_TYPE, requestBody), new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoginInfoBean loginInfoBean = new Gson().fromJson(response, LoginInfoBean.class);
                        if (loginInfoBean.getRespCommon() == null) {
                            Log.e("gamesdk_Request", "AuthLogin数据异常");
                            new TokenErrorReport().reportTokenError(4, 3, "请求异常");
                            return;
                        }
                        int ret = loginInfoBean.getRespCommon().getRet();
                        if (ret == 0) {
                            Log.i("gamesdk_Request", "AuthLogin成功");
                            // Checked here as well as in updateLoginInfo, so the failure is
                            // reported under the auth flow code 4 rather than the guest code 1.
                            if (loginInfoBean.getUserInfo() == null || loginInfoBean.getUserInfo().getToken().isEmpty()) {
                                Log.i("gamesdk_Request", "performAuthLogin，token为空");
                                new TokenErrorReport().reportTokenError(4, 2, "请求到的数据为空");
                                return;
                            }
                            // 更新TokenBean
                            updateLoginInfo(loginInfoBean);
                        } else {
                            Log.e("gamesdk_Request", "AuthLogin失败，ret：" + ret);
                            new TokenErrorReport().reportTokenError(4, 1, "请求失败");
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Log.e("gamesdk_Request", "请求AuthLogin接口异常了：", e);
                        new TokenErrorReport().reportTokenError(4, 3, "请求异常");
                    }
                });
    }

    /**
     * Writes the cache even when no user is loaded; a token refreshed after a restart lands only
     * in preferences, where getToken finds it.
     */
    private void setToken(String token) {
        if (getUserInfo() != null) {
            getUserInfo().setToken(token);
        }
        PrefsHelper.putString("key_biz_token_cache", token);
    }

    /**
     * Same pattern as setToken: the loaded user when present, preferences always.
     */
    private void saveRestorePayload(String restorePayLoad) {
        if (getUserInfo() != null) {
            getUserInfo().setRestorePayLoad(restorePayLoad);
        }
        PrefsHelper.putString("key_restore_payload_cache", restorePayLoad);
    }

    /**
     * @return 优先返回已缓存的restorePayLoad，否则返回临时保存的restorePayLoad。
     */
    private String resolveRestorePayload() {
        // Comes from the loaded user or else from the cache, so a payload stored before a restart
        // wins over a pending one.
        String restorePayLoad = getRestorePayload();
        Log.i("gamesdk_Request", "getTrulyRestorePayload hasRestorePayLoad: " + !TextUtils.isEmpty(restorePayLoad) + " hasTmpRestorePayLoad: " + !TextUtils.isEmpty(tempRestorePayload));

        if (!TextUtils.isEmpty(restorePayLoad)) {
            return restorePayLoad;
        }
        if (!TextUtils.isEmpty(tempRestorePayload)) {
            // Persisting the pending payload makes the cache the source for later calls;
            // tempRestorePayload itself is left set.
            saveRestorePayload(tempRestorePayload);
            return tempRestorePayload;
        }
        // An empty result makes ensureLogin choose a guest login.
        return "";
    }


    //-------------------- request ---------------------
    private Headers buildHeaders(String jsonBody) {
        Headers.Builder builder = new Headers.Builder();
        // The signature covers exactly the body string given, along with its char length; any
        // change to the body after this call would no longer match.
        String signature = gpvm.stringFromJNI(jsonBody, jsonBody.length());
        // The access key is the app id, a colon, then a fixed string.
        String accessKey = GameSdkGlobals.getAppId() + ":" + "YOUR_ACCESS_KEY_SECRET";
        builder.add("X-Md5-Secret", signature);
        builder.add("X-Access-Key", accessKey);
        // Timestamp in whole seconds, from currentTimeSeconds.
        builder.add("X-Ts", currentTimeSeconds());
        builder.add("X-Cf-Appid", GameSdkGlobals.getAppId());
        // This uid comes from GameSdkGlobals, not from this class's getUid.
        builder.add("X-Cf-Uid", Long.toString(GameSdkGlobals.getUid()));
        return builder.build();
    }

    /**
     * Wraps the builder's output under a single key. If buildRequestJson returned {"v":1}, the
     * result is {"common":{"v":1}}, so that output must itself be valid JSON.
     */
    private String buildCommonJson() {
        StringBuilder commonJson = new StringBuilder();
        commonJson.append("{");
        RequestBodyBuilder builder = new RequestBodyBuilder();
        commonJson.append("\"common\":");
        commonJson.append(builder.buildRequestJson());
        commonJson.append("}");
        return commonJson.toString();
    }

    private String currentTimeSeconds() {
        // Integer division truncates; 12345678 ms gives "12345".
        return Long.toString(System.currentTimeMillis() / 1000);
    }

}
