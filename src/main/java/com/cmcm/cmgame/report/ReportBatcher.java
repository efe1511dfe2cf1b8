/*
 * The two public entry points differ only in the action number and share report, which joins the
 * tags through GameMainReport.joinList so a null list becomes "". ReportItem carries the same
 * position fields through a Parcel so that a later reportAdShow can repeat them.
 */
package com.cmcm.cmgame.report;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.do_.do_.do_.tracker.Tracker;

import java.util.ArrayList;

/**
 * Recommendation feedback: a listed game clicked (action 1) or its reward ad shown (action 2),
 * with the page, section, list version and the game's row (x) and column (y). Rows go out with
 * the next batch.
 */
public class ReportBatcher {
    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final ReportBatcher INSTANCE = new ReportBatcher();

    public static ReportBatcher getInstance() {
        return INSTANCE;
    }

    public void reportClick(String gameId, ArrayList<String> tags, String itemId, String blockTitle,
                            String scene, int posX, int posY) {
        report(1, gameId, tags, itemId, blockTitle, scene, posX, posY);
    }

    public void reportAdShow(String gameId, ArrayList<String> tags, String itemId, String blockTitle,
                             String scene, int posX, int posY) {
        report(2, gameId, tags, itemId, blockTitle, scene, posX, posY);
    }

    private void report(int action, String gameId, ArrayList<String> tags, String itemId,
                        String blockTitle, String scene, int posX, int posY) {
        ContentValues values = new ContentValues();
        values.put("action", action);
        values.put("gameid", gameId);
        // Tags ["a", "b"] become "a,b"; a null list becomes "".
        values.put("tags", GameMainReport.joinList(tags));
        values.put("itemid", itemId);
        values.put("block", blockTitle);
        values.put("scene", scene);
        values.put("x", posX);
        values.put("y", posY);
        Tracker.report("gamemoneysdk_rec_action", values, false);
    }

    /**
     * Where a game was launched from, carried to the game screen for its later ad-show row.
     */
    public static class ReportItem implements Parcelable {
        public final String itemId;
        public final String blockTitle;
        public final String scene;
        public final int posX;
        public final int posY;

        public ReportItem(String itemId, String blockTitle, String scene, int posX, int posY) {
            this.itemId = itemId;
            this.blockTitle = blockTitle;
            this.scene = scene;
            this.posX = posX;
            this.posY = posY;
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in createFromParcel: three strings,
            // then two ints. A new field has to be written and read at the same place.
            dest.writeString(itemId);
            dest.writeString(blockTitle);
            dest.writeString(scene);
            dest.writeInt(posX);
            dest.writeInt(posY);
        }

        /**
         * Android finds this field by the name CREATOR to rebuild a ReportItem from a Parcel;
         * without it unparcelling fails.
         */
        public static final Creator<ReportItem> CREATOR = new Creator<ReportItem>() {
            @Override
            public ReportItem createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so the reads happen in the written order
                // and each value reaches its own constructor parameter.
                return new ReportItem(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt());
            }

            @Override
            public ReportItem[] newArray(int size) {
                return new ReportItem[size];
            }
        };
    }
}
