package com.cmcm.cmgame;

/**
 * 游戏中广告事件的回调。
 */
public interface IGameAdCallback {
  /**
   * 当游戏中产生广告相关事件时触发.
   *
   * @param gameId 游戏 ID
   * @param action 广告处理类型
   * @param rs 广告回调类型
   */
  void onGameAdAction(String gameId, int action, int rs);
}
