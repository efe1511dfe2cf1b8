/*
 * Wraps the common part and the typed data in one generic base class. The two empty subclasses fix
 * T, so Gson can resolve the data type from the class it deserializes into.
 */
package com.cmcm.cmgame.gamedata;

import com.cmcm.cmgame.bean.CommonRes;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.google.gson.annotations.SerializedName;

/**
 * Gson models of the game info and classify tabs responses: {"resp_common":{"ret":0},"data":...}.
 */
public class GameDataResponses {

    public static class BaseResponse<T> {
        @SerializedName("resp_common")
        private CommonRes baseResponse;
        @SerializedName("data")
        private T data;

        /**
         * Success is resp_common.ret == 0.
         */
        public boolean isSuccess() {
            // A missing resp_common counts as failure instead of throwing.
            return baseResponse != null && baseResponse.getRet() == 0;
        }

        public CommonRes getBaseResponse() {
            return baseResponse;
        }

        public T getData() {
            return data;
        }
    }

    /**
     * Deserialize into this class, not BaseResponse, so that data becomes a CmGameSdkInfo.
     */
    public static class GameInfoResponse extends BaseResponse<CmGameSdkInfo> {
    }

    public static class ClassifyTabsResponse extends BaseResponse<CmGameClassifyTabsInfo> {
    }
}
