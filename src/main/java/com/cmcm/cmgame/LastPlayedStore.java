/*
 * Keeps a short play history as a JSON list of PlayGameBean under the LASTPLAY_GAMELIST
 * preference, oldest first and newest last. recordPlay rewrites that list and broadcasts
 * cmgamesdk_notifychange. The readers parse the list and keep only its newest entries, and
 * getRecentGameInfos maps those to full GameInfo objects, newest first.
 */
package com.cmcm.cmgame;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.bean.PlayGameBean;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.PrefsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LastPlayedStore {

  /**
   * Returns null when there is no history or no game catalogue. It walks the history from its end,
   * so the most recently played game comes first. History IDs absent from the catalogue are
   * dropped, and a failure on one entry only skips that entry.
   */
  public static List<GameInfo> getRecentGameInfos(int count) {
    List<PlayGameBean> playGameBeanList = getPlayGameBeans(count);
    if (playGameBeanList == null || playGameBeanList.isEmpty()) {
      return null;
    }

    List<GameInfo> gameinfoList = CmGameSdk.getGameInfoList();
    if (gameinfoList == null || gameinfoList.isEmpty()) {
      return null;
    }
    int playListSize = playGameBeanList.size();
    List<GameInfo> finalGameInfoList = new ArrayList<>();
    // 从最近玩过的游戏开始，依次匹配对应的游戏信息
    for (int index = playListSize - 1; index >= 0; index--) {
      try {
        PlayGameBean playGameBean = playGameBeanList.get(index);
        for (GameInfo gameInfo : gameinfoList) {
          if (gameInfo != null && TextUtils
              .equals(playGameBean
                  .getGameId(), gameInfo.getGameId())) {
            finalGameInfoList.add(gameInfo);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return finalGameInfoList;
  }

  public static List<PlayGameBean> getRecentPlayGames() {
    return getPlayGameBeans(3);
  }

  /**
   * Keeps the last count entries as a view of the parsed list; for example, 6 stored with count 3
   * gives entries 3 to 5. An empty preference or a parse failure yields a new empty list.
   */
  public static List<PlayGameBean> getPlayGameBeans(int count) {
    try {
      String cacheString = PrefsHelper
          .getString("LASTPLAY_GAMELIST", "");
      if (!TextUtils.isEmpty(cacheString)) {
        Gson gson = new Gson();
        List<PlayGameBean> playGameBeans = gson.fromJson(cacheString,
            new TypeToken<List<PlayGameBean>>() {

            }.getType());
        if (playGameBeans != null && playGameBeans.size() > count) {
          int playListSize = playGameBeans.size();
          playGameBeans = playGameBeans.subList(playListSize - count, playListSize);
        }
        return playGameBeans;
      }
    } catch (Exception e) {
      Log.e("gamesdk_GameData", "fetch last play games error", e);
    }
    return new ArrayList<>();
  }

  /**
   * Plays shorter than 5 seconds or without a game ID are ignored. The game's earlier entry, if
   * any, is removed and a fresh one is appended at the end, then the oldest is dropped once there
   * are more than 6. With a to f stored, playing c gives a, b, d, e, f, c, while a new g gives b
   * to g.
   */
  public static void recordPlay(String gameId, int seconds) {
    if (gameId == null || seconds < 5) {
      return;
    }

    List<PlayGameBean> cacheList = getPlayGameBeans(6);
    if (cacheList.isEmpty()) {
      PlayGameBean playGame = new PlayGameBean();
      playGame.setGameId(gameId);
      playGame.setLastPlayTime(System.currentTimeMillis());
      cacheList.add(playGame);
    } else {
      int indexToDrop = -1;
      for (int index = 0; index < cacheList.size(); index++) {
        PlayGameBean bean = cacheList.get(index);
        if (TextUtils.equals(bean.getGameId(), gameId)) {
          indexToDrop = index;
          break;
        }
      }
      if (indexToDrop != -1) {
        cacheList.remove(indexToDrop);
      }

      PlayGameBean playGameBean = new PlayGameBean();
      playGameBean.setGameId(gameId);
      playGameBean.setLastPlayTime(System.currentTimeMillis());
      cacheList.add(playGameBean);
    }

    if (cacheList.size() > 6) {
      cacheList.remove(0);
    }

    if (cacheList.size() > 0) {
      Gson gson = new Gson();
      String lastPlayGameString = gson.toJson(cacheList);
      PrefsHelper
          .putString("LASTPLAY_GAMELIST", lastPlayGameString);

      if (GameSdkGlobals.getAppContext() != null) {
        LocalBroadcastManager.getInstance(GameSdkGlobals.getAppContext())
            .sendBroadcast(new Intent("cmgamesdk_notifychange"));
      }
      for (PlayGameBean playGameBean : cacheList) {
        Log.d("gamesdk_GameData", "gameId: " + playGameBean.getGameId());
      }
    }
  }
}
