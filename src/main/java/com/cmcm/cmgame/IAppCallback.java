package com.cmcm.cmgame;

/**
 * 游戏中点击行为的回调。
 */
public interface IAppCallback {
  /**
   * 发生点击时触发。
   *
   * @param action 行为信息
   * @param gamename 游戏
   */
  void gameClickCallback(String action, String gamename);
}
