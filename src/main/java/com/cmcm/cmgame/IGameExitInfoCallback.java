package com.cmcm.cmgame;

/**
 * 游戏退出信息的回调。
 */
public interface IGameExitInfoCallback {
  /**
   * 结束游戏时触发。
   *
   * @param gameexitInfo 退出信息
   */
  void gameExitInfoCallback(String gameexitInfo);
}
