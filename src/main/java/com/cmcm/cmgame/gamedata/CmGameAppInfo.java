/*
 * Holds the SDK's app configuration as a Gson-mapped object. It covers the app id and host, and
 * feature switches for the game list, quit confirmation, mute, screen-on, rewards and VIP display.
 * Nested blocks hold account data, list-ad switches, and ad unit ids with size settings.
 * @SerializedName binds each field to its JSON key, so renaming a Java field or accessor leaves
 * the wire format alone, while editing an annotation changes it. Field initializers supply the
 * values used when a key is absent. Nested objects are read and replaced whole through plain
 * getters and setters, with no validation.
 */
package com.cmcm.cmgame.gamedata;

import com.google.gson.annotations.SerializedName;

public class CmGameAppInfo {

  /**
   * appId and appHost start as empty strings rather than null, so a config that omits them still
   * yields non-null strings.
   */
  @SerializedName("appid")
  private String appId = "";
  @SerializedName("apphost")
  private String appHost = "";
  /**
   * These switches, and quitGameConfirmRecommand below, start as true. mute, screenOn, rewarded
   * and showVip start as false. A config that omits a key keeps the matching default.
   */
  @SerializedName("defaultGameList")
  private boolean defaultGameList = true;
  @SerializedName("quitGameConfirmFlag")
  private boolean quitGameConfirmFlag = true;
  /**
   * The three nested blocks are created up front. A config without account_info, tt_info or
   * game_list_ad therefore still yields objects carrying their own defaults, and the getters
   * return non-null unless a setter stores null.
   */
  @SerializedName("account_info")
  private AccountInfo accountInfo = new AccountInfo();
  @SerializedName("tt_info")
  private TTInfo ttInfo = new TTInfo();
  @SerializedName("game_list_ad")
  private GameListAdInfo gameListAdInfo = new GameListAdInfo();
  @SerializedName("mute")
  private boolean mute = false;
  @SerializedName("screenOn")
  private boolean screenOn = false;
  /**
   * The annotation string is the key matched against the JSON, spelled exactly as written. The
   * Java field name plays no part in parsing.
   */
  @SerializedName("quitGameConfirmRecommand")
  private boolean quitGameConfirmRecommand = true;
  @SerializedName("quitGameConfirmTip")
  private String quitGameConfirmTip = "";
  @SerializedName("rewarded")
  private boolean rewarded = false;
  @SerializedName("showVip")
  private boolean showVip = false;

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getAppHost() {
    return appHost;
  }

  public void setAppHost(String appHost) {
    this.appHost = appHost;
  }

  public boolean isDefaultGameList() {
    return defaultGameList;
  }

  public void setDefaultGameList(boolean defaultGameList) {
    this.defaultGameList = defaultGameList;
  }

  public boolean isQuitGameConfirmFlag() {
    return quitGameConfirmFlag;
  }

  public void setQuitGameConfirmFlag(boolean quitGameConfirmFlag) {
    this.quitGameConfirmFlag = quitGameConfirmFlag;
  }

  public boolean isQuitGameConfirmRecommand() {
    return quitGameConfirmRecommand;
  }

  public void setQuitGameConfirmRecommand(boolean quitGameConfirmRecommand) {
    this.quitGameConfirmRecommand = quitGameConfirmRecommand;
  }

  public String getQuitGameConfirmTip() {
    return quitGameConfirmTip;
  }

  public void setQuitGameConfirmTip(String quitGameConfirmTip) {
    this.quitGameConfirmTip = quitGameConfirmTip;
  }

  public AccountInfo getAccountInfo() {
    return accountInfo;
  }

  /**
   * Setters swap in the given object itself, so a block a caller fetched earlier is no longer the
   * one this config holds.
   */
  public void setAccountInfo(AccountInfo accountInfo) {
    this.accountInfo = accountInfo;
  }

  public TTInfo getTtInfo() {
    return ttInfo;
  }

  public void setTtInfo(TTInfo ttInfo) {
    this.ttInfo = ttInfo;
  }

  public GameListAdInfo getGameListAdInfo() {
    return gameListAdInfo;
  }

  public void setGameListAdInfo(GameListAdInfo gameListAdInfo) {
    this.gameListAdInfo = gameListAdInfo;
  }

  public boolean isMute() {
    return mute;
  }

  public boolean isScreenOn() {
    return screenOn;
  }

  public void setMute(boolean mute) {
    this.mute = mute;
  }

  public void setScreenOn(boolean screenOn) {
    this.screenOn = screenOn;
  }

  public boolean isRewarded() {
    return rewarded;
  }

  public void setRewarded(boolean rewarded) {
    this.rewarded = rewarded;
  }

  public boolean isShowVip() {
    return showVip;
  }

  public void setShowVip(boolean showVip) {
    this.showVip = showVip;
  }

