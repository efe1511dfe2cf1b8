/*
 * Resolves the ad configuration, preferring a JSON copy saved in the app's files directory over
 * the JSON file bundled in assets, and parses both with Gson. Every failure on either path (no
 * directory, empty file, parse error) is logged and turned into null instead of an exception.
 */
package com.cmcm.cmgame.gamedata;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.utils.AssetReader;
import com.cmcm.cmgame.utils.FileUtil;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.PathUtils;
import com.google.gson.Gson;

import java.io.File;

public class AdConfigLoader {

  /**
   * 获取广告配置信息
   */
  public static CmGameAdConfig loadAdConfig() {
    CmGameAdConfig externalConfig = loadExternalAdConfig();
    // A saved config that parses but has a null or empty ad list is passed over, so it cannot hide
    // the bundled defaults.
    if (externalConfig != null
        && externalConfig.getAdConfig() != null && externalConfig.getAdConfig().size() > 0) {
      Log.d("gamesdk_AdPool", "getAdConfig from saved data");
      return externalConfig;
    }
    String fileData = AssetReader.readAssetAsString(GameSdkGlobals.getAppContext(),
        "cmgamesdk_ad_config.json");
    if (TextUtils.isEmpty(fileData)) {
      Log.d("gamesdk_AdPool", "getAdConfig asset file data not found");
      return null;
    }

    try {
      // Unlike the saved copy, the asset result is returned without checking its ad list, so it
      // may be empty.
      CmGameAdConfig config = new Gson().fromJson(fileData, CmGameAdConfig.class);
      Log.d("gamesdk_AdPool", "getAdConfig assets data " + config);
      return config;
    } catch (Exception e) {
      Log.e("gamesdk_AdPool","getAdConfig parse assets data error", e);
      return null;
    }
  }

  private static CmGameAdConfig loadExternalAdConfig() {
    // load saved json as string from the app files dir
    File appFilesDir = FileUtil.getAppFilesDir(GameSdkGlobals.getAppContext());
    // Without a files directory there is no saved copy, and null sends loadAdConfig on to the
    // asset.
    if (appFilesDir == null) {
      return null;
    }
    String fileDataString = FileUtil.readFile(
        PathUtils.ensureEndsWithSeparator(appFilesDir.getPath()) + "cmgamenet_ad_config.json");

    // parse
    if (TextUtils.isEmpty(fileDataString)) {
      Log.d("gamesdk_AdPool","external data empty");
      return null;
    }

    try {
      return new Gson().fromJson(fileDataString, CmGameAdConfig.class);
    } catch (Exception e) {
      Log.e("gamesdk_AdPool","parse external data error", e);
      return null;
    }
  }
}
