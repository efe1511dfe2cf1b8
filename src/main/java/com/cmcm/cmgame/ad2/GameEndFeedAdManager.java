/*
 * A process-wide singleton that keeps at most one template ad and one non-template ad, each
 * created lazily from the AdIdProvider ids. loadAd preloads whichever id is configured, and showAd
 * uses an existing instance (template first) or else creates one and loads and shows it. The
 * config switch gates loading and showing but not dismissAd.
 */
package com.cmcm.cmgame.ad2;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.cmcm.cmgame.gamedata.AdIdProvider;
import com.cmcm.cmgame.utils.PlayLimitUtils;

/**
 * 穿山甲游戏退出信息流广告
 */
public class GameEndFeedAdManager {
    /**
     * Created lazily on the first getInstance call.
     */
    private static GameEndFeedAdManager instance = null;
    public static GameEndFeedAdManager getInstance() {
        // The check outside the lock skips locking once the instance exists, and the check inside
        // stops two racing callers from both creating it.
        if (instance == null) {
            synchronized (GameEndFeedAdManager.class) {
                if (instance == null) {
                    instance = new GameEndFeedAdManager();
                }
            }
        }
        return instance;
    }

    private GameEndFeedAdManager() {

    }

    /**
     * Once created, each instance is kept, so its queued ad survives between loads; later id
     * changes do not replace it.
     */
    private ExpressFeedAd expressAd;
    private FallbackFeedAd fallbackAd;

    /**
     * 预加载广告
     */
    public void loadAd() {
        // 广告开关
        boolean adSwitch = PlayLimitUtils.getConfigValue("", "game_end_feed_ad_switch", true, boolean.class);
        // The switch is read with true as the default, and it is checked on every load and show.
        if(!adSwitch){
            Log.i("gamesdk_ttFeedAdM", "loadAd switch is off");
            return;
        }

        // A template ad ID takes priority; the non-template ID is used only when the template ID
        // is empty.
        String expressId = AdIdProvider.getGameEndExpressFeedAdId();
        if (!TextUtils.isEmpty(expressId)) {
            if(expressAd == null){
                expressAd = new ExpressFeedAd(expressId);
            }
            expressAd.preload();
            return;
        }

        String adId = AdIdProvider.getGameEndFeedAdId();
        // When both ids are empty, nothing is loaded.
        if (!TextUtils.isEmpty(adId)) {
            if(fallbackAd == null){
                fallbackAd = new FallbackFeedAd(adId);
            }
            fallbackAd.preload();
        }
    }

    /**
     * 展示信息流广告
     * @param container 父容器
     * @return true-展示信息流广告；false-不展示信息流广告
     */
    public boolean showAd(ViewGroup container, String gameName, String gameId) {
        // 广告开关
        boolean adSwitch = PlayLimitUtils.getConfigValue("", "game_end_feed_ad_switch", true, boolean.class);
        if(!adSwitch){
            Log.i("gamesdk_ttFeedAdM", "showAd switch is off");
            return false;
        }

        // 模板信息流
        if (expressAd != null) {
            // An existing template instance wins even if it holds no ad; its own showAd then hides
            // the container, preloads and returns false.
            return expressAd.showAd(container, gameName, gameId);
        }

        // Without a preloaded instance, loading starts and true is returned before any ad has
        // arrived.
        if (!TextUtils.isEmpty(AdIdProvider.getGameEndExpressFeedAdId())) {
            expressAd = new ExpressFeedAd(AdIdProvider.getGameEndExpressFeedAdId());
            expressAd.loadAndShowAd(container, gameName, gameId);
            return true;
        }

        // 非模板信息流广告
        if (fallbackAd != null) {
            // This is reached only when there is no template instance and the template id is
            // empty.
            return fallbackAd.showAd(container, gameName, gameId);
        }

        if (!TextUtils.isEmpty(AdIdProvider.getGameEndFeedAdId())) {
            fallbackAd = new FallbackFeedAd(AdIdProvider.getGameEndFeedAdId());
            fallbackAd.loadAndShowAd(container, gameName, gameId);
            return true;
        }

        // Neither ad ID is configured.
        return false;
    }

    /**
     * 隐藏信息流广告
     */
    public void dismissAd() {
        // Both are dismissed because either may have been shown.
        if (expressAd != null) {
            expressAd.dismissAd();
        }
        if (fallbackAd != null) {
            fallbackAd.dismissAd();
        }
    }
}
