package com.cmcm.cmgame;

/**
 * 当游戏列表数据加载完成后触发
 */
public interface IGameListReadyCallback {
  /**
   * 游戏列表数据加载完成后回调
   */
  void onGameListReady();
}
