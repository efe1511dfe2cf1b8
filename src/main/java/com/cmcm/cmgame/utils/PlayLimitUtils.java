/*
 * Decides whether a game play is allowed under a two-stage count. It also reads interaction-ad
 * settings from a cached nested config and converts them to a requested type. canPlayGame uses a
 * per-game first-play counter and flag, then a day counter and last-play time shared by all games,
 * all stored through PrefsHelper. The ad config is loaded once into GameDataCache. Lookups search
 * the app's group first and the common section second.
 */
package com.cmcm.cmgame.utils;

import android.text.TextUtils;

import com.cmcm.cmgame.IGameAdCallback;
import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.gamedata.AdConfigLoader;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class PlayLimitUtils {

    /**
     *游戏可玩性判断：初始可玩、每天可玩
     * */
    public static boolean canPlayGame(String gameId,int firstTimeLimit,int dailyPlayLimit) {
        boolean canPlay = false;
        //首次玩未达到数字，记录次数，不可玩
        int firstPlayNum = getFirstPlayNum(gameId);
        // Example with firstTimeLimit 2 and dailyPlayLimit 3 on one day. Calls 1-2 count up and
        // return false, and call 3 sets the flag and returns true. Call 4 finds no earlier play
        // time, resets the day counter and returns false. Calls 5-7 count 1 to 3 and return false,
        // and call 8 sees 3, resets and returns true. From then on, one call in four returns true.
        if (firstPlayNum < firstTimeLimit) {
            // With a limit of 0 this stage is skipped, so the very first call sets the flag and
            // returns true.
            PrefsHelper.putInt("key_first_play_num_" + gameId,firstPlayNum + 1);
        } else if (!PrefsHelper.getBoolean("key_first_play_first_" + gameId, false)) {
            //首次玩达到数字，记录
            PrefsHelper.putBoolean("key_first_play_first_" + gameId, true);
            canPlay = true;
        } else if (isLastPlayToday()) {//每天玩上了多少个次，超过就选择是否可玩
            //每天玩，记录玩的次数
            int todayPlayGameNum = getTodayPlayGameNum();
            // This branch is reached only after the flag is set. isLastPlayToday, evaluated just
            // before it, writes the current time, so the last-play time is first stored on the
            // call after the flag.
            PrefsHelper.putInt("key_today_play_game_num_",todayPlayGameNum + 1);
            // Compares the count read before the increment, so the call that finds dailyPlayLimit
            // already counted is let through and restarts the count.
            if (todayPlayGameNum >= dailyPlayLimit) {
                //选择是否放行
                PrefsHelper.putInt("key_today_play_game_num_",0);
                canPlay = true;
            }
        } else {
            //重置次数，从第一次开始记录
            PrefsHelper.putInt("key_today_play_game_num_",0);
        }

        return canPlay;
    }

    /**
     * @return Number of games played today.
     */
    private static int getTodayPlayGameNum() {
        return PrefsHelper.getInt("key_today_play_game_num_",0);
    }

    /**
     * Records the current play time and judges whether the previous play was today.
     *
     * @return True if so, false otherwise.
     */
    private static boolean isLastPlayToday() {
        // Reads the old time before overwriting it, so the result describes the previous call. A
        // stored 0 means no earlier play and counts as not today.
        long lastPlayTime = PrefsHelper.getLong("key_last_play_game_",0);
        PrefsHelper.putLong("key_last_play_game_",System.currentTimeMillis());
        if (lastPlayTime == 0) {
            return false;
        } else {
            return isSameDay(lastPlayTime);
        }
    }


    /**
     * judge today
     *
     * @return True if the timestamp falls on today's date.
     */
    public static boolean isSameDay(long timestamp) {
        // Compares year, month and day in the default time zone, so 23:59 and 00:01 are different
        // days while any two times on one date match.
        Date date = new Date(timestamp);
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(new Date());
        Calendar beforeCal = Calendar.getInstance();
        beforeCal.setTime(date);
        return (todayCal.get(Calendar.YEAR) == beforeCal.get(Calendar.YEAR))
                && (todayCal.get(Calendar.MONTH) == beforeCal.get(Calendar.MONTH))
                && (todayCal.get(Calendar.DAY_OF_MONTH) == beforeCal.get(Calendar.DAY_OF_MONTH));
    }


    /**
     * Get the first play count.
     *
     * @return First play count.
     */
    private static int getFirstPlayNum(String gameId) {
        return PrefsHelper.getInt("key_first_play_num_" + gameId,0);
    }

    /**
     * 通知游戏关于广告的操作
     *
     * @param gameId game Id
     * @param adType ad type
     * @param adEvent ad event
     */
    public static void notifyGameAdAction(String gameId,int adType,int adEvent) {

        // The callback receives "" instead of null. The call does nothing when no callback is set.
        if (gameId == null) {
            gameId = "";
        }

        IGameAdCallback adCallback = GameSdkGlobals.getAdCallback();
        if (adCallback != null) {
            adCallback.onGameAdAction(gameId,adType,adEvent);
        }
    }

    /**
     * 获取广告相关配置
     */
    public static CmGameAdConfig getAdConfig() {
        // When the cache is empty, loads the config and caches it. Callers must still handle a
        // null return, as getInteractionAdConfigValue does.
        if (GameDataCache.getAdConfig() != null) {
            return GameDataCache.getAdConfig();
        }
        GameDataCache.cacheAdConfig(AdConfigLoader.loadAdConfig());
        return GameDataCache.getAdConfig();
    }




    /**
     * 获取广告相关配置项，先查广告组配置，再查通用配置
     *
     * @param gameId 游戏Id
     */
    private static Object getInteractionAdConfigValue(String gameId,String configKey,Object defaultValue) {

        // Lookup order: group game entry, group "default", common game entry, common "default",
        // then defaultValue. If the group game entry lacks the key but the group default has it,
        // the group default wins over a common game-specific value.
        CmGameAdConfig cmGameAdConfig = getAdConfig();
        if (cmGameAdConfig != null && cmGameAdConfig.getAdConfig() != null) {

            //step 1,查询组广告组特有配置
            String adGroup = GameSdkGlobals.getAppId();
            // Each level is cast to Map, so a non-map value at that level throws
            // ClassCastException, which reaches the caller.
            Map groupAdConfig = (Map)cmGameAdConfig.getAdConfig().get(adGroup);
            if (groupAdConfig != null) {
                Map groupInteractionAdConfig = (Map)groupAdConfig.get("interactionADConfig");
                if (groupInteractionAdConfig != null) {

                    Map gameAdConfigItem = (Map)groupInteractionAdConfig.get(gameId);
                    // containsKey means a key present with a null value returns null instead of
                    // falling through to later levels.
                    if (gameAdConfigItem != null && gameAdConfigItem.containsKey(configKey)) {
                        return gameAdConfigItem.get(configKey);
                    }


                    Map defaultConfig = (Map)groupInteractionAdConfig.get("default");
                    if (defaultConfig != null && defaultConfig.containsKey(configKey)) {
                        return defaultConfig.get(configKey);
                    }
                }
            }

            //step 2，查询通用配置
            Map commonAdConfig = (Map)cmGameAdConfig.getAdConfig().get("common");
            if (commonAdConfig != null) {

                Map commonInteractionAdConfig = (Map)commonAdConfig.get("interactionADConfig");
                if (commonInteractionAdConfig != null) {

                    Map commonGameAdConfigItem = (Map)commonInteractionAdConfig.get(gameId);
                    if (commonGameAdConfigItem != null && commonGameAdConfigItem.containsKey(configKey)) {
                        return commonGameAdConfigItem.get(configKey);
                    }

                    Map commonDefaultConfig = (Map)commonInteractionAdConfig.get("default");
                    if (commonDefaultConfig != null && commonDefaultConfig.containsKey(configKey)) {
                        return commonDefaultConfig.get(configKey);
                    }

                }
            }
        }

        return defaultValue;
    }

    public static <T> T getConfigValue(String gameId,String configKey,T defaultValue,Class<T> cls) {
        // defaultValue is returned by the lookup when nothing matches, so it is converted too:
        // Integer 5 becomes "5" and then 5.
        Object value = getInteractionAdConfigValue(gameId,configKey,defaultValue);

        String objStr = "";
        if (value != null) {
            objStr = value.toString();
        }

        if (!TextUtils.isEmpty(objStr)) {
            try {
                if (cls.equals(Integer.class) || cls.equals(int.class)) {
                    // Parses as a double and truncates: "3.7" gives 3 and "5" gives 5. Values
                    // beyond int range saturate at Integer.MAX_VALUE or MIN_VALUE.
                    return (T)(Integer)(int)Double.valueOf(objStr).doubleValue();
                } else if (cls.equals(Long.class) || cls.equals(long.class)) {
                    // Long.valueOf rejects "3.0"; the exception is caught and defaultValue is
                    // returned.
                    return (T)Long.valueOf(objStr);
                } else if (cls.equals(Boolean.class) || cls.equals(boolean.class)) {
                    // Any text other than "true", ignoring case, gives false.
                    return (T)Boolean.valueOf(objStr);
                } else if (cls.equals(Short.class) || cls.equals(short.class)) {
                    return (T)new Short(objStr);
                } else if (cls.equals(Float.class) || cls.equals(float.class)) {
                    return (T)Float.valueOf(objStr);
                } else if (cls.equals(Double.class) || cls.equals(double.class)) {
                    return (T)Double.valueOf(objStr);
                } else if (cls.equals(Byte.class) || cls.equals(byte.class)) {
                    return (T)Byte.valueOf(objStr);
                } else if (cls.equals(Character.class) || cls.equals(char.class)) {
                    return (T)(Character)objStr.charAt(0);
                } else if (cls.equals(String.class)) {
                    return (T)objStr;
                }

                // Types not listed above fall back to defaultValue.
                return defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }


}
