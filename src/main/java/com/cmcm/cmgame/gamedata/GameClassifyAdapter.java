/*
 * Feeds a RecyclerView with a mixed list of section titles, three-column game cells and feed-ad
 * slots, and reports clicks and exposures for each game cell. updateData takes the node order from
 * a GameClassifyManager and may move recently played games up through a copy of that manager. It
 * then splices ad nodes into the list and refreshes the whole view. postSortGameList later redoes
 * the reorder on the main thread and applies only the changes through DiffUtil. lastNodes keeps
 * the manager's order without ads, which is used both to find section category ids and to skip a
 * re-sort that changes nothing.
 */
package com.cmcm.cmgame.gamedata;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.LastPlayedStore;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.ad2.ListAdViewHolder;
import com.cmcm.cmgame.bean.PlayGameBean;
import com.cmcm.cmgame.gamedata.bean.GameClassifyNode;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.home.adapter.BaseGameViewHolder;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.GameMainReport;
import com.cmcm.cmgame.report.ReportBatcher;
import com.cmcm.cmgame.utils.AdPreloader;
import com.cmcm.cmgame.utils.GameLauncher;
import com.cmcm.cmgame.utils.PlayLimitUtils;
import com.cmcm.cmgame.utils.PrefsHelper;
import com.cmcm.cmgame.utils.RandomUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameClassifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * -1 means "not set": bindTitle then keeps the color and size from the title layout.
     */
    private int titleColor = -1;
    private float titleTextSize = -1;

    class GameViewHolder extends BaseGameViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private TextView onlineNumView;
        private ImageView tipsView;

        /**
         * One-based row and column inside the three-column grid, filled by setGridPosition and
         * read back by the report getters.
         */
        private int rowIndex = 0;
        private int colIndex = 0;
        private String sectionTitle = "";
        private boolean lastPlayed = false;

        GameViewHolder(@NonNull View view) {
            super(view);
            iconView = view.findViewById(R.id.cmgame_sdk_gameIconIv);
            nameView = view.findViewById(R.id.cmgame_sdk_gameNameTv);
            onlineNumView = view.findViewById(R.id.cmgame_sdk_onlineNumTv);
            tipsView = view.findViewById(R.id.cmgame_sdk_tipsView);
        }

        /**
         * Resets the tip first because holders are recycled, so a tip left over from an earlier
         * game must not stay visible.
         */
        void bindNode(GameClassifyNode node) {
            gameInfo = node.getGameInfo();
            lastPlayed = node.isLastPlayed();
            tipsView.setVisibility(View.GONE);
            if (node.getType() == 0) {
                // 敬请期待
                onlineNumView.setVisibility(View.GONE);
                iconView.setImageResource(R.drawable.cmgame_sdk_stay_tuned);
                // The placeholder cell clears the click listener and returns before the exposure
                // post, so it is never reported.
                itemView.setOnClickListener(null);
                return;
            }

            if (node.getGameInfo() != null) {
                final GameInfo gameInfo = node.getGameInfo();
                ImageLoader.load(iconView.getContext(), gameInfo.getIconUrl(), iconView, R.drawable.cmgame_sdk_default_loading_game);
                nameView.setText(gameInfo.getName());
                // The count starts from a stored per-game value, or a random value from 10000 to
                // 20000 on first sight, and grows by a random amount under 50 on every bind, which
                // is then saved. For example, a stored 12000 plus 30 shows and stores 12030.
                int onlineNum = PrefsHelper.getInt(gameInfo.getGameId(),
                        RandomUtils.randomInRange(10000, 20000)) + RandomUtils.randomBelow(
                        50);
                PrefsHelper.putInt(gameInfo.getGameId(), onlineNum);
                String fmtNum = onlineNumView.getResources().getString(
                        R.string.cmgame_sdk_format_online_num);
                onlineNumView.setText(String.format(fmtNum, onlineNum));
                onlineNumView.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(gameInfo.getName())) {
                            // A double click returns before reportClick, so it is neither launched
                            // nor reported; a game with an empty name is not launched but its
                            // click is still reported.
                            if (GameLauncher.isDoubleClick()) {
                                return;
                            }
                            ReportBatcher.ReportItem reportItem = new ReportBatcher.ReportItem(
                                    "hp_list",
                                    sectionTitle,
                                    getVersion(),
                                    getRow(),
                                    getColumn()
                            );
                            GameLauncher.launchH5Game(gameInfo, reportItem);
                        }
                        reportClick();
                    }
                });
                if (node.isLastPlayed()) {
                    tipsView.setImageResource(R.drawable.cmgame_sdk_game_last_play_tip);
                    tipsView.setVisibility(View.VISIBLE);
                }
            }
            // Posted rather than called directly because onBindViewHolder runs bindSectionInfo
            // after bindNode, so row, column and section title are set only when the posted
            // exposure report runs.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    reportExposure();
                }
            });
        }

        /**
         * Lighter rebind used by the payload path: only the last-played badge changes, and the
         * icon, name and count stay as they are.
         */
        void updateLastPlayedTip(GameClassifyNode node) {
            tipsView.setVisibility(View.GONE);
            if (node.getGameInfo() != null) {
                if (node.isLastPlayed()) {
                    tipsView.setImageResource(R.drawable.cmgame_sdk_game_last_play_tip);
                    tipsView.setVisibility(View.VISIBLE);
                }
            }
        }

        private void reportClick() {
            // Last-played cells and normal section cells go to two different main-page reports;
            // both then also go to the batched click report.
            if (lastPlayed) {
                new GameMainReport().reportTabClick(
                        3, gameInfo.getName(),
                        getRow(),
                        getColumn(),
                        GameMainReport.joinList(gameInfo.getTypeTagList()));
            } else {
                new GameMainReport().reportTheme(
                        3, gameInfo.getName(),
                        getRow(),
                        getColumn(),
                        GameMainReport.joinList(gameInfo.getTypeTagList()),
                        getSectionTitle(), getTabIndex(), 1);
            }

            ReportBatcher.getInstance().reportClick(
                    gameInfo.getGameId(), gameInfo.getTypeTagList(),
                    "hp_list", getSectionTitle(),
                    getVersion(),
                    getRow(),
                    getColumn());
        }

        /**
         * Turns a zero-based cell index into a one-based row and column for three columns. Index 4
         * loops once (col 1, row 2), and the final increment gives row 2, column 2; index 0 gives
         * row 1, column 1.
         */
        void setGridPosition(int pos) {
            int row = 1;
            int col = pos;
            while (col >= 3) {
                col -= 3;
                row++;
            }
            col++;
            rowIndex = row;
            colIndex = col;
        }

        @Override
        public int getRow() {
            return rowIndex;
        }

        @Override
        public int getColumn() {
            return colIndex;
        }

        @Override
        public String getSectionTitle() {
            return sectionTitle;
        }

        @Override
        public int getTabIndex() {
            return 0;
        }

        @Override
        public int getAreaType() {
            // 1 marks a cell from the last-played area and 2 any other cell; reportClick branches
            // on the same flag.
            return lastPlayed ? 1 : 2;
        }

        @Override
        public int getSceneType() {
            return 3;
        }

        @Override
        public int getPosType() {
            return 1;
        }

        @Override
        public String getVersion() {
            return "v2";
        }

        @Override
        public boolean isExposureReportEnabled() {
            return true;
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        TitleViewHolder(@NonNull View view) {
            super(view);
            titleView = view.findViewById(R.id.cmgame_sdk_tvTitle);
        }

        /**
         * Size is set on the paint in raw pixels. Either value left at -1 keeps what the layout
         * gives.
         */
        void bindTitle(GameClassifyNode node, float titleSize, int titleColor) {
            if (titleSize != -1) {
                titleView.getPaint().setTextSize(titleSize);
            }
            if (titleColor != -1) {
                titleView.setTextColor(titleColor);
            }
            titleView.setText(node.getTitle());
        }
    }

    /**
     * The list the view is showing, including inserted ad nodes. It is wrapped as synchronized
     * when created, but updateData may replace it with the manager's returned list.
     */
    private List<GameClassifyNode> gameNodes;
    /**
     * Manager order without ads, copied from getSortedNodes. insertAds reads section category ids
     * from it, and sortGameList compares a new order against it.
     */
    private List<GameClassifyNode> lastNodes;
    /**
     * Source of the current order; sortGameList copies it to reorder without touching the live
     * manager.
     */
    private GameClassifyManager dataSource = null;

    public GameClassifyAdapter() {
        gameNodes = Collections.synchronizedList(new ArrayList<GameClassifyNode>());
        lastNodes = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // The node's own type doubles as the view type, so onCreateViewHolder and onBindViewHolder
        // must handle the same set of type values.
        return gameNodes.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        GameClassifyNode node = gameNodes.get(position);
        switch (node.getType()) {
            case GameClassifyNode.TYPE_TITLE:
                ((TitleViewHolder) viewHolder).bindTitle(gameNodes.get(position), titleTextSize, titleColor);
                break;
            case GameClassifyNode.TYPE_GAME:
                GameViewHolder gameViewHolder = (GameViewHolder) viewHolder;
                gameViewHolder.bindNode(gameNodes.get(position));
                bindSectionInfo(gameViewHolder, node);
                break;
            case GameClassifyNode.TYPE_BIG_AD:
                ((ListAdViewHolder) viewHolder).loadAndShowAd(position);
                break;
        }
    }

    /**
     * Walks the whole list up to this node, remembering the latest title seen. gridPos counts
     * every non-title node before it, ads included, and is not reset at a new title. With title,
     * game, game, title, game, the last game gets gridPos 2 and the second title.
     */
    private void bindSectionInfo(GameViewHolder gameViewHolder, GameClassifyNode node) {
        // find belong which section
        int gridPos = 0;
        String sectionTitle = "";
        for (GameClassifyNode temp : gameNodes) {
            if (temp.getType() == GameClassifyNode.TYPE_TITLE) {
                sectionTitle = temp.getTitle();
            } else {
                if (temp == node) {
                    break;
                }
                gridPos++;
            }
        }
        gameViewHolder.setGridPosition(gridPos);
        gameViewHolder.sectionTitle = sectionTitle;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Any type other than game or big ad, titles included, falls through to the title layout.
        if (viewType == GameClassifyNode.TYPE_GAME) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.cmgame_sdk_item_game_classify_grid, viewGroup, false);
            return new GameViewHolder(view);
        } else if (viewType == GameClassifyNode.TYPE_BIG_AD) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.cmgame_sdk_feed_ad_item, viewGroup, false);
            return new ListAdViewHolder(view);
        } else {
            View view =  LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.cmgame_sdk_item_title_game_grid, viewGroup, false);
            return new TitleViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return gameNodes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position,
                                 @NonNull List<Object> payloads) {
        // Only the first payload is read, as a Bundle. A non-empty payload list for a non-game
        // node does nothing, and an empty list falls back to the full bind.
        if (payloads.size() > 0) {
            final GameClassifyNode node = gameNodes.get(position);
            if (node.getType() == GameClassifyNode.TYPE_GAME) {
                GameViewHolder gameViewHolder = (GameViewHolder) holder;
                Bundle bundle = (Bundle) payloads.get(0);
                for (String key : bundle.keySet()) {
                    if ("key_show_last_play_game".equals(key)) {
                        node.setLastPlayed(
                                (int) bundle.get("key_show_last_play_game") == 1);
                        gameViewHolder.updateLastPlayedTip(node);
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public void updateData(GameClassifyManager manager) {
        dataSource = manager;

        // The list is refilled in place before any reorder, so lastNodes always holds the
        // unreordered manager order even when gameNodes is swapped below.
        gameNodes.clear();
        gameNodes.addAll(manager.getSortedNodes());

        lastNodes.clear();
        lastNodes.addAll(gameNodes);

        if (manager.isSortLastPlay()) {
            List<PlayGameBean> lastPlayedList = LastPlayedStore.getRecentPlayGames();
            if (lastPlayedList.size() > 0) {
                // The reorder runs on a copy; dataSource moves to the copy only when the copy
                // yields a non-empty list.
                GameClassifyManager copy = dataSource.copy();
                if (copy != null) {
                    List<GameClassifyNode> sortedNodes = copy.moveLastPlayedGames(lastPlayedList);
                    if (sortedNodes != null && sortedNodes.size() != 0) {
                        gameNodes = sortedNodes;
                        dataSource = copy;
                    } else {
                        // An empty reorder returns before ads are inserted, but the view is told
                        // of the refilled list.
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
        insertAds(gameNodes);
        notifyDataSetChanged();
    }

    /**
     * Runs a chain of early exits: the remote switch (default on), then both feed ids being empty,
     * then the first matching section not being the hot or new section. After that it places one
     * ad after the hot section and one after the new section, plus repeating ads inside the "more"
     * section. It mutates sortedNodes in place and then preloads as many ads as it inserted.
     */
    private void insertAds(List<GameClassifyNode> sortedNodes) {
        boolean gameListAdSwitch = PlayLimitUtils.getConfigValue(
                "", "game_list_ad_switch", true, boolean.class);
        if (!gameListAdSwitch) {
            Log.d("gamesdk_gameAdapter", "refreshGameListAd gameListAdSwitch is false");
            return;
        }
        if (TextUtils.isEmpty(AdIdProvider.getGameListFeedId())
                && TextUtils.isEmpty(AdIdProvider.getGameListExpressFeedId())) {
            Log.d("gamesdk_gameAdapter", "refreshGameListAd gameListFeedId all is empty");
            return;
        }
        // Maps each of the three known section titles to the category id of its first title node
        // in lastNodes; later duplicates are ignored because a non-empty entry is never
        // overwritten.
        Map<String, String> title2CategoryId = new HashMap<>();
        for (GameClassifyNode node : lastNodes) {
            if (node.getType() == GameClassifyNode.TYPE_TITLE && "热门推荐".equals(node.getTitle())) {
                if (TextUtils.isEmpty(title2CategoryId.get("热门推荐"))) {
                    title2CategoryId.put("热门推荐", node.getCategoryId());
                }
            } else if (node.getType() == GameClassifyNode.TYPE_TITLE && "最近上新".equals(node.getTitle())) {
                if (TextUtils.isEmpty(title2CategoryId.get("最近上新"))) {
                    title2CategoryId.put("最近上新", node.getCategoryId());
                }
            } else if (node.getType() == GameClassifyNode.TYPE_TITLE && "更多好玩".equals(node.getTitle())) {
                if (TextUtils.isEmpty(title2CategoryId.get("更多好玩"))) {
                    title2CategoryId.put("更多好玩", node.getCategoryId());
                }
            }
        }

        int hotGameCount = 0;
        int newGameCount = 0;
        int moreGameCount = 0;
        String firstTabTitle = "";
        String secondTabTitle = "";
        // Counts nodes by matching category id and records which known section appears first and
        // which different one appears second, so the ad positions follow the real section order.
        for (GameClassifyNode node : sortedNodes) {
            if (TextUtils.equals(title2CategoryId.get("热门推荐"), node.getCategoryId())) {
                hotGameCount++;
                if (TextUtils.isEmpty(firstTabTitle)) {
                    firstTabTitle = "热门推荐";
                } else if (!"热门推荐".equals(firstTabTitle) && TextUtils.isEmpty(secondTabTitle)) {
                    secondTabTitle = "热门推荐";
                }
            } else if (TextUtils.equals(title2CategoryId.get("最近上新"), node.getCategoryId())) {
                newGameCount++;
                if (TextUtils.isEmpty(firstTabTitle)) {
                    firstTabTitle = "最近上新";
                } else if (!"最近上新".equals(firstTabTitle) && TextUtils.isEmpty(secondTabTitle)) {
                    secondTabTitle = "最近上新";
                }
            } else if (TextUtils.equals(title2CategoryId.get("更多好玩"), node.getCategoryId())) {
                moreGameCount++;
                if (TextUtils.isEmpty(firstTabTitle)) {
                    firstTabTitle = "更多好玩";
                } else if (!"更多好玩".equals(firstTabTitle) && TextUtils.isEmpty(secondTabTitle)) {
                    secondTabTitle = "更多好玩";
                }
            }
        }
        if (!("热门推荐".equals(firstTabTitle) || "最近上新".equals(firstTabTitle))) {
            Log.d("gamesdk_gameAdapter", "refreshGameListAd firstTabTitle: " + firstTabTitle);
            return;
        }
        boolean hotGameListAdShow = AdIdProvider.isHotGameListAdShow();
        boolean newGameListAdShow = AdIdProvider.isNewGameListAdShow();
        int hotGameListAdIndex = 0;
        int newGameListAdIndex = 0;
        // Indexes are positions in sortedNodes after the earlier sections. If hot comes first with
        // 6 nodes and new follows with 3, hot gets 6 and new gets 6 + 3 + 1 = 10. The extra 1
        // covers the hot ad already inserted at 6, which shifts later nodes.
        if ("最近上新".equals(firstTabTitle)) {
            if (newGameListAdShow && newGameCount > 0) {
                newGameListAdIndex = newGameCount;
            }
            if ("热门推荐".equals(secondTabTitle) && hotGameListAdShow && hotGameCount > 0) {
                hotGameListAdIndex = hotGameCount + newGameCount;
                if (newGameListAdShow) {
                    hotGameListAdIndex++;
                }
            }
        } else {
            if (hotGameListAdShow && hotGameCount > 0) {
                hotGameListAdIndex = hotGameCount;
            }
            if ("最近上新".equals(secondTabTitle) && newGameListAdShow) {
                newGameListAdIndex = hotGameCount + newGameCount;
                if (hotGameListAdShow) {
                    newGameListAdIndex++;
                }
            }
        }

        int adCount = 0;
        // The smaller index is inserted first so the larger one, already raised for that shift,
        // lands correctly. A 0 means no ad, and equal indexes insert a single ad.
        int minIndex = hotGameListAdIndex < newGameListAdIndex ? hotGameListAdIndex : newGameListAdIndex;
        int maxIndex = hotGameListAdIndex > newGameListAdIndex ? hotGameListAdIndex : newGameListAdIndex;
        Log.d("gamesdk_gameAdapter", "refreshGameListAd firstTabTitle: " + firstTabTitle
                + " hotGameListAdIndex: " + hotGameListAdIndex
                + " newGameListAdIndex: " + newGameListAdIndex
                + " moreGameCount: " + moreGameCount);
        if (minIndex > 0) {
            GameClassifyNode node = new GameClassifyNode();
            node.setType(GameClassifyNode.TYPE_BIG_AD);
            node.setUuid(UUID.randomUUID().toString());
            adCount++;
            // An index at or past the end appends instead of throwing.
            if (minIndex < sortedNodes.size()) {
                sortedNodes.add(minIndex, node);
            } else {
                sortedNodes.add(node);
            }
        }
        if (maxIndex > 0 && maxIndex != minIndex) {
            GameClassifyNode node = new GameClassifyNode();
            node.setType(GameClassifyNode.TYPE_BIG_AD);
            node.setUuid(UUID.randomUUID().toString());
            adCount++;
            if (maxIndex < sortedNodes.size()) {
                sortedNodes.add(maxIndex, node);
            } else {
                sortedNodes.add(node);
            }
        }

        if (AdIdProvider.isMoreGameListAdShow()) {
            int moreGameAdInterval = PlayLimitUtils.getConfigValue(
                    "", "more_game_list_ad_internal", 0, int.class);
            // A remote interval of 0 falls back to the locally provided interval; a result still
            // not above zero skips the "more" ads but still preloads the ads placed so far.
            if (moreGameAdInterval == 0) {
                Log.d("gamesdk_gameAdapter", "refreshGameListAd net moreGameAdInterval is 0");
                moreGameAdInterval = AdIdProvider.getMoreGameListAdInterval();
            }
            if (moreGameAdInterval <= 0 || moreGameCount <= 0) {
                Log.d("gamesdk_gameAdapter", "refreshGameListAd moreGameAdInterval: "
                        + moreGameAdInterval + " moreGameCount: " + moreGameCount);
                AdPreloader.preloadFeedAd(adCount);
                return;
            }
            // Rounds (moreGameCount - 1) / 3 upward: 13 gives 12 / 3 = 4 rows, and 14 gives 4 plus
            // 1 for the remainder, so 5.
            int moreRowCount = (moreGameCount - 1) / 3;
            if ((moreGameCount - 1) % 3 > 0) {
                moreRowCount++;
            }
            // The "more" section is assumed to start after the hot and new nodes and any ads
            // already inserted for them.
            int moreGameStartIndex = 0;
            if (hotGameCount > 0) {
                moreGameStartIndex += hotGameCount;
            }
            if (newGameCount > 0) {
                moreGameStartIndex += newGameCount;
            }
            if (minIndex > 0) {
                moreGameStartIndex++;
            }
            if (maxIndex > 0 && maxIndex != minIndex) {
                moreGameStartIndex++;
            }
            for (int i = 0; i < moreRowCount / moreGameAdInterval; i++) {
                GameClassifyNode node = new GameClassifyNode();
                node.setType(GameClassifyNode.TYPE_BIG_AD);
                node.setUuid(UUID.randomUUID().toString());
                // One ad every interval rows, with + i for the ads already placed in this section.
                // With start 11 and interval 2, ads go to 11 + 1 + 6 = 18 and 11 + 1 + 12 + 1 =
                // 25; 4 rows give 4 / 2 = 2 ads.
                int index = moreGameStartIndex + 1 + (i + 1) * 3 * moreGameAdInterval + i;
                if (index < sortedNodes.size()) {
                    sortedNodes.add(index, node);
                } else {
                    sortedNodes.add(node);
                }
                adCount++;
            }
        }
        // Reached when insertion finishes; the return before any ad is inserted skips this call.
        AdPreloader.preloadFeedAd(adCount);
    }

    /**
     * Compares two lists position by position by uuid. A null list or different sizes gives false.
     * An exception on one element is printed, and that position is treated as equal.
     */
    private boolean isSameNodes(List<GameClassifyNode> nodes1, List<GameClassifyNode> nodes2) {
        if (nodes1 == null || nodes2 == null) {
            return false;
        }
        if (nodes1.size() != nodes2.size()) {
            return false;
        }
        else {
            for (int i = 0; i < nodes1.size(); i++) {
                try {
                    if (!TextUtils.equals(nodes1.get(i).getUuid(),nodes2.get(i).getUuid())) {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return true;
    }

    public void postSortGameList() {
        // Bound to the main looper, so sortGameList changes the adapter list and dispatches
        // updates on the UI thread, 400 ms after the call.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sortGameList();
            }
        }, 400);
    }

    private void sortGameList() {
        Log.i("gamesdk_gameAdapter", "startSortGameList");
        List<PlayGameBean> lastPlayedList = LastPlayedStore.getRecentPlayGames();
        if (lastPlayedList.size() > 0) {
            GameClassifyManager copy = dataSource.copy();
            if (copy != null) {
                List<GameClassifyNode> sortedNodes = copy.moveLastPlayedGames(lastPlayedList);
                if (sortedNodes == null || sortedNodes.isEmpty()) {
                    return;
                }
                // sortedNodes has no ads yet here, so it is compared against lastNodes, which also
                // has none. An unchanged order leaves ads and view untouched.
                if (isSameNodes(sortedNodes, lastNodes)) {
                    return;
                }
                // re-check ad
                AdPreloader.releaseAllAds();
                insertAds(sortedNodes);
                // The diff is taken between the displayed list and the new list with ads, before
                // gameNodes is overwritten. Move detection is enabled so reordered games animate
                // as moves.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                        new GameClassifyDiffCallback(gameNodes, sortedNodes), true);
                gameNodes.clear();
                gameNodes.addAll(sortedNodes);
                lastNodes.clear();
                // lastNodes takes the copy's ad-free order so the next sort compares against what
                // is now shown.
                lastNodes.addAll(copy.getSortedNodes());
                dataSource = copy;
                diffResult.dispatchUpdatesTo(GameClassifyAdapter.this);
            }
        }
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
    }
}