  /**
   * Account data from account_info. uid starts at 0 and both tokens start as empty strings when
   * their keys are missing.
   */
  public static final class AccountInfo {

    @SerializedName("uid")
    private long uid = 0;
    @SerializedName("token")
    private String token = "";
    @SerializedName("gameToken")
    private String gameToken = "";

    public long getUid() {
      return uid;
    }

    public void setUid(long uid) {
      this.uid = uid;
    }

    public String getToken() {
      return token;
    }

    public void setToken(String token) {
      this.token = token;
    }

    public String getGameToken() {
      return gameToken;
    }

    public void setGameToken(String gameToken) {
      this.gameToken = gameToken;
    }
  }

  /**
   * Switches for ads in the game list's hot, new and more sections, each defaulting to true. The
   * int under more_game_list_ad_internal defaults to 3 when its key is absent.
   */
  public static final class GameListAdInfo {

    @SerializedName("hot_game_list_ad_show")
    private boolean hotGameListAdShow = true;
    @SerializedName("new_game_list_ad_show")
    private boolean newGameListAdShow = true;

    @SerializedName("more_game_list_ad_show")
    private boolean moreGameListAdShow = true;
    @SerializedName("more_game_list_ad_internal")
    private int moreGameListAdInternal = 3;

    public void setHotGameListAdShow(boolean hotGameListAdShow) {
      this.hotGameListAdShow = hotGameListAdShow;
    }

    public boolean getHotGameListAdShow() {
      return hotGameListAdShow;
    }

    public void setNewGameListAdShow(boolean newGameListAdShow) {
      this.newGameListAdShow = newGameListAdShow;
    }

    public boolean getNewGameListAdShow() {
      return newGameListAdShow;
    }

    public void setMoreGameListAdShow(boolean moreGameListAdShow) {
      this.moreGameListAdShow = moreGameListAdShow;
    }

    public boolean getMoreGameListAdShow() {
      return moreGameListAdShow;
    }

    public void setMoreGameListAdInternal(int moreGameListAdInternal) {
      this.moreGameListAdInternal = moreGameListAdInternal;
    }

    public int getMoreGameListAdInternal() {
      return moreGameListAdInternal;
    }
  }

  /**
   * Ad unit ids and size configs read from tt_info. Every String id defaults to an empty string.
   * The four TTExpressAdConfig fields have no initializer, so they stay null when their keys are
   * missing, and code reading them has to allow for null.
   */
  public static final class TTInfo {

    @SerializedName("reward_video_id")
    private String rewardVideoId = "";

    @SerializedName("banner_id")
    private String bannerId = "";

    @SerializedName("inter_id")
    private String interId = "";

    //游戏结束界面插屏id
    @SerializedName("inter_end_id")
    private String interEndId = "";

    @SerializedName("full_video_id")
    private String fullVideoId = "";

    @SerializedName("native_banner_id")
    private String nativeBannerId = "";

    //loading界面原生id
    @SerializedName("loading_native_id")
    private String loadingNativeId = "";

    //banner模板id
    @SerializedName("express_banner_id")
    private String expressBannerId = "";

    //插屏模板化id
    @SerializedName("express_interaction_id")
    private String expressInteractionId = "";

    //banner模板配置
    @SerializedName("express_banner_config")
    private TTExpressAdConfig expressBannerConfig;

    //插屏模板配置
    @SerializedName("express_interaction_config")
    private TTExpressAdConfig expressInteractionConfig;

    //游戏列表list模板化
    @SerializedName("game_list_express_feed_config")
    private TTExpressAdConfig gameListExpressFeedConfig;

    //游戏退出信息流模板配置
    @SerializedName("game_quit_express_feed_config")
    private TTExpressAdConfig gameQuitExpressFeedConfig;

    //游戏列表new/hot区域插屏模板广告id
    @SerializedName("gamelist_express_interaction_id")
    private String gamelistExpressInteractionId = "";

    //游戏列表more区域信息流广告id
    @SerializedName("gamelist_feed_id")
    private String gameListFeedId = "";

    //游戏列表more区域模板信息流广告id
    @SerializedName("gamelist_express_feed_id")
    private String gameListExpressFeedId = "";

    //加载框过渡页广告id
    @SerializedName("gameload_exadid")
    private String gameLoadExadId = "";

    //游戏结束信息流广告id
    @SerializedName("game_end_feed_ad_id")
    private String gameEndFeedAdId = "";

    //游戏结束模板信息流广告id
    @SerializedName("game_end_express_feed_ad_id")
    private String gameEndExpressFeedAdId = "";

    public String getRewardVideoId() {
      return rewardVideoId;
    }

    public void setRewardVideoId(String rewardVideoId) {
      this.rewardVideoId = rewardVideoId;
    }

