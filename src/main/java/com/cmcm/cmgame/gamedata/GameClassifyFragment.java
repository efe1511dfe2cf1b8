/*
 * Hosts one classification tab: its position and a JSON UI-settings string travel in the fragment
 * arguments. Once the view exists, these pick the tab data and styling for the embedded game list
 * view, which then loads that tab's games.
 */
package com.cmcm.cmgame.gamedata;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.GameInfoClassifyView;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabInfo;
import com.cmcm.cmgame.gamedata.bean.GameUISettingInfo;
import com.google.gson.Gson;

import java.util.List;

public class GameClassifyFragment extends Fragment {

    private int gameListPos = 0;
    private String uiSetting;

    /**
     * Uses arguments rather than constructor fields so the values are restored when the system
     * recreates the fragment.
     */
    public static Fragment newInstance(int pos, String uiSetting) {
        GameClassifyFragment fragment = new GameClassifyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("gameListPos", pos);
        bundle.putString("uiSetting", uiSetting);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uiSetting = getArguments().getString("uiSetting");
            gameListPos = getArguments().getInt("gameListPos");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cmgame_sdk_fragment_game_classify_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GameInfoClassifyView gameListView = view.findViewById(R.id.cmgame_sdk_gameInfoClassifyView);
        // The tab position is stored as the view's tag.
        gameListView.setTag(gameListPos);
        List<CmGameClassifyTabInfo> cmGameClassifyTabInfos = CmGameSdk.getGameClassifyTabsData();
        // With no tab data the list view is left unfilled; otherwise gameListPos must be a valid
        // index into the list.
        if (cmGameClassifyTabInfos != null && cmGameClassifyTabInfos.size() > 0) {
            CmGameClassifyTabInfo classifyTabInfo = cmGameClassifyTabInfos.get(gameListPos);
            Gson gson = new Gson();
            // The UI settings are parsed on each view creation and passed on before
            // refreshGameList.
            GameUISettingInfo gameUISettingInfo = gson.fromJson(uiSetting, GameUISettingInfo.class);
            gameListView.setGameUISettingInfo(gameUISettingInfo);
            gameListView.refreshGameList(classifyTabInfo);
        }
    }
}
