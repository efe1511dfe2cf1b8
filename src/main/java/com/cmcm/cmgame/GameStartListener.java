package com.cmcm.cmgame;

/**
 * Description：游戏开始的监听
 */

public interface GameStartListener {

  /**
   * 开始选中的游戏
   */
  void onGameSelected(String gameid);
}
