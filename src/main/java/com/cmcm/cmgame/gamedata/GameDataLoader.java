/*
 * Loads the game catalogue, the classify tabs and the quit-recommend list as Gson beans. It
 * prefers a JSON copy saved in the app's files directory and falls back to a JSON file bundled in
 * the app's assets. Each public loader accepts the saved result only when it is non-null and its
 * list is non-empty; otherwise it returns the asset result, which may itself be null. The four
 * read helpers differ only in their source (files directory or assets) and in whether Gson gets a
 * Class or a reflective Type. No state is kept, so every call rereads and reparses the files.
 */
package com.cmcm.cmgame.gamedata;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.CmQuitRecommendInfo;
import com.cmcm.cmgame.utils.AssetReader;
import com.cmcm.cmgame.utils.FileUtil;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.PathUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class GameDataLoader {

    /**
     * For example, a saved file holding {"tabs":[]} parses without error but has 0 tabs, so the
     * bundled cmgamesdk_classify_tabs_1.json is parsed instead.
     */
    public static CmGameClassifyTabsInfo loadClassifyTabsInfo() {
        CmGameClassifyTabsInfo cmGameClassifyInfo = readSavedFile(
                "cmgamenet_classify_info_1.json", CmGameClassifyTabsInfo.class);

        if (cmGameClassifyInfo != null) {
            // A missing "tabs" key leaves tabs null, which is handled the same way as an empty
            // list: both fall through to the asset copy.
            if (cmGameClassifyInfo.getTabs() != null && cmGameClassifyInfo.getTabs().size() > 0) {
                Log.d("gamesdk_GameData", "GameClassifyInfo from net file " + cmGameClassifyInfo);
                return cmGameClassifyInfo;
            } else {
                Log.d("gamesdk_GameData", "GameClassifyInfo from net file gameList is null");
            }
        }
        // Reached when the saved file is absent, empty, unparsable or has no tabs; this returns
        // null if the asset is also missing or invalid.
        return readAssetFile("cmgamesdk_classify_tabs_1.json", CmGameClassifyTabsInfo.class);
    }

    public static List<CmQuitRecommendInfo.QuitRecommendItemBean> loadQuitRecommendList() {
        // The file holds a bare JSON array, so the target is a generic List. An anonymous
        // TypeToken subclass keeps the element type that a Class literal loses to erasure. Without
        // it, Gson would build maps instead of QuitRecommendItemBean objects.
        List<CmQuitRecommendInfo.QuitRecommendItemBean> quitRecommendList = readSavedFileByType(
                "cmgamenet_quit_recommend_info.json",
                new TypeToken<List<CmQuitRecommendInfo.QuitRecommendItemBean>>() {
                }.getType());

        if (quitRecommendList != null) {
            // An empty saved list falls back to assets without writing the log line the other
            // loaders write for this case.
            if (quitRecommendList.size() > 0) {
                Log.d("gamesdk_GameData", "QuitRecommendInfo from net file " + quitRecommendList);
                return quitRecommendList;
            }
        }
        return readAssetFileByType(
                "cmgamesdk_quit_recommend_info.json",
                new TypeToken<List<CmQuitRecommendInfo.QuitRecommendItemBean>>() {
                }.getType());
    }

    /**
     * Accepts the saved catalogue only when game_lists is present and non-empty. ad_info is not
     * checked, so a saved file with games but no ad_info still wins over the asset.
     */
    private static CmGameSdkInfo loadGameSdkInfo() {
        CmGameSdkInfo cmGameSdkInfo = readSavedFile(
                "cmgamenetinfo.json", CmGameSdkInfo.class);

        if (cmGameSdkInfo != null) {
            if (cmGameSdkInfo.getGameList() != null && cmGameSdkInfo.getGameList().size() > 0) {
                Log.d("gamesdk_GameData", "GameInfo from net file " + cmGameSdkInfo);
                return cmGameSdkInfo;
            } else {
                Log.d("gamesdk_GameData", "GameInfo from net file gameList is null");
            }
        }

        return readAssetFile("cmgamesdkinfo.json", CmGameSdkInfo.class);
    }

    /**
     * A public wrapper with no caching: each call repeats both disk reads and the parsing.
     */
    public static CmGameSdkInfo getGameSdkInfo() {
        return loadGameSdkInfo();
    }

    /**
     * 读入网络数据文件(json文件)，并将其反序列化为指定类型的对象
     */
    private static <DataBean> DataBean readSavedFile(String fileName, Class<DataBean> dataBeanClass) {
        // A null files directory yields null, which the public loaders treat like a missing saved
        // file.
        File appFilesDir = FileUtil.getAppFilesDir(GameSdkGlobals.getAppContext());

        if (appFilesDir == null) {
            return null;
        }
        // Adds a separator only when the directory path lacks one, so "files" and "files/" both
        // become "files/cmgamenetinfo.json".
        String absolutePath = PathUtils.ensureEndsWithSeparator(appFilesDir.getPath()) + fileName;
        String dataJson = FileUtil.readFile(absolutePath);
        DataBean dataBean = null;
        // TextUtils.isEmpty is true for both null and "", so either result from readFile ends here
        // with a null return.
        if (TextUtils.isEmpty(dataJson)) {
            Log.d("gamesdk_GameData", "GameInfoFromSavedFile external data empty fileName: " + absolutePath);
        } else {
            try {
                Gson gson = new Gson();
                // Gson skips transient fields, so isFromRemote on CmGameSdkInfo and
                // CmGameClassifyTabsInfo is never taken from the file and keeps its default false.
                dataBean = gson.fromJson(dataJson, dataBeanClass);
                Log.d("gamesdk_GameData", "GameInfoFromSavedFile assets data " + dataBean);
                // Gson returns null without throwing for input such as the JSON literal null, so
                // that case is logged apart from parse errors.
                if (dataBean == null) {
                    Log.e("gamesdk_GameData", "GameInfoFromSavedFile data is null fileName: " + absolutePath + " dataJson: " + dataJson);
                }
            } catch (Exception e) {
                // Any parse or type-mismatch exception is turned into a null return, so the caller
                // falls back to assets instead of failing.
                dataBean = null;
                Log.e("gamesdk_GameData", "GameInfoFromSavedFile parse external data error dataJson: " + dataJson);
                Log.e("gamesdk_GameData", "GameInfoFromSavedFile parse external data error", e);
            }
        }
        return dataBean;
    }

    /**
     * Takes a reflective Type for generic targets. The result type is inferred from the caller's
     * assignment and is not checked, so the Type passed must match the variable it is assigned to.
     */
    private static <DataBean> DataBean readSavedFileByType(String fileName, Type dataBeanType) {
        File appFilesDir = FileUtil.getAppFilesDir(GameSdkGlobals.getAppContext());

        if (appFilesDir == null) {
            return null;
        }
        String absolutePath = PathUtils.ensureEndsWithSeparator(appFilesDir.getPath()) + fileName;
        String dataJson = FileUtil.readFile(absolutePath);
        DataBean dataBean = null;
        if (TextUtils.isEmpty(dataJson)) {
            Log.d("gamesdk_GameData", "GameInfoFromSavedFile2 external data empty fileName: " + absolutePath);
        } else {
            try {
                Gson gson = new Gson();
                dataBean = gson.fromJson(dataJson, dataBeanType);
                Log.d("gamesdk_GameData", "GameInfoFromSavedFile2 assets data " + dataBean);
                if (dataBean == null) {
                    Log.e("gamesdk_GameData", "GameInfoFromSavedFile2 data is null fileName: " + absolutePath + " dataJson: " + dataJson);
                }
            } catch (Exception e) {
                dataBean = null;
                Log.e("gamesdk_GameData", "GameInfoFromSavedFile2 parse external data error dataJson: " + dataJson);
                Log.e("gamesdk_GameData", "GameInfoFromSavedFile2 parse external data error", e);
            }
        }
        return dataBean;
    }

    /**
     * Reads by asset name instead of the files directory. The empty, null and exception cases each
     * end in a null return, as in readSavedFile.
     */
    private static <DataBean> DataBean readAssetFile(String fileName, Class<DataBean> dataBeanClass) {
        DataBean dataBean = null;
        String dataJson = AssetReader.readAssetAsString(GameSdkGlobals.getAppContext(), fileName);
        if (TextUtils.isEmpty(dataJson)) {
            Log.d("gamesdk_GameData", "DataFromAssets Assets file data not found fileName: " + fileName);
        } else {
            try {
                Gson gson = new Gson();
                dataBean = gson.fromJson(dataJson, dataBeanClass);
                Log.d("gamesdk_GameData", "DataFromAssets assets data " + dataBean);
                if (dataBean == null) {
                    Log.e("gamesdk_GameData", "DataFromAssets data is null fileName: " + fileName + " dataJson: " + dataJson);
                }
            } catch (Exception e) {
                dataBean = null;
                Log.e("gamesdk_GameData", "DataFromAssets parse assets CmGameClassifyInfo data error dataJson: " + dataJson);
                Log.e("gamesdk_GameData", "DataFromAssets parse assets CmGameClassifyInfo data error", e);
            }
        }
        return dataBean;
    }

    /**
     * Type-based asset reader used for the generic quit-recommend list. The Type passed must match
     * the assigned variable, as for readSavedFileByType.
     */
    private static <DataBean> DataBean readAssetFileByType(String fileName, Type dataBeanType) {
        DataBean dataBean = null;
        String dataJson = AssetReader.readAssetAsString(GameSdkGlobals.getAppContext(), fileName);
        if (TextUtils.isEmpty(dataJson)) {
            Log.d("gamesdk_GameData", "DataFromAssets2 Assets file data not found fileName: " + fileName);
        } else {
            try {
                Gson gson = new Gson();
                dataBean = gson.fromJson(dataJson, dataBeanType);
                Log.d("gamesdk_GameData", "DataFromAssets2 assets data " + dataBean);
                if (dataBean == null) {
                    Log.e("gamesdk_GameData", "DataFromAssets2 data is null fileName: " + fileName + " dataJson: " + dataJson);
                }
            } catch (Exception e) {
                dataBean = null;
                Log.e("gamesdk_GameData", "DataFromAssets2 parse assets CmGameClassifyInfo data error dataJson: " + dataJson);
                Log.e("gamesdk_GameData", "DataFromAssets2 parse assets CmGameClassifyInfo data error", e);
            }
        }
        return dataBean;
    }

}
