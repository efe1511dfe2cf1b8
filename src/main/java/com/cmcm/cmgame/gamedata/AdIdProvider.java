/*
 * Answers ad slot ids and game-list ad settings for the SDK. Each id getter prefers the AdInfo
 * carried by the SDK info, looking first in GameDataCache and then in GameDataLoader, and falls
 * back to the TT info of the app info registered with CmGameSdk when that AdInfo is missing or
 * holds an empty id. The express ad configs and the game-list display flags and interval come only
 * from the app info, with no SDK-info override.
 */
package com.cmcm.cmgame.gamedata;

import android.text.TextUtils;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.gamedata.bean.AdInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;

public class AdIdProvider {

  /**
   * A cached SdkInfo whose AdInfo is null falls through to the loader; null comes back only when
   * neither source has an AdInfo.
   */
  private static AdInfo findAdInfo() {
    CmGameSdkInfo sdkInfo = GameDataCache.getSdkInfo();
    if (sdkInfo != null && sdkInfo.getAdInfo() != null) {
      return sdkInfo.getAdInfo();
    }
    sdkInfo = GameDataLoader.getGameSdkInfo();
    if (sdkInfo != null && sdkInfo.getAdInfo() != null) {
      return sdkInfo.getAdInfo();
    }
    return null;
  }

  /**
   * 获取游戏视频广告位id
   */
  public static String getFullVideoId() {
    // findAdInfo is run up to three times here, and each run looks up the cache again. If the
    // cached AdInfo exists but this id is empty, the loader's AdInfo is never consulted and the
    // result comes straight from the TT app info; an empty string counts as absent.
    if (findAdInfo() != null && !TextUtils.isEmpty(findAdInfo().getFullVideoId())) {
      return findAdInfo().getFullVideoId();
    }
    // The fallback dereferences the app info and its TT info with no null check, so both must be
    // set on CmGameSdk before any id getter runs.
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getFullVideoId();
  }

  /**
   * 获取游戏视频广告位id
   */
  public static String getRewardVideoId() {
    if (findAdInfo() != null && !TextUtils.isEmpty(findAdInfo().getRewardVideoId())) {
      return findAdInfo().getRewardVideoId();
    }
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getRewardVideoId();
  }

  /**
   * 获取Native banner广告位id
   */
  public static String getNativeBannerId() {
    if (findAdInfo() != null && !TextUtils.isEmpty(findAdInfo().getNative_banner_id())) {
      return findAdInfo().getNative_banner_id();
    }
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getNative_banner_id();
  }

  /**
   * 获取游戏video loading广告位id
   */
  public static String getLoadingNativeId() {
    if (findAdInfo() != null && !TextUtils.isEmpty(findAdInfo().getLoading_native_id())) {
      return findAdInfo().getLoading_native_id();
    }
    // The fallback uses getLoadingNativeId while the AdInfo side uses getLoading_native_id; each
    // getter pairs one AdInfo field with its own TT info field.
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getLoadingNativeId();
  }

  /**
   * 获取插屏广告位id，TT平台
   *
   * @return 插屏广告位id，TT平台
   */
  public static String getInterstitialId() {
    if (findAdInfo() != null && !TextUtils.isEmpty(findAdInfo().getInterId())) {
      return findAdInfo().getInterId();
    }
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getInterId();
  }

  public static String getExpressBannerId() {
    if (findAdInfo() != null && !TextUtils.isEmpty(findAdInfo().getExpressBannerId())) {
      return findAdInfo().getExpressBannerId();
    }
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getExpressBannerId();
  }

  public static String getExpressInteractionId() {
    if (findAdInfo() != null && !TextUtils.isEmpty(findAdInfo().getExpressInteractionId())) {
      return findAdInfo().getExpressInteractionId();
    }
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getExpressInteractionId();
  }

  /**
   * The four express config getters read only the app-level TT info and take no override from the
   * SDK info.
   */
  public static CmGameAppInfo.TTExpressAdConfig getExpressInteractionConfig() {
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getExpressInteractionConfig();
  }

  public static CmGameAppInfo.TTExpressAdConfig getExpressBannerConfig() {
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getExpressBannerConfig();
  }

  public static CmGameAppInfo.TTExpressAdConfig getGameListExpressFeedConfig() {
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getGameListExpressFeedConfig();
  }
  public static CmGameAppInfo.TTExpressAdConfig getGameQuitExpressFeedConfig() {
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getGameQuitExpressFeedConfig();
  }
  /**
   * 热门游戏推荐 游戏列表tab 是否显示广告
   */
  public static boolean isHotGameListAdShow() {
    // The game-list flags and the interval read the app info's game-list settings directly, so
    // that object must be non-null too.
    return CmGameSdk.getCmGameAppInfo().getGameListAdInfo().getHotGameListAdShow();
  }

  /**
   * 新游游戏推荐 游戏列表tab 是否显示广告
   */
  public static boolean isNewGameListAdShow() {
    return CmGameSdk.getCmGameAppInfo().getGameListAdInfo().getNewGameListAdShow();
  }

  /**
   * 更多游戏 游戏列表tab 是否显示广告
   */
  public static boolean isMoreGameListAdShow() {
    return CmGameSdk.getCmGameAppInfo().getGameListAdInfo().getMoreGameListAdShow();
  }

  /**
   * 更多游戏 单个tab广告间隔
   */
  public static int getMoreGameListAdInterval() {
    return CmGameSdk.getCmGameAppInfo().getGameListAdInfo().getMoreGameListAdInternal();
  }

  /**
   * 全屏插屏广告广告位id，用于游戏列表tab，tt平台
   */
  public static String getGamelistExpressInteractionId() {
    // Same lookup order as the other id getters: the SDK info's AdInfo when it has a non-empty id,
    // otherwise the TT app info.
    if (findAdInfo() != null && !TextUtils.isEmpty(findAdInfo().getGamelistExpressInteractionId())) {
      return findAdInfo().getGamelistExpressInteractionId();
    }
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getGamelistExpressInteractionId();
  }

  public static String getGameListFeedId() {
    if (findAdInfo() != null && !TextUtils.isEmpty(findAdInfo().getGameListFeedId())) {
      return findAdInfo().getGameListFeedId();
    }
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getGameListFeedId();
  }

  public static String getGameListExpressFeedId() {
    if (findAdInfo() != null && !TextUtils.isEmpty(findAdInfo().getGameListExpressFeedId())) {
      return findAdInfo().getGameListExpressFeedId();
    }
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getGameListExpressFeedId();
  }


  /**
   * 获取游戏Load EXAD广告位id
   */
  public static String getGameLoadExadId() {
    if (findAdInfo() != null && !TextUtils.isEmpty(findAdInfo().getGameLoad_EXADId())) {
      return findAdInfo().getGameLoad_EXADId();
    }
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getGameLoad_EXADId();
  }

  public static String getGameEndFeedAdId() {
    if (findAdInfo() != null && !TextUtils.isEmpty(findAdInfo().getGameEndFeedAdId())) {
      return findAdInfo().getGameEndFeedAdId();
    }
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getGameEndFeedAdId();
  }

  public static String getGameEndExpressFeedAdId() {
    if (findAdInfo() != null && !TextUtils.isEmpty(findAdInfo().getGameEndExpressFeedAdId())) {
      return findAdInfo().getGameEndExpressFeedAdId();
    }
    return CmGameSdk.getCmGameAppInfo().getTtInfo().getGameEndExpressFeedAdId();
  }
}
