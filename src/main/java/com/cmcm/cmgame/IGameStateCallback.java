package com.cmcm.cmgame;

/**
 * 游戏状态变化的回调。
 */
public interface IGameStateCallback {
  /**
   * 游戏状态变化时触发。
   *
   * @param currentgamestate 游戏状态信息
   */
  void gameStateCallback(int currentgamestate);
}
