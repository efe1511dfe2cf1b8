/*
 * Fetches SDK configuration from remote endpoints on a background thread pool, and reports play
 * time and saved game data. Each fetch method queues a named task through ThreadPoolUtils. The
 * task makes an HTTP call, maps the body into a bean, marks it as remote, stores it in
 * GameDataCache and writes JSON to a fixed file under the app files directory. The game info and
 * classify tab fetches first compare old and new data by their Gson serialization, and send a
 * local broadcast only when the data changed. The two report methods post a JSON body built around
 * a shared common block and only log the outcome.
 */
package com.cmcm.cmgame.login;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.gamedata.GameDataResponses;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.CmQuitRecommendInfo;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.FileUtil;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.HttpUtil;
import com.cmcm.cmgame.utils.PathUtils;
import com.cmcm.cmgame.utils.ThreadPoolUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class GameDataSync {

    /**
     * These URLs are static finals, so they are built once when the class loads. An app host or
     * debug flag that changes later is not picked up.
     */
    private static final String gameInfoUrl = GameSdkGlobals.getAppHost() + "/xyx_sdk/config/get_game_info";
    private static final String classifyTabsUrl = GameSdkGlobals.getAppHost() + "/xyx_sdk/config/get_style3_tabs";
    private static final String supportUrl = GameSdkGlobals.getAppHost() + "/xyx_sdk/config/support";
    /**
     * The debug flag chooses the test or production reward host, and both report URLs use the same
     * choice.
     */
    private static final String playTimeReportUrl = (GameSdkGlobals.isDebugMode() ? "http://reward-test.example" :
            "https://reward.example") + "/xyxjili/gametime_report";
    private static final String gameDataReportUrl = (GameSdkGlobals.isDebugMode() ? "http://reward-test.example" :
            "https://reward.example") + "/xyxjili/gamedata/report";

    public static void fetchGameInfo() {
        // The guard rejects only an empty URL or one without an http: or https: prefix; an app
        // host with no scheme, which yields a bare "/xyx_sdk/config/get_game_info", is logged and
        // nothing is queued.
        if (TextUtils.isEmpty(gameInfoUrl) ||
                (!gameInfoUrl.startsWith("http:") && !gameInfoUrl.startsWith("https:"))) {
            Log.i("gamesdk_GameData", "getGameData error and url: " + gameInfoUrl);
            return;
        }
        // The method returns at once; the result is seen only through the cache, the saved file
        // and the broadcast.
        ThreadPoolUtils.execute(new ThreadPoolUtils.NamedRunnable() {
            @Override
            public String getTaskName() {
                return "getGameData";
            }

            @Override
            public void run() {
                try {
                    // The capacity of 3 matches the three query arguments; ver is always 0, and
                    // uid is sent as a decimal string, so uid 42 goes out as "42".
                    Map<String, Object> arguments = new HashMap<>(3);
                    arguments.put("app_id", GameSdkGlobals.getAppId());
                    arguments.put("ver", 0);
                    arguments.put("uid", Long.toString(GameSdkGlobals.getUid()));
                    GameDataResponses.GameInfoResponse response = HttpUtil.get(
                            gameInfoUrl, arguments, GameDataResponses.GameInfoResponse.class);
                    // A null response is logged and ends the task without touching the cache or
                    // the file.
                    if (response == null) {
                        Log.e("gamesdk_GameData", "Request " + gameInfoUrl + " error");
                        return;
                    }
                    if (response.isSuccess()) {
                        CmGameSdkInfo oldInfo = GameDataCache.getSdkInfo();
                        CmGameSdkInfo newInfo = response.getData();
                        // An empty game list replaces neither the cache nor its file.
                        if (newInfo == null || newInfo.getGameList() == null || newInfo.getGameList().isEmpty()) {
                            Log.e("gamesdk_GameData", "getGameData success but the game list is empty");
                            return;
                        }
                        // The check compares serialized JSON rather than calling equals; when
                        // nothing is cached, Gson writes oldInfo as "null", so any non-empty
                        // newInfo counts as a change.
                        if (!TextUtils.equals(new Gson().toJson(oldInfo), new Gson().toJson(newInfo))) {
                            Log.i("gamesdk_GameData", "getGameData success and net data is not equal to local data");
                            newInfo.setFromRemote(true);
                            // The cache is updated before the file write and the broadcast, so
                            // broadcast receivers that read GameDataCache see the new data.
                            GameDataCache.cacheSdkInfo(newInfo);

                            // With no files directory, only the file write is skipped; the cache
                            // and the broadcast still update.
                            File file = FileUtil.getAppFilesDir(GameSdkGlobals.getAppContext());
                            if (file != null) {
                                // ensureEndsWithSeparator lets the file name be appended whether
                                // or not the path already ends with a separator.
                                FileUtil.writeFile(PathUtils.ensureEndsWithSeparator(file.getPath())
                                        + "cmgamenetinfo.json", new Gson().toJson(newInfo));
                            }

                            // This runs only on a change; an identical response sends no broadcast
                            // and writes no file.
                            LocalBroadcastManager.getInstance(GameSdkGlobals.getAppContext())
                                    .sendBroadcast(new Intent("action_game_info_update"));
                        } else {
                            Log.i("gamesdk_GameData", "getGameData success and net data is equal to local data");
                        }
                    } else {
                        Log.e("gamesdk_GameData", "Request " + gameInfoUrl +
                                " error and ret:" + response.getBaseResponse().getRet());
                    }
                } catch (Exception e) {
                    // Exceptions from the request, the parsing or the file write are logged here,
                    // so none leaves the pool thread.
                    Log.e("gamesdk_GameData", "GetGameData error", e);
                }
            }
        });
    }

    /**
     * Same flow as fetchGameInfo, except that the returned data gets no emptiness check: any
     * success whose serialized form differs from the cache replaces it.
     */
    public static void fetchClassifyTabs() {
        if (TextUtils.isEmpty(classifyTabsUrl) ||
                (!classifyTabsUrl.startsWith("http:") && !classifyTabsUrl.startsWith("https:"))) {
            Log.i("gamesdk_GameData", "getGameClassifyData error and url: " + classifyTabsUrl);
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.NamedRunnable() {
            @Override
            public String getTaskName() {
                return "getGameClassifyData";
            }

            @Override
            public void run() {
                try {
                    Map<String, Object> arguments = new HashMap<>(3);
                    arguments.put("app_id", GameSdkGlobals.getAppId());
                    arguments.put("ver", 0);
                    arguments.put("uid", Long.toString(GameSdkGlobals.getUid()));
                    GameDataResponses.ClassifyTabsResponse response = HttpUtil.get(
                            classifyTabsUrl, arguments, GameDataResponses.ClassifyTabsResponse.class);
                    if (response == null) {
                        Log.e("gamesdk_GameData", "Request " + classifyTabsUrl + " error");
                        return;
                    }
                    if (response.isSuccess()) {
                        CmGameClassifyTabsInfo oldInfo = GameDataCache.getClassifyTabs();
                        CmGameClassifyTabsInfo newInfo = response.getData();
                        if (!TextUtils.equals(new Gson().toJson(oldInfo), new Gson().toJson(newInfo))) {
                            Log.i("gamesdk_GameData", "getGameClassifyData success and net data is not equal to local data");
                            newInfo.setFromRemote(true);
                            GameDataCache.cacheClassifyTabs(newInfo);

                            File file = FileUtil.getAppFilesDir(GameSdkGlobals.getAppContext());
                            if (file != null) {
                                FileUtil.writeFile(PathUtils.ensureEndsWithSeparator(file.getPath())
                                        + "cmgamenet_classify_info_1.json", new Gson().toJson(newInfo));
                            }

                            // This action string differs from the game info action, so listeners
                            // can react to tab changes alone.
                            LocalBroadcastManager.getInstance(GameSdkGlobals.getAppContext())
                                    .sendBroadcast(new Intent("action_game_classify_tabs_info_update"));
                        } else {
                            Log.i("gamesdk_GameData", "getGameClassifyData success and net data is equal to local data");
                        }
                    } else {
                        Log.e("gamesdk_GameData", "Request " + classifyTabsUrl +
                                " error and ret:" + response.getBaseResponse().getRet());
                    }
                } catch (Exception e) {
                    Log.e("gamesdk_GameData", "GetGameClassifyData error", e);
                }
            }
        });
    }

    /**
     * useDefault selects the shared default path; otherwise sign becomes a path segment, so sign
     * "abc" gives .../gamesdk/abc/cmgamesdk_ad_config.json.
     */
    public static void fetchAdConfig(String sign, boolean useDefault) {
        String url;
        if (useDefault) {
            url = "https://config.example/gamesdk/default/cmgamesdk_ad_config.json";
        } else {
            url = "https://config.example/gamesdk/" + sign + "/" +
                    "cmgamesdk_ad_config.json";
        }

        ThreadPoolUtils.execute(new ThreadPoolUtils.NamedRunnable() {
            @Override
            public String getTaskName() {
                return "getGameAdConfigData";
            }

            @Override
            public void run() {
                try {
                    // The config is fetched with a POST that has no arguments and no body, after
                    // the URL passes through GameSdkGlobals.host.
                    String jsonStr = HttpUtil.post(GameSdkGlobals.host(url), null, null);
                    Log.i("gamesdk_GameData", "getGameAdConfigData got response:" + jsonStr.length());

                    // Unlike the game info fetch, nothing is compared with the cached value: every
                    // non-empty response replaces the cache and is written to disk, and no
                    // broadcast is sent.
                    if (!TextUtils.isEmpty(jsonStr)) {
                        CmGameAdConfig config = new Gson()
                                .fromJson(jsonStr, CmGameAdConfig.class);
                        config.setFromRemote(true);
                        GameDataCache.cacheAdConfig(config);

                        File file = FileUtil.getAppFilesDir(GameSdkGlobals.getAppContext());
                        if (file != null) {
                            // The raw response string is saved rather than a re-serialized bean,
                            // so the file holds exactly the body as received.
                            FileUtil.writeFile(PathUtils.ensureEndsWithSeparator(file.getPath())
                                    + "cmgamenet_ad_config.json", jsonStr);
                        }
                    }
                } catch (Exception e) {
                    Log.e("gamesdk_GameData", "GetGameAdConfigData error", e);
                }
            }
        });
    }

    /**
     * Builds the URL the same way as fetchAdConfig, with the quit recommend file name in place of
     * the ad config name.
     */
    public static void fetchQuitRecommend(String sign, boolean useDefault) {
        String url;
        if (useDefault) {
            url = "https://config.example/gamesdk/default/cmgamesdk_quit_recommend_info.json";
        } else {
            url = "https://config.example/gamesdk/" + sign + "/" +
                    "cmgamesdk_quit_recommend_info.json";
        }

        ThreadPoolUtils.execute(new ThreadPoolUtils.NamedRunnable() {
            @Override
            public String getTaskName() {
                return "getQuitRecommendInfoData";
            }

            @Override
            public void run() {
                try {
                    String jsonStr = HttpUtil.post(GameSdkGlobals.host(url), null, null);
                    Log.i("gamesdk_GameData", "getQuitRecommendInfoData got response:" + jsonStr.length());

                    if (!TextUtils.isEmpty(jsonStr)) {
                        // The body is parsed as a bare JSON array of items, which is then wrapped
                        // in a new CmQuitRecommendInfo before caching.
                        List<CmQuitRecommendInfo.QuitRecommendItemBean> list = new Gson()
                                .fromJson(jsonStr, new TypeToken<List<CmQuitRecommendInfo.QuitRecommendItemBean>>() {
                                }.getType());
                        CmQuitRecommendInfo quitRecommendInfo = new CmQuitRecommendInfo();
                        quitRecommendInfo.setFromRemote(true);
                        quitRecommendInfo.setQuitGameList(list);

                        GameDataCache.cacheQuitRecommend(quitRecommendInfo);

                        File file = FileUtil.getAppFilesDir(GameSdkGlobals.getAppContext());
                        if (file != null) {
                            FileUtil.writeFile(PathUtils.ensureEndsWithSeparator(file.getPath())
                                    + "cmgamenet_quit_recommend_info.json", jsonStr);
                        }
                    }
                } catch (Exception e) {
                    Log.e("gamesdk_GameData", "GetQuitRecommendInfoData error", e);
                }
            }
        });
    }

    /**
     * The report is queued on the pool and then sent with postAsync, so the caller never learns
     * whether it succeeded.
     */
    public static void reportPlayTime(String gameId, int gameTime) {
        ThreadPoolUtils.execute(new ThreadPoolUtils.NamedRunnable() {
            @Override
            public String getTaskName() {
                return "reportTotalPlayTime";
            }

            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject common = new JSONObject();
                    // The token, uid, device id and app id are read when the task runs, not when
                    // the method is called.
                    common.put("token", LoginManager.getInstance().getToken());
                    common.put("uid", String.valueOf(GameSdkGlobals.getUid()));
                    common.put("device_id", DeviceUtils.getAndroidId(GameSdkGlobals.getAppContext()));
                    common.put("app_id", GameSdkGlobals.getAppId());
                    jsonObject.put("common", common);
                    // The keys here are gameid and gametime, while reportGameData uses game_id and
                    // game_data; the server sees different field names for the two reports.
                    jsonObject.put("gameid", gameId);
                    jsonObject.put("gametime", gameTime);

                    // postAsync hands the request off again, so the pool task finishes before the
                    // reply arrives; both callbacks only log.
                    HttpUtil.postAsync(GameSdkGlobals.host(playTimeReportUrl), RequestBody.create(HttpUtil.JSON_TYPE, jsonObject.toString()),
                            new HttpUtil.HttpCallback() {
                                @Override
                                public void onSuccess(final String response) {
                                    Log.d("gamesdk_GameData", "reportTotalPlayTime onSuccess: " + response);
                                }

                                @Override
                                public void onFailure(final Throwable e) {
                                    Log.e("gamesdk_GameData", "reportTotalPlayTime onFailure: ", e);
                                }
                            });
                } catch (Exception e) {
                    Log.e("gamesdk_GameData", "reportTotalPlayTime error", e);
                }
            }
        });
    }

    /**
     * 游戏存档上报
     */
    public static void reportGameData(String gameId, String gameData) {
        // The report goes ahead only when isRewarded returns true; otherwise it is dropped
        // without a log line.
        if (!GameSdkGlobals.isRewarded()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.NamedRunnable() {
            @Override
            public String getTaskName() {
                return "reportTotalPlayTime";
            }

            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject common = new JSONObject();
                    common.put("token", LoginManager.getInstance().getToken());
                    common.put("uid", String.valueOf(GameSdkGlobals.getUid()));
                    common.put("device_id", DeviceUtils.getAndroidId(GameSdkGlobals.getAppContext()));
                    common.put("app_id", GameSdkGlobals.getAppId());
                    jsonObject.put("common", common);
                    jsonObject.put("game_id", gameId);
                    // gameData must be a JSON object string: "[1,2]" or an empty string makes the
                    // JSONObject constructor throw, and the report is logged as an error and not
                    // sent.
                    jsonObject.put("game_data", new JSONObject(gameData));

                    HttpUtil.postAsync(GameSdkGlobals.host(gameDataReportUrl), RequestBody.create(HttpUtil.JSON_TYPE, jsonObject.toString()),
                            new HttpUtil.HttpCallback() {
                                @Override
                                public void onSuccess(final String response) {
                                    Log.d("gamesdk_GameData", "reportTotalPlayTime onSuccess: " + response);
                                }

                                @Override
                                public void onFailure(final Throwable e) {
                                    Log.e("gamesdk_GameData", "reportTotalPlayTime onFailure: ", e);
                                }
                            });
                } catch (Exception e) {
                    Log.e("gamesdk_GameData", "reportTotalPlayTime error", e);
                }
            }
        });
    }
}
