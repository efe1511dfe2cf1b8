/*
 * Static entry point of the game SDK. initCmGameSdk validates the app id and host, copies the
 * settings into GameSdkGlobals and sets the initialized flag; initCmGameAccount and
 * clearCmGameAccount check that flag before doing anything. Account setup drives LoginManager and
 * then starts the GameDataSync fetches. The list getters read game lists and classify tabs from
 * GameDataCache and, on a cache miss, load them through GameDataLoader and cache the result. Each
 * listener setter stores a single callback in GameSdkGlobals, and startH5Game needs the
 * Application and context stored by init before it opens H5GameActivity.
 */
package com.cmcm.cmgame;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.login.GameDataSync;
import com.cmcm.cmgame.login.LoginManager;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.gamedata.GameClassifyManager;
import com.cmcm.cmgame.gamedata.GameDataLoader;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.utils.KeyValueStoreHolder;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.PrefsHelper;
import com.cmcm.cmgame.utils.RandomUtils;
import com.cmcm.cmgame.utils.SharedPrefsImpl;
import com.cmcm.cmgame.utils.StringUtils;
import com.cmcm.cmgame.utils.WebViewCacheUtils;
import com.cmcm.cmgame.utils.X5Helper;
import com.cmcm.cmgame.view.CmGameTopView;

import java.util.Iterator;
import java.util.List;

/**
 * 游戏中心SDK类</br>
 * <li>Sdk初始化、账户初始化等基本功能</li>
 * <li>游戏点击、关闭回调的监听器注册和清理</li>
 * <li>获取游戏列表、最近游戏列表等</li>
 * <li>启动游戏等</li>
 */
public class CmGameSdk {

    /**
     * 特效view
     */
    private static CmGameTopView moveView;

    /**
     * Kept in a static field, so the view set here is shared by every caller until it is replaced
     * or cleared with null.
     */
    public static void setMoveView(CmGameTopView moveView) {
        CmGameSdk.moveView = moveView;
    }

    public static CmGameTopView getMoveView() {
        return moveView;
    }

    /**
     * SDK信息，appId和appHost
     */
    private static CmGameAppInfo appInfo = createDefaultAppInfo();

    /**
     * 游戏SDK初始化状态标记
     */
    private static boolean initialized = false;
    /**
     * 创建默认的CmGameAppInfo对象
     *
     * @return CmGameAppInfo
     */
    private static CmGameAppInfo createDefaultAppInfo() {
        // The nested account and TT info objects are created empty, so code that reads appInfo
        // before initCmGameSdk finds non-null nested objects.
        CmGameAppInfo info = new CmGameAppInfo();
        info.setAccountInfo(new CmGameAppInfo.AccountInfo());
        info.setTtInfo(new CmGameAppInfo.TTInfo());
        return info;
    }

