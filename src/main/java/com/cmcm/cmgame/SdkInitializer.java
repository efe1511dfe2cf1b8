/*
 * Configures the statistics Tracker and starts it with the application, a DeviceInfo and the
 * device fields from buildDeviceValues. The other Tracker setup calls come before Tracker.init.
 */
package com.cmcm.cmgame;

import android.app.Application;
import android.content.ContentValues;

import com.cmcm.cmgame.utils.AppVersion;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.do_.do_.do_.do_.device.DeviceInfo;
import com.do_.do_.do_.tracker.Tracker;

/**
 * Description： 上报 SDK 初始化.
 */

public class SdkInitializer {

  public static void init(Application application) {
    // Debug mode and logging are both switched off for the tracker.
    Tracker.setDebugMode(false);
    ContentValues basicValues = buildDeviceValues(application);
    DeviceInfo deviceInfo = new DeviceInfo(application);
    Tracker.setServerUrl(GameSdkGlobals.host("https://stats.example"));
    Tracker.setDatFileInputStream(application.getResources().openRawResource(R.raw.kfmt));
    Tracker.setLogEnabled(false);
    Tracker.init(application, "gamemoneysdk_public", basicValues, 394, deviceInfo);
  }

  /**
   * Collects device and SDK identifiers into ContentValues. mcc, mnc and accountid are fixed at 0,
   * uptime is fixed at 1000, and imei and mac are left empty.
   */
  public static ContentValues buildDeviceValues(Application context) {
    ContentValues values = new ContentValues();
    values.put("xaid", DeviceUtils.getAndroidId(context));
    values.put("ver", AppVersion.getVersionCode(context));
    values.put("cn", GameSdkGlobals.getAppId());
    values.put("mcc", 0);
    values.put("mnc", 0);
    values.put("brand", DeviceUtils.getBrand());
    values.put("model", DeviceUtils.getModel());
    values.put("api_level", DeviceUtils.getSdkInt());

    DeviceUtils.RomInfo romInfo = DeviceUtils.getRomInfo();
    String rom = romInfo.getName();
    // A null ROM name is stored as an empty string, and a null ROM version falls back to the ROM
    // name as read.
    if (rom == null) {
      values.put("rom", "");
    } else {
      values.put("rom", rom);
    }
    String romVersion = romInfo.getVersion();
    if (romVersion == null) {
      values.put("rom_ver", rom);
    } else {
      values.put("rom_ver", romVersion);
    }

    values.put("iid", GameSdkGlobals.getSdkVersion());
    values.put("cube_ver", CmGameSdk.getVersion());
    values.put("accountid", 0);
    values.put("uptime", 1000);
    values.put("imei", "");
    values.put("mac", "");
    return values;
  }
}
