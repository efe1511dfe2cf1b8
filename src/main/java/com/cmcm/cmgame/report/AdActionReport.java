/*
 * Packs eight values into ContentValues under fixed keys and sends them to Tracker as one
 * gamemoneysdk_ad_action event.
 */
package com.cmcm.cmgame.report;

import android.content.ContentValues;

import com.do_.do_.do_.tracker.Tracker;

/**
 * One ad event: show, click, load error and so on, with the ad slot and where it was shown.
 */
public class AdActionReport {

    /**
     * Callers must keep the argument order; FallbackFeedAd, for example, passes the game name as
     * scene and leaves gameName empty.
     */
    public void reportAd(String gameName, String adId, String adTitle, byte action, String adPos,
                         String scene, String adType, String adSource) {
        ContentValues values = new ContentValues();
        values.put("gamename", gameName);
        values.put("adid", adId);
        values.put("adtitle", adTitle);
        values.put("action", action);
        values.put("adpos", adPos);
        values.put("scene", scene);
        values.put("adtype", adType);
        values.put("adsource", adSource);
        Tracker.report("gamemoneysdk_ad_action", values, false);
    }
}
