/*
 * Tells DiffUtil how two lists of GameClassifyNode differ, so a RecyclerView adapter can update
 * only the changed rows. Rows match by uuid, and content is judged solely by the last-played flag.
 * A changed row gets a Bundle payload instead of a full rebind.
 */
package com.cmcm.cmgame.gamedata;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.cmcm.cmgame.gamedata.bean.GameClassifyNode;

import java.util.List;

public class GameClassifyDiffCallback extends DiffUtil.Callback {
    private List<GameClassifyNode> oldNodes;
    private List<GameClassifyNode> newNodes;

    public GameClassifyDiffCallback(List<GameClassifyNode> oldLists, List<GameClassifyNode> newLists) {
        oldNodes = oldLists;
        newNodes = newLists;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so DiffUtil asks for no positions in it and the get calls
        // below are not reached.
        return oldNodes != null ? oldNodes.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newNodes != null ? newNodes.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        GameClassifyNode oldItem = oldNodes.get(oldItemPosition);
        GameClassifyNode newItem = newNodes.get(newItemPosition);

        // TextUtils.equals treats two null uuids as equal.
        return TextUtils.equals(oldItem.getUuid(), newItem.getUuid());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        GameClassifyNode oldItem = oldNodes.get(oldItemPosition);
        GameClassifyNode newItem = newNodes.get(newItemPosition);

        // Only isLastPlayed is compared, so other changes to a node do not mark its row as
        // changed.
        return oldItem.isLastPlayed() == newItem.isLastPlayed();
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // DiffUtil asks for this only on rows that match but differ in content. The payload holds
        // 1 under key_show_last_play_game when the new node is last played, and -1 otherwise.
        GameClassifyNode newItem = newNodes.get(newItemPosition);
        Bundle diffBundle = new Bundle();
        if (newItem.isLastPlayed()) {
            diffBundle.putInt("key_show_last_play_game", 1);
        }else {
            diffBundle.putInt("key_show_last_play_game", -1);
        }
        return diffBundle;
    }
}
