/*
 * Shows games in a RecyclerView grid. setGames replaces the adapter's list and refreshes every
 * row. Each holder either renders a placeholder for items of type 0 or loads the icon, shows a
 * growing online count kept in prefs, and wires a click that reports the click and launches the H5
 * game, reporting exposure as well. Row and column are 1-based grid coordinates computed from the
 * adapter position, and the reports also carry the holder's fixed section, scene and version
 * values.
 */
package com.cmcm.cmgame.gamedata;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.GameInfoView;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.home.adapter.BaseGameViewHolder;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.GameMainReport;
import com.cmcm.cmgame.report.ReportBatcher;
import com.cmcm.cmgame.utils.GameLauncher;
import com.cmcm.cmgame.utils.PrefsHelper;
import com.cmcm.cmgame.utils.RandomUtils;

import java.util.ArrayList;
import java.util.List;

public class GameGridAdapter extends RecyclerView.Adapter<GameGridAdapter.GameGridViewHolder> {
    /**
     * Owned by the adapter; setGames copies into it rather than keeping the caller's list.
     */
    private List<GameInfo> games = new ArrayList<>();

    @NonNull
    public GameGridViewHolder createGameViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cmgame_sdk_item_game_grid, parent, false);
        return new GameGridViewHolder(view);
    }

    public int getItemCount() {
        return games.size();
    }

    public void bindItem(@NonNull GameGridViewHolder holder, int position) {
        holder.bindGame(games.get(position), position);
    }

    /**
     * newGames must be non-null, since ArrayList.addAll throws on null; all rows are rebound
     * afterwards.
     */
    public void setGames(List<GameInfo> newGames) {
        games.clear();
        games.addAll(newGames);
        notifyDataSetChanged();
    }

    public void onBindViewHolder(@NonNull GameGridViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    public GameGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createGameViewHolder(parent, viewType);
    }

    class GameGridViewHolder extends BaseGameViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView onlineNumView;
        /**
         * Filled by computeGridPosition, 1-based; placeholder binds leave the previous values in
         * place.
         */
        private int row = 0;
        private int column = 0;

        public GameGridViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.cmgame_sdk_gameIconIv);
            nameView = itemView.findViewById(R.id.cmgame_sdk_gameNameTv);
            onlineNumView = itemView.findViewById(R.id.cmgame_sdk_onlineNumTv);
        }

        public void bindGame(GameInfo info, final int position) {
           // Stores the game in the inherited gameInfo field before either branch, so the base
           // holder sees the current item.
           gameInfo = info;
            // Type 0 items get a fixed image, no online count and no exposure report; the null
            // listener clears one left by a recycled holder.
            if(info.getType() == 0) {
                onlineNumView.setVisibility(View.GONE);
                iconView.setImageResource(R.drawable.cmgame_sdk_stay_tuned);
                nameView.setText(info.getName());
                itemView.setOnClickListener(null);
            }else {
                this.computeGridPosition(position);
            ImageLoader.load(iconView.getContext(), info.getIconUrl()
                    , iconView, R.drawable.cmgame_sdk_default_loading_game);
            nameView.setText(info.getName());
            // The shown count is the value stored under the game id (or a
            // RandomUtils.randomInRange(10000, 20000) start on first bind) plus
            // RandomUtils.randomBelow(50). Writing it back means each rebind starts from the last
            // shown number.
            int onlineNum = PrefsHelper.getInt(info.getGameId(), RandomUtils.randomInRange(10000, 20000))
                    + RandomUtils.randomBelow(50);
            PrefsHelper.putInt(info.getGameId(), onlineNum);
            onlineNumView.setText(String.format(
                    onlineNumView.getResources().getString(R.string.cmgame_sdk_format_online_num),
                    onlineNum));
            onlineNumView.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
					// These give the same 1-based row and column as computeGridPosition,
					// recomputed from the position captured at bind time.
					int x = position / GameInfoView.GRID_SPAN_COUNT + 1; // 3 items per row
					int y = position % GameInfoView.GRID_SPAN_COUNT + 1;
					new GameMainReport().reportGame(info.getName(), GameMainReport.joinList(info.getTypeTagList()), 2
							, (short) x, (short) y, 2);
                    // The GameMainReport above is sent even when the launch is skipped; a double
                    // click returns before the ReportBatcher click report but after that one.
                    if (!TextUtils.isEmpty(info.getName())) {
                        if (GameLauncher.isDoubleClick()) {
                            return;
                        }
                        ReportBatcher.ReportItem reportItem = new ReportBatcher.ReportItem("hp_list"
                                , getSectionTitle(), getVersion(), getRow(), getColumn());
                        GameLauncher.launchH5Game(info, reportItem);
                    }
                    ReportBatcher.getInstance().reportClick(info.getGameId(), info.getTypeTagList(), "hp_list"
                            , getSectionTitle(), getVersion(), getRow(), getColumn());
                }
            });
            // Exposure reporting is left to the base holder, using the row, column and fixed
            // values below.
            this.reportExposure();
          }

        }

        /**
         * Repeated subtraction gives row = position / span + 1 and column = position % span + 1;
         * with a span of 3, position 7 gives row 3, column 2.
         */
        private void computeGridPosition(int position) {
            int index = position;
            row = 1;
            for (; index >= GameInfoView.GRID_SPAN_COUNT; index -= GameInfoView.GRID_SPAN_COUNT) {
                row++;
            }
            column = index + 1 ;
        }

        @Override
        public int getRow() {
            return row;
        }

        @Override
        public int getColumn() {
            return column;
        }

        /**
         * The empty section title and the fixed version here also go into the click reports built
         * in bindGame.
         */
        @Override
        public String getSectionTitle() {
            return "";
        }

        @Override
        public int getTabIndex() {
            return 0;
        }

        @Override
        public int getAreaType() {
            return 0;
        }

        @Override
        public int getSceneType() {
            return 2;
        }

        @Override
        public int getPosType() {
            return 1;
        }

        @Override
        public String getVersion() {
            return "v1";
        }

        @Override
        public boolean isExposureReportEnabled() {
            return true;
        }
    }
}
