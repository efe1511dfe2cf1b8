package com.cmcm.cmgame;

/**
 * 游戏游玩时长的回调。
 */
public interface IGamePlayTimeCallback {
  /**
   * 回调游戏的游玩时长。
   *
   * @param gamename 游戏
   * @param gameplaytime 游玩时长
   */
  void gamePlayTimeCallback(String gamename, int gameplaytime);
}
