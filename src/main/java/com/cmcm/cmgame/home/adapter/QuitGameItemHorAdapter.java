/*
 * Turns a list of game ids into GameInfo rows from GameDataCache and shows an icon and name for
 * each. A tap passes the row's game id to the listener, which is read at tap time, so it may be
 * set after binding.
 */
package com.cmcm.cmgame.home.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell (icon and name) per recommended game id found in GameDataCache; a tap starts that game.
 */
public class QuitGameItemHorAdapter extends RecyclerView.Adapter<QuitGameItemHorAdapter.ItemViewHolder> {

    /**
     * Only games found in the cache are held here, so the count can be smaller than the list of
     * ids given.
     */
    private List<GameInfo> games = new ArrayList<>();
    private onGameStartListener listener;

    /**
     * gameIds must not be null; ids keep their order, and unknown ids are skipped, e.g. three ids
     * with one missing give two cells.
     */
    public void setGameIds(List<String> gameIds) {
        games.clear();
        for (String gameId : gameIds) {
            GameInfo gameInfo = GameDataCache.findGameById(gameId);
            if (gameInfo != null) {
                games.add(gameInfo);
            }
        }
        // Every row is rebound, since the whole list may have changed.
        notifyDataSetChanged();
    }

    public void setOnGameStartListener(onGameStartListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cmgame_sdk_item_quit_game_hor, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The final local is captured, so a tap starts the game that was bound here even if the
        // list changes later.
        final GameInfo gameInfo = games.get(position);
        ImageLoader.load(holder.itemView.getContext(), gameInfo.getIconUrlSquare(), holder.iconView);
        holder.nameView.setText(gameInfo.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onGameStart(gameInfo.getGameId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    /**
     * The two views are looked up once per holder and reused on every bind.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.cmgame_sdk_iv_quit_hor_game_icon);
            nameView = itemView.findViewById(R.id.cmgame_sdk_tv_quit_hor_game_name);
        }
    }

    /**
     * The interface name starts with a lowercase letter; it is left as it is.
     */
    public interface onGameStartListener {
        void onGameStart(String gameId);
    }
}
