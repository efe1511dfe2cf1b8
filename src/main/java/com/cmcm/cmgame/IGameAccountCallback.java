package com.cmcm.cmgame;

/**
 * 游戏账号信息的回调。
 */
public interface IGameAccountCallback {

  /**
   * 回调游戏内用户账号信息。
   *
   * @param accountinfo 游戏内用户账号信息
   */
  void onGameAccount(String accountinfo);
}
