/*
 * Passes a requested feed-ad preload count to one of two ad managers, and clears the loaded ads of
 * both. The count goes to ExpressFeedAdManager when AdIdProvider returns an express feed id for
 * the game list, and otherwise to FeedAdManager. releaseAllAds calls destroyAd on both managers,
 * whichever one was used.
 */
package com.cmcm.cmgame.utils;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.ad2.ExpressFeedAdManager;
import com.cmcm.cmgame.ad2.FeedAdManager;
import com.cmcm.cmgame.gamedata.AdIdProvider;

/**
 * 预加载广告。
 */
public class AdPreloader {
    /**
     * 预加载信息流广告。
     *
     * @param size 广告个数
     */
    public static void preloadFeedAd(int size) {
        // A zero or negative count reaches neither manager; it is only logged.
        if (size <= 0) {
            Log.i("gamesdk_adHelper", "preLoadGameListFeedAd adSize: " + size);
            return;
        }
        if (!TextUtils.isEmpty(AdIdProvider.getGameListExpressFeedId())) {
            ExpressFeedAdManager.getInstance().setNeedLoadSize(size);
        } else {
            FeedAdManager.getInstance().setNeedLoadSize(size);
        }
    }

    public static void releaseAllAds() {
        ExpressFeedAdManager.getInstance().destroyAd();

        FeedAdManager.getInstance().destroyAd();
    }
}
