/*
 * Creates one process-wide manager that shows a loading-screen native ad only while the
 * "loading_cardad_switch" config value is true (its default). The manager keeps a single
 * NativeAdController built from the ID that AdIdProvider returns. loadAd preloads through that
 * controller. showAd either shows a cached ad or, when nothing was set up yet, builds the
 * controller and shows at once. release asks the controller to dismiss its ad.
 */
package com.cmcm.cmgame.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.cmcm.cmgame.gamedata.AdIdProvider;
import com.cmcm.cmgame.utils.PlayLimitUtils;

public class NativeAdManager {

    private static NativeAdManager instance;
    private NativeAdController adLoader;

    /**
     * The instance is built on the first call. The second null check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager();
                }
            }
        }
        return instance;
    }

    private NativeAdManager() {
    }

    public void loadAd() {
        boolean showAd = PlayLimitUtils.getConfigValue(
                "", "loading_cardad_switch", true, boolean.class).booleanValue();

        if (!showAd) {
            Log.i("gamesdk_ttNativeAdM", "loadAd adSwitch is false");
            return;
        }

        String codeId = AdIdProvider.getLoadingNativeId();
        if (TextUtils.isEmpty(codeId)) {
            return;
        }

        // The controller is made once, from the first non-empty ID, and is reused after that even
        // if AdIdProvider later returns another ID.
        if (adLoader == null) {
            adLoader = new NativeAdController(codeId);
        }

        adLoader.preloadAd();
    }

    public boolean showAd(final ViewGroup adContainer, final String gameName,
                          final String gameId) {
        boolean showAd = PlayLimitUtils.getConfigValue(
                "", "loading_cardad_switch", true, boolean.class).booleanValue();
        if (!showAd) {
            Log.i("gamesdk_ttNativeAdM", "showAd adSwitch is false");
            return false;
        }

        // With no preloaded controller, the new one shows directly and true is returned at once.
        // Otherwise the result is whatever showCachedAd reports.
        if (adLoader == null) {
            String codeId = AdIdProvider.getLoadingNativeId();
            if (TextUtils.isEmpty(codeId)) {
                return false;
            }
            adLoader = new NativeAdController(codeId);
            adLoader.showAd(adContainer, gameName, gameId);
            return true;
        }
        return adLoader.showCachedAd(adContainer, gameName, gameId);
    }

    public void release() {
        if (adLoader != null) {
            adLoader.dismissAd();
        }
    }
}