    public String getBannerId() {
      return bannerId;
    }

    public void setBannerId(String bannerId) {
      this.bannerId = bannerId;
    }

    public String getInterId() {
      return interId;
    }

    public void setInterId(String interId) {
      this.interId = interId;
    }

    public String getInterEndId() {
      return interEndId;
    }

    public void setInterEndId(String interEndId) {
      this.interEndId = interEndId;
    }

    public String getFullVideoId() {
      return fullVideoId;
    }

    public void setFullVideoId(String fullVideoId) {
      this.fullVideoId = fullVideoId;
    }

    /**
     * The accessor name uses an underscore, but parsing binds through the field's annotation,
     * native_banner_id, so the two names need not agree.
     */
    public String getNative_banner_id() {
      return nativeBannerId;
    }

    public void setNative_banner_id(String nativeBannerId) {
      this.nativeBannerId = nativeBannerId;
    }

    public String getLoadingNativeId() {
      return loadingNativeId;
    }

    public void setLoadingNativeId(String loadingNativeId) {
      this.loadingNativeId = loadingNativeId;
    }

    public String getExpressBannerId() {
      return expressBannerId;
    }

    public void setExpressBannerId(String expressBannerId) {
      this.expressBannerId = expressBannerId;
    }

    public String getExpressInteractionId() {
      return expressInteractionId;
    }

    public void setExpressInteractionId(String expressInteractionId) {
      this.expressInteractionId = expressInteractionId;
    }

    public String getGamelistExpressInteractionId() {
      return gamelistExpressInteractionId;
    }

    public void setGamelistExpressInteractionId(String gamelistExpressInteractionId) {
      this.gamelistExpressInteractionId = gamelistExpressInteractionId;
    }

    public String getGameListFeedId() {
      return gameListFeedId;
    }

    public void setGameListFeedId(String gameListFeedId) {
      this.gameListFeedId = gameListFeedId;
    }

    public String getGameListExpressFeedId() {
      return gameListExpressFeedId;
    }

    public void setGameListExpressFeedId(String gameListExpressFeedId) {
      this.gameListExpressFeedId = gameListExpressFeedId;
    }

    public TTExpressAdConfig getExpressBannerConfig() {
      return expressBannerConfig;
    }

    public void setExpressBannerConfig(TTExpressAdConfig expressBannerConfig) {
      this.expressBannerConfig = expressBannerConfig;
    }

    public TTExpressAdConfig getExpressInteractionConfig() {
      return expressInteractionConfig;
    }

    public void setExpressInteractionConfig(TTExpressAdConfig expressInteractionConfig) {
      this.expressInteractionConfig = expressInteractionConfig;
    }

    public TTExpressAdConfig getGameListExpressFeedConfig() {
      return gameListExpressFeedConfig;
    }

    public void setGameListExpressFeedConfig(TTExpressAdConfig gameListExpressFeedConfig) {
      this.gameListExpressFeedConfig = gameListExpressFeedConfig;
    }

    public TTExpressAdConfig getGameQuitExpressFeedConfig() {
      return gameQuitExpressFeedConfig;
    }

    public void setGameQuitExpressFeedConfig(TTExpressAdConfig gameQuitExpressFeedConfig) {
      this.gameQuitExpressFeedConfig = gameQuitExpressFeedConfig;
    }

    /**
     * Parsing binds through the field's annotation, gameload_exadid, so this accessor's name has
     * no effect on the JSON.
     */
    public String getGameLoad_EXADId() {
      return gameLoadExadId;
    }

    public void setGameLoad_EXADId(String gameLoadExadId) {
      this.gameLoadExadId = gameLoadExadId;
    }

    public String getGameEndFeedAdId() {
      return gameEndFeedAdId;
    }

    public void setGameEndFeedAdId(String gameEndFeedAdId) {
      this.gameEndFeedAdId = gameEndFeedAdId;
    }

    public String getGameEndExpressFeedAdId() {
      return gameEndExpressFeedAdId;
    }

    public void setGameEndExpressFeedAdId(String gameEndExpressFeedAdId) {
      this.gameEndExpressFeedAdId = gameEndExpressFeedAdId;
    }
  }

  /**
   * Width and height for a template ad, read from express_width and express_height. Both are plain
   * ints, so a missing key leaves 0.
   */
  public static final class TTExpressAdConfig {

    @SerializedName("express_width")
    private int expressWidth;

    @SerializedName("express_height")
    private int expressHeight;

    public int getExpress_width() {
      return expressWidth;
    }

    public void setExpress_width(int expressWidth) {
      this.expressWidth = expressWidth;
    }

    public int getExpress_height() {
      return expressHeight;
    }

    public void setExpress_height(int expressHeight) {
      this.expressHeight = expressHeight;
    }
  }
}
