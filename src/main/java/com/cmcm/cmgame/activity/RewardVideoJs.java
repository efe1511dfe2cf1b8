/*
 * JavaScript bridge for H5GameActivity. Game page script calls the inner RewardVideoJsInterface
 * methods, which forward ad requests, banner control, game naming and logging to the activity.
 * reportData fills query-string report data with fields the page did not supply, then routes it to
 * one report class chosen by the type string.
 */
package com.cmcm.cmgame.activity;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.report.GameLoadReport;
import com.cmcm.cmgame.report.GameTimeReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.report.H5WujinReport;
import com.cmcm.cmgame.report.TbsInfoReport;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.do_.do_.do_.do_.utils.NetworkUtils;
import com.cmcm.cmgame.utils.X5Helper;

/**
 *  Description: H5GameActivity JavascriptInterface
 */

public class RewardVideoJs {

  private H5GameActivity activity;

  /**
   * Every bridge call targets this activity, which also supplies the game type and the X5 state.
   */
  public RewardVideoJs(H5GameActivity activity) {
    this.activity = activity;
  }

  /**
   * Declared as an inner class so its methods can reach the activity field. Bridge methods run on
   * a WebView thread, not the UI thread.
   */
  public class RewardVideoJsInterface {

    @JavascriptInterface
    public void setRewardVideoADId(String pos_id) {
    }

    @JavascriptInterface
    public void setInteractionPosId(String pos_id) {
      Log.d("gamesdk_Reward", "setInteractionPosId");
      activity.setInteractionPosId();
    }

    @JavascriptInterface
    public void setBannerAdId(String pos_id) {
      activity.setBannerAdId();
    }

    @JavascriptInterface
    public void showInteractionAd() {
      activity.showInteractionAd();
    }

    /**
     * Setting the game name also mutes the activity.
     */
    @JavascriptInterface
    public void setGameName(String gameName) {
      activity.setGameName(gameName);
      activity.mute();
    }

    @JavascriptInterface
    public void startRewardVideo() {
      Log.d("gamesdk_Reward", "startRewardVideo");
      // Without an active network a toast is shown and no ad is requested; otherwise the ad is
      // shown on the UI thread.
      if (NetworkUtils.isActiveNetworkConnected(activity)) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            activity.showTTRewardAd();
          }
        });
      } else {
        Toast.makeText(activity, R.string.cmgame_sdk_net_error_text, Toast.LENGTH_SHORT).show();
      }
    }

    @JavascriptInterface
    public void Log(String msg) {
      Log.d("gamesdk_Reward", "Log and msg: " + msg);
    }

    /**
     * data is handled as a query string, and each missing field is appended with a leading '&'.
     * Types are tested in order with contains, so a type matching several substrings goes to the
     * first match and a type matching none is dropped.
     */
    @JavascriptInterface
    public void reportData(String type, String data) {
      // Empty type or data means nothing is reported.
      if (type.isEmpty() || data.isEmpty()) {
        return;
      }

      if (type.contains("_game_h5_wujin")) {
        // uptime2
        if (!(data.contains("&uptime2=") || data.startsWith("uptime2="))) {
          long uptime = System.currentTimeMillis() / 1000L;
          data += "&uptime2=" + uptime;
        }
        // 网络type
        if (!(data.contains("&network=") || data.startsWith("network="))) {
          data += "&network=" + NetworkUtils.getNetworkType(GameSdkGlobals.getAppContext());
        }
        // game_ver
        if (!(data.contains("&game_ver=") || data.startsWith("game_ver="))) {
          // game_ver and sdk_ver are appended with empty values when absent.
          data += "&game_ver=";
        }
        // sdk_ver
        if (!(data.contains("&sdk_ver=") || data.startsWith("sdk_ver="))) {
          data += "&sdk_ver=";
        }
        // game_type
        if (!(data.contains("&game_type=") || data.startsWith("game_type="))) {
          data += "&game_type=";
          data += activity.getGameType();
        }
        // The x5 field is appended every time, even if data already contains one.
        data += getX5Param();
        new H5WujinReport().report(data);
      } else if (type.contains("_gametime")) {
        // 网络type
        if (!(data.contains("&network=") || data.startsWith("network="))) {
          data += "&network=" + NetworkUtils.getNetworkType(GameSdkGlobals.getAppContext());
        }
        // game_ver
        if (!(data.contains("&game_ver=") || data.startsWith("game_ver="))) {
          data += "&game_ver=";
        }
        data += getX5Param();
        new GameTimeReport().report(data);
      } else if (type.contains("_business_h5game_errmsg")) {
        // uptime2
        if (!(data.contains("&uptime2=") || data.startsWith("uptime2="))) {
          long uptime = System.currentTimeMillis() / 1000L;
          data += "&uptime2=" + uptime;
        }
        // 网络type
        if (!(data.contains("&network=") || data.startsWith("network="))) {
          data += "&network=" + NetworkUtils.getNetworkType(GameSdkGlobals.getAppContext());
        }
        new H5ErrorReport().report(data);
      } else if (type.contains("_tbs_info_report")) {
        // Outside X5, version 0 and an empty package are sent.
        int tbs_version = 0;
        String tbs_package = "";
        if (activity.isX5()) {
          tbs_version = X5Helper.sTbsCoreVersion;
          tbs_package = X5Helper.sPackageName;
        }
        data += "&version=1";
        data += "&tbs_version=" + tbs_version;
        data += "&tbs_package=" + tbs_package;
        new TbsInfoReport().report(data);
      } else if (type.contains("_gameload")) {
        // Load reports always carry scene 0 and the x5 field.
        data += "&scene=" + 0;
        data += getX5Param();
        GameLoadReport.reportLoad(data);
      }
    }

    /**
     * Returns "&x5=2" when the activity runs on X5, otherwise "&x5=1".
     */
    private String getX5Param() {
      int x5Num = 1;
      if (activity.isX5()) {
        x5Num = 2;
      }
      return "&x5=" + x5Num;
    }

    @JavascriptInterface
    public void showBanner() {
      Log.d("gamesdk_Reward", "showBanner");
      activity.showBanner();
    }

    @JavascriptInterface
    public void hideBanner() {
      Log.d("gamesdk_Reward", "hideBanner");
      activity.hideBanner();
    }
  }

}
