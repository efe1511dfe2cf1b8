/*
 * Holds process-wide static caches of the SDK info, the category tabs, the ad config and the
 * quit-recommend data. Each cache method ignores null input and fills an empty slot with whatever
 * it gets. After that, a slot is replaced only by data marked as remote, so remote data can
 * replace local data but local data never replaces a cached entry. The writers are synchronized on
 * the class, and the getters read without locking.
 */
package com.cmcm.cmgame.cache;

import android.text.TextUtils;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.gamedata.GameDataLoader;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.CmQuitRecommendInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.List;

public class GameDataCache {

    private static CmGameSdkInfo sdkInfo;
    private static CmGameClassifyTabsInfo classifyTabsInfo;
    private static CmGameAdConfig adConfig;
    private static CmQuitRecommendInfo quitRecommendInfo;

    /**
     * Input with a null or empty game list is ignored. For example, a local info cached first is
     * replaced by a later remote one, and a local info that arrives after that is ignored.
     */
    public static synchronized void cacheSdkInfo(CmGameSdkInfo info) {
        if (info == null || info.getGameList() == null || info.getGameList().size() == 0) {
            return;
        }

        // 已有缓存时只用远程数据覆盖
        if (sdkInfo == null || info.isFromRemote()) {
            sdkInfo = info;
        }
    }

    public static CmGameSdkInfo getSdkInfo() {
        return sdkInfo;
    }

    public static synchronized void cacheClassifyTabs(CmGameClassifyTabsInfo info) {
        if (info == null || info.getTabs() == null || info.getTabs().size() == 0) {
            return;
        }

        if (classifyTabsInfo == null || info.isFromRemote()) {
            classifyTabsInfo = info;
        }
    }

    public static CmGameClassifyTabsInfo getClassifyTabs() {
        return classifyTabsInfo;
    }

    public static synchronized void cacheAdConfig(CmGameAdConfig info) {
        if (info == null || info.getAdConfig() == null || info.getAdConfig().size() == 0) {
            return;
        }

        if (adConfig == null || info.isFromRemote()) {
            adConfig = info;
        }
    }

    /**
     * Unlike the other writers, this one accepts an info with an empty or null quit-game list.
     */
    public static synchronized void cacheQuitRecommend(CmQuitRecommendInfo info) {
        if (info == null) {
            return;
        }
        if (quitRecommendInfo == null || info.isFromRemote()) {
            quitRecommendInfo = info;
        }
    }

    /**
     * When nothing usable is cached, the locally loaded list is cached first and returned, even
     * when a cached remote config (with an empty list) keeps its place in the cache.
     */
    public static List<CmQuitRecommendInfo.QuitRecommendItemBean> getQuitRecommendList(){
        if (quitRecommendInfo == null || quitRecommendInfo.getQuitGameList() == null
                || quitRecommendInfo.getQuitGameList().size() <= 0) {
            final List<CmQuitRecommendInfo.QuitRecommendItemBean> recommendList =
                    GameDataLoader.loadQuitRecommendList();
            final CmQuitRecommendInfo info = new CmQuitRecommendInfo();
            info.setQuitGameList(recommendList);
            cacheQuitRecommend(info);
            return recommendList;
        }
        return quitRecommendInfo.getQuitGameList();
    }

    public static CmGameAdConfig getAdConfig() {
        return adConfig;
    }

    /**
     * A linear search by exact id that returns the first match, or null if the SDK's game list is
     * null or holds no match.
     */
    public static GameInfo findGameById(String gameId) {
        if (CmGameSdk.getGameInfoList() == null) {
            return null;
        }

        for (GameInfo gameInfo : CmGameSdk.getGameInfoList()) {
            if (TextUtils.equals(gameId, gameInfo.getGameId())) {
                return gameInfo;
            }
        }
        return null;
    }
}