    /**
     * 初始化游戏中心SDK
     *
     * @param app         Application句柄
     * @param initAppInfo SDK相关信息
     * @param loader      图片加载器
     * @param isDebugMode 是否调试模式
     */
    public static void initCmGameSdk(Application app, CmGameAppInfo initAppInfo, IImageLoader loader, boolean isDebugMode) {
        // Both checks run before any global state is touched, so a missing app id or host throws
        // and leaves the SDK uninitialized; initAppInfo itself must not be null.
        if (TextUtils.isEmpty(initAppInfo.getAppId())) {
            throw new IllegalArgumentException("you must supply app_id");
        }
        if (TextUtils.isEmpty(initAppInfo.getAppHost())) {
            throw new IllegalArgumentException("you must supply base url");
        }

        Log.i("gamesdk_start", "initCmGameSdk version: 1.1.8_20200103205131");

        //记录Application对象
        ContextWrapper ctx = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                // Returns the wrapped Application directly instead of asking it for its own
                // application context; this wrapper is the context handed to GameSdkGlobals and to
                // the key-value store below.
                return getBaseContext();
            }
        };

        // The id and host are trimmed and written back into initAppInfo before being copied, so
        // GameSdkGlobals and the appInfo stored later hold the same values.
        initAppInfo.setAppId(StringUtils.trimTrailingChars(initAppInfo.getAppId(), new char[]{}));
        GameSdkGlobals.setAppId(initAppInfo.getAppId());
        initAppInfo.setAppHost(StringUtils.trimTrailingChars(initAppInfo.getAppHost(), new char[]{}));
        GameSdkGlobals.setAppHost(initAppInfo.getAppHost());

        GameSdkGlobals.setAppContext(ctx);
        GameSdkGlobals.setDebugMode(isDebugMode);
        GameSdkGlobals.setMute(initAppInfo.isMute());
        GameSdkGlobals.setQuitGameConfirmFlag(initAppInfo.isQuitGameConfirmFlag());
        GameSdkGlobals.setQuitGameConfirmRecommend(initAppInfo.isQuitGameConfirmRecommand());
        GameSdkGlobals.setQuitGameConfirmTip(initAppInfo.getQuitGameConfirmTip());
        // The Application stored here is what initX5 and startH5Game read later, so it must be set
        // before initX5 runs at the end of this method.
        GameSdkGlobals.setApplication(app);
        GameSdkGlobals.setImageLoader(loader);
        KeyValueStoreHolder.setStore(new SharedPrefsImpl(ctx));
        GameSdkGlobals.setScreenOn(initAppInfo.isScreenOn());
        GameSdkGlobals.setRewarded(initAppInfo.isRewarded());
        GameSdkGlobals.setShowVip(initAppInfo.isShowVip());

        // The flag is set before SdkInitializer runs, and that call's exceptions are only logged,
        // so a failure there still leaves account setup and game launch usable.
        appInfo = initAppInfo;
        initialized = true;
        try {
            SdkInitializer.init(app);
        } catch (Exception e) {
            Log.e("gamesdk_start", "initCmGameSdk Infoc initialize exception: " + e.getMessage());
        }

        initX5();
    }

    /**
     * 上次SDK账户初始化时间
     */
    private static long lastAccountInitTime = 0;

    /**
     * 初始化SDK账户信息
     */
    public static void initCmGameAccount() {
        if (!initialized) {
            Log.e("gamesdk_start", "please call[init Account] after init");
            return;
        }
        long curTime = System.currentTimeMillis();
        // Calls within 5000 ms of the last accepted one are dropped. If one is accepted at time t,
        // a call at t+3000 gives 3000 < 5000 and returns, while one at t+6000 proceeds.
        // lastAccountInitTime starts at 0, so the first call falls far outside the window.
        if (curTime > 0 && (curTime - lastAccountInitTime < 5000)) {
            Log.i("gamesdk_start", "initCmGameAccount repeat called and curTime: " + curTime + " sInitAccountTime: " + lastAccountInitTime);
            return;
        }
        // Only accepted calls move the window, so a stream of rejected calls does not keep
        // extending it; login is ensured and the token refreshed before the game-data fetches
        // start.
        lastAccountInitTime = curTime;
        Log.i("gamesdk_start", "initCmGameAccount right");
        //确保账户初始化完成
        LoginManager.getInstance().ensureLogin();
        //刷新token
        LoginManager.getInstance().refreshToken();
        //初始化游戏信息
        initGameData();
    }

    /**
     * 恢复SDK账户信息
     *
     * @param payload SDK账户信息
     */
    public static void restoreCmGameAccount(String payload) {
        // Unlike the other account calls there is no early return here: the initialized flag is
        // passed through and LoginManager decides what to do with a payload that arrives before
        // init.
        LoginManager.getInstance().updateRestorePayload(initialized, payload);
    }

    /**
     * 清理SDK账户信息
     */
    public static void clearCmGameAccount() {
        if (!initialized) {
            Log.e("gamesdk_start", "please call[clearCmGameAccount] after initCmGameSdk");
            return;
        }
        Log.i("gamesdk_start", "clearCmGameAccount");
        // The web cache and stored login are cleared first and ensureLogin runs afterwards, so it
        // starts from an empty login state rather than the old one.
        WebViewCacheUtils.clearWebViewCache();
        LoginManager.getInstance().clearLoginInfo();
        LoginManager.getInstance().ensureLogin();
    }

    /**
     * SDK游戏信息初始化
     *
     * <li>游戏信息初始化</li>
     * <li>游戏分类信息初始化</li>
     * <li>游戏广告信息初始化</li>
     * <li>可快玩推荐信息初始化</li>
     */
    private static void initGameData() {
        //刷新游戏列表数据
        GameDataSync.fetchGameInfo();
        //刷新游戏分类页签信息
        GameDataSync.fetchClassifyTabs();
        //广告配置信息
        GameDataSync.fetchAdConfig(appInfo.getAppId(), appInfo.isDefaultGameList());
        // The quit recommendation is fetched only when the flag copied from initAppInfo at init is
        // on; the other three fetches run on every accepted initCmGameAccount.
        if (GameSdkGlobals.isQuitGameConfirmRecommend()) {
            //拉取可快玩推荐
            GameDataSync.fetchQuitRecommend(appInfo.getAppId(), appInfo.isDefaultGameList());
        }
    }

    /**
     * 设置进入游戏，点击返回按钮回调监听器
     *
     * @param callback 回调监听器
     */
    public static void setGameClickCallback(IAppCallback callback) {
        // Each set/remove pair below works the same way: GameSdkGlobals keeps one listener per
        // kind, a new set replaces the previous listener, and remove stores null.
        GameSdkGlobals.setAppCallback(callback);
    }

    /**
     * 删除点击游戏的监听器
     */
    public static void removeGameClickCallback() {
        GameSdkGlobals.setAppCallback(null);
    }

    /**
     * 设置游玩时间回调监听器
     *
     * <li>当点击了返回按钮退出游戏后会回调单次游玩时间</li>
     *
     * @param callback 回调监听器
     */
    public static void setGamePlayTimeCallback(IGamePlayTimeCallback callback) {
        GameSdkGlobals.setPlayTimeCallback(callback);
    }

    /**
     * 删除游玩时间回调监听器
     */
    public static void removeGamePlayTimeCallback() {
        GameSdkGlobals.setPlayTimeCallback(null);
    }

    /**
     * 设置退出游戏回调监听器
     *
     * <li>监听游戏的退出</li>
     *
     * @param callback 回调监听器
     */
    public static void setGameExitInfoCallback(IGameExitInfoCallback callback) {
        GameSdkGlobals.setExitInfoCallback(callback);
    }

    /**
     * 删除退出游戏监听器
     */
    public static void removeGameExitInfoCallback() {
        GameSdkGlobals.setExitInfoCallback(null);
    }

    /**
     * 设置广告消息监听器
     *
     * @param callback 回调监听器
     */
    public static void setGameAdCallback(IGameAdCallback callback) {
        GameSdkGlobals.setAdCallback(callback);
    }

    /**
     * 删除广告消息监听器
     */
    public static void removeGameAdCallback() {
        GameSdkGlobals.setAdCallback(null);
    }

    /**
     * 设置账户信息监听器
     *
     * @param callback 回调监听器
     */
    public static void setGameAccountCallback(IGameAccountCallback callback) {
        GameSdkGlobals.setAccountCallback(callback);
    }

    /**
     * 删除账户监听器
     */
    public static void removeGameAccountCallback() {
        GameSdkGlobals.setAccountCallback(null);
    }

    /**
     * 设置游戏列表准备完毕监听器
     *
     * @param callback 回调监听器
     */
    public static void setGameListReadyCallback(IGameListReadyCallback callback) {
        GameSdkGlobals.setGameListReadyCallback(callback);
    }

    /**
     * 删除游戏列表准备完毕监听器
     */
    public static void removeGameListReadyCallback() {
        GameSdkGlobals.setGameListReadyCallback(null);
    }

    /**
     * 获取全部游戏列表
     *
     * @return 游戏列表
     */
    public static List<GameInfo> getGameInfoList() {
        // Checks the cache first, and a cached entry whose game list is null counts as a miss. On
        // a miss the data is loaded within this call through GameDataLoader and cached, and null
        // is returned if the cache is still empty afterwards.
        CmGameSdkInfo sdkInfo = GameDataCache.getSdkInfo();
        if (sdkInfo != null && sdkInfo.getGameList() != null) {
            return sdkInfo.getGameList();
        }
        //缓存中没有时重新加载
        GameDataCache.cacheSdkInfo(GameDataLoader.getGameSdkInfo());
        if (GameDataCache.getSdkInfo() != null) {
            return GameDataCache.getSdkInfo().getGameList();
        }
        return null;
    }

    /**
     * 根据gameId获取游戏信息
     *
     * @return 游戏信息
     */
    public static GameInfo getGameInfoByGameId(String gameId) {
        // Does a linear scan over getGameInfoList, which may load data on a cache miss. The first
        // game whose id matches is returned; an empty id or no match gives null.
        if (TextUtils.isEmpty(gameId)) {
            return null;
        }
        List<GameInfo> gameInfos = getGameInfoList();
        if (gameInfos != null) {
            for (GameInfo gameInfo : gameInfos) {
                if (TextUtils.equals(gameId, gameInfo.getGameId())) {
                    return gameInfo;
                }
            }
        }
        return null;
    }

    /**
     * 获取游戏分类页签
     *
     * @return 游戏分类页签列表
     */
    public static List<CmGameClassifyTabInfo> getGameClassifyTabsData() {
        // Follows the same cache-then-load pattern as getGameInfoList, with vip tabs filtered out
        // of whichever list is returned.
        CmGameClassifyTabsInfo classifyTabsInfo = GameDataCache.getClassifyTabs();
        if (classifyTabsInfo != null && classifyTabsInfo.getTabs() != null) {
            return removeVipTabs(classifyTabsInfo.getTabs());
        }
        GameDataCache.cacheClassifyTabs(GameDataLoader.loadClassifyTabsInfo());
        if (GameDataCache.getClassifyTabs() != null) {
            return removeVipTabs(GameDataCache.getClassifyTabs().getTabs());
        }
        return null;
    }

    private static List<CmGameClassifyTabInfo> removeVipTabs(List<CmGameClassifyTabInfo> tabs) {
        // When showVip is on, the loop breaks on its first element and the list comes back whole;
        // otherwise every tab of type vip is removed from the given list in place. For example,
        // with showVip off, types [game, vip, game] become [game, game]. An empty list is returned
        // at once.
        Iterator<CmGameClassifyTabInfo> iterator = tabs.iterator();
        while (iterator.hasNext()) {
            CmGameClassifyTabInfo tabInfo = iterator.next();
            if (GameSdkGlobals.isShowVip()) {
                break;
            }
            if ("vip".equals(tabInfo.getType())) {
                iterator.remove();
            }
        }

        return tabs;
    }

    /**
     * 获取热门游戏列表
     *
     * @return 热门游戏列表
     */
    public static List<GameInfo> getHotGameInfoList() {
        List<GameInfo> gameList = getGameInfoList();
        List<CmGameClassifyTabInfo> tabs = getGameClassifyTabsData();

        // Only the first tab left after vip filtering is used to group the games; null comes back
        // when either the game list or the tabs are null or empty.
        if (gameList != null && gameList.size() > 0 && tabs != null && tabs.size() > 0) {
            GameClassifyManager manager = new GameClassifyManager().load(gameList, tabs.get(0));
            // Returns the group whose title equals this fixed string in that first tab's grouping.
            return manager.getGamesByTitle("热门推荐");
        }

        return null;
    }

    /**
     * 获取新游列表
     *
     * @return 新游列表
     */
    public static List<GameInfo> getNewGameInfoList() {
        List<GameInfo> gameList = getGameInfoList();
        List<CmGameClassifyTabInfo> tabs = getGameClassifyTabsData();

        if (gameList != null && gameList.size() > 0 && tabs != null && tabs.size() > 0) {
            GameClassifyManager manager = new GameClassifyManager().load(gameList, tabs.get(0));
            // Works the same as getHotGameInfoList except for the group title it looks up.
            return manager.getGamesByTitle("最近上新");
        }

        return null;
    }

    /**
     * 获取最近游玩列表
     *
     * @return 最近游玩游戏信息列表
     */
    public static List<GameInfo> getLastPlayGameInfoList() {
        // Asks the last-played store for six entries.
        return LastPlayedStore.getRecentGameInfos(6);
    }

    /**
     * 判断gameId对应的游戏是否存在
     *
     * @param gameId gameId
     * @return 判断gameId对应的游戏是否存在
     */
    public static boolean hasGame(String gameId) {
        // Empty ids are rejected before the lookup, which may otherwise load game data on a cache
        // miss.
        if (TextUtils.isEmpty(gameId)) {
            return false;
        }
        GameInfo gameInfo = getGameInfoByGameId(gameId);
        return gameInfo != null;
    }

    /**
     * 打开H5游戏
     *
     * @param gameInfo h5
     */
    public static void startH5Game(GameInfo gameInfo) {
        // The Application and context are only set by initCmGameSdk, so calling this before init
        // throws.
        if (GameSdkGlobals.getApplication() == null || GameSdkGlobals.getAppContext() == null) {
            throw new IllegalStateException("initCmGameSdk failed, check");
        }
        //用户登陆
        LoginManager.getInstance().notifyNewSession();
        //确保token有效
        LoginManager.getInstance().refreshToken();
        // The session is renewed and the token refreshed before the activity opens, and the
        // activity is started from the stored wrapper context rather than from a caller's
        // activity.
        H5GameActivity.show(GameSdkGlobals.getAppContext(), gameInfo, null);
    }

    /**
     * 根据gameId打开H5游戏
     *
     * @param gameId gameId
     */
    public static void startH5Game(String gameId) {
        // An empty or unknown id gives null from the lookup and ends in the exception below.
        GameInfo gameInfo = getGameInfoByGameId(gameId);
        if (gameInfo == null) {
            throw new IllegalStateException("Game[" + gameId + "] not found");
        }

        startH5Game(gameInfo);
    }

    //初始化X5内核
    private static void initX5() {
        // Reads the Application stored by initCmGameSdk, which is why this call comes last in
        // init.
        X5Helper.initX5(GameSdkGlobals.getApplication());
    }

    /**
     * 已废弃，不执行任何操作
     */
    @Deprecated
    public static void onPageDestroy() {
    }

    public static String getVersion() {
        return "";
    }

    /**
     * 判断X5是否可用
     *
     * @return 判断X5是否可用
     */
    public static boolean getsX5InitSuccess() {
        return X5Helper.isX5InitSuccess();
    }

    /**
     * 设置appInfo
     */
    public static void setCmGameAppInfo(CmGameAppInfo info) {
        // Only the stored object changes: the values copied into GameSdkGlobals by initCmGameSdk
        // stay as they were, while initGameData reads the app id and default-list flag from the
        // new object.
        appInfo = info;
    }

    /**
     * 获取appInfo
     *
     * @return appInfo
     */
    public static CmGameAppInfo getCmGameAppInfo() {
        return appInfo;
    }


    /**
     * 读取已保存的游玩人数，没有时在10000~20000间随机生成，并保存
     */
    public static int getGamePlayNumbers(String gameId) {
        if (TextUtils.isEmpty(gameId)) {
            return 0;
        }

        // The game id itself is the preference key. A random default is computed on every call but
        // used only when nothing is stored, and writing the result back fixes it. The first call
        // for a game stores a number from the requested range, and later calls read that same
        // number.
        int num = PrefsHelper.getInt(gameId, RandomUtils.randomInRange(10000, 20000));
        PrefsHelper.putInt(gameId, num);
        return num;
    }

    /**
     * 游戏页面加载状态监听接口
     *
     * <p>游戏SDK需要提供给接入方游戏加载进度的状态指示，可以通过这个监听接口</p>
     * <p>该函数为设置监听，如果之前已设置其他状态监听，本次监听将会覆盖前次监听结果</p>
     *
     * @param gameStateCallback gameStateCallback
     */
    public static void setGameStateCallback(IGameStateCallback gameStateCallback) {
        // Replaces any earlier state listener, like the other setters.
        GameSdkGlobals.setGameStateCallback(gameStateCallback);
    }

    /**
     * 删除状态监听器
     */
    public static void removeGameStateCallback() {
        GameSdkGlobals.setGameStateCallback(null);
    }

}
