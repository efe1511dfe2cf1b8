package com.cmcm.cmgame.gamedata.bean;

/**
 * 描述： 游戏的广告配置（GameInfo的h5GameADConfig）。No member of it is read.
 */
public class H5GameADConfig {
}
