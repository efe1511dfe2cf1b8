/*
 * Holds a list of quit-recommend entries, each pairing a gameId string with a list of strings read
 * from the gamelist key.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CmQuitRecommendInfo {

    private boolean mIsFromRemote = false;
    private List<QuitRecommendItemBean> mQuitGameList;



    public boolean isFromRemote() {
        return mIsFromRemote;
    }


    public List<QuitRecommendItemBean> getQuitGameList() {
        return mQuitGameList;
    }

    public void setFromRemote(boolean mIsFromRemote) {
        this.mIsFromRemote = mIsFromRemote;
    }

    public void setQuitGameList(List<QuitRecommendItemBean> list){
        this.mQuitGameList = list;
    }



    /**
     * A getter-only bean filled solely by Gson; either field is null when its key is absent.
     */
    public static class QuitRecommendItemBean{
        @SerializedName("gameId")
        private String mGameId;
        @SerializedName("gamelist")
        private List<String> mGameRecommendList;


        public String getGameId(){
            return mGameId;
        }
        public List<String> getGameRecommendList(){
            return mGameRecommendList;
        }
    }
}
