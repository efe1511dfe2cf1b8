/*
 * Builds and reorders a flat list of category header and game nodes for one game-list tab. load
 * indexes games by name, groups them into categories from the tab info (or into one normal
 * category when none are given), and records each category's limit and first-seen order;
 * getSortedNodes flattens headers and games in that order. When last-played sorting is on,
 * moveLastPlayedGames pulls recently played games into their goTo category and pushes overflow to
 * a backTo category, and getGamesByTitle reads that reordered result. All state lives in instance
 * maps that each load adds to, so copy gives a separate instance that can be reordered without
 * touching this one.
 */
package com.cmcm.cmgame.gamedata;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.LastPlayedStore;
import com.cmcm.cmgame.bean.PlayGameBean;
import com.cmcm.cmgame.gamedata.bean.CmGameCategoryInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabInfo;
import com.cmcm.cmgame.gamedata.bean.GameClassifyNode;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 管理游戏分类节点，负责游戏分类逻辑
 */

public class GameClassifyManager {

    /**
     * Game nodes per category id, each list in insertion order; moveLastPlayedGames reorders these
     * lists in place.
     */
    private Map<String, List<GameClassifyNode>> categoryNodeMap = new HashMap<>();
    /**
     * Per-category limit taken from maxShowNumber; moveLastPlayedGames uses it to trim a category
     * after a game is moved in.
     */
    private Map<String, Integer> maxShowNumbers = new HashMap<>();
    /**
     * One title node per category id, kept apart from the game lists so that it is always emitted
     * first when flattened.
     */
    private Map<String, GameClassifyNode> categoryHeaderNodes = new HashMap<>();
    /**
     * Category ids in the order first seen, from either a header or a game node; drives
     * getSortedNodes and the scan in moveLastPlayedGames.
     */
    private List<String> categoryOrder = new ArrayList<>();
    private Map<String, GameInfo> gameInfoByName = new HashMap<>();
    /**
     * Set by load from the tab info; when true, getGamesByTitle reorders nodes by recent play
     * before reading them.
     */
    private boolean sortLastPlay = false;


    private void addCategoryNode(GameClassifyNode gameClassifyNode) {
        // Nodes with the same category id share one list; only the first node of a new id records
        // that id's position in categoryOrder.
        if (categoryNodeMap.containsKey(gameClassifyNode.getCategoryId())) {
            List<GameClassifyNode> list = categoryNodeMap.get(gameClassifyNode.getCategoryId());
            if (list != null) {
                list.add(gameClassifyNode);
                categoryNodeMap.put(gameClassifyNode.getCategoryId(), list);
            }
        } else {
            List<GameClassifyNode> list = new ArrayList<>();
            list.add(gameClassifyNode);
            categoryNodeMap.put(gameClassifyNode.getCategoryId(), list);
            recordCategoryId(gameClassifyNode);
        }
    }

    /**
     * Headers and game nodes both report here, so whichever arrives first fixes the category's
     * position, and later calls for the same id change nothing.
     */
    private void recordCategoryId(GameClassifyNode node) {
        if (!categoryOrder.contains(node.getCategoryId())) {
            categoryOrder.add(node.getCategoryId());
        }
    }


    /**
     * Null or empty ids store no limit, so moveLastPlayedGames never trims such a category.
     */
    private void putMaxShowNumber(String categoryId, int maxShowNumber) {
        if (!TextUtils.isEmpty(categoryId)) {
            maxShowNumbers.put(categoryId, maxShowNumber);
        }
    }

    private void addCategoryHeader(GameClassifyNode node) {
        // A later header with the same id replaces the earlier one but keeps the place the first
        // one took in categoryOrder.
        if (categoryHeaderNodes.containsKey(node.getCategoryId())) {
            GameClassifyNode oldNode = categoryHeaderNodes.get(node.getCategoryId());
            if (oldNode != null) {
                categoryHeaderNodes.put(node.getCategoryId(), node);
            }
        } else {
            categoryHeaderNodes.put(node.getCategoryId(), node);
            recordCategoryId(node);
        }
    }

    /**
     * For each id in categoryOrder, the header comes first (if any), then that id's game nodes.
     * The list is new, but the nodes are the manager's own objects, so changing them changes this
     * manager.
     */
    public List<GameClassifyNode> getSortedNodes() {
        List<GameClassifyNode> list = new ArrayList<>();
        for (String categoryId : categoryOrder) {
            GameClassifyNode header = categoryHeaderNodes.get(categoryId);
            if (header != null) {
                list.add(header);
            }
            List<GameClassifyNode> items = categoryNodeMap.get(categoryId);
            if (items != null) {
                list.addAll(items);
            }
        }
        return list;
    }

    /**
     * 根据分类标题获取该分类下的游戏列表
     *
     * @param title 分类标题
     * @return 返回该分类下的游戏列表
     */
    public List<GameInfo> getGamesByTitle(String title) {
        // An empty title gives null, while an unmatched title gives an empty list.
        if (TextUtils.isEmpty(title)) {
            return null;
        }

        List<PlayGameBean> recentPlayGameBeans = LastPlayedStore.getRecentPlayGames();
        List<GameInfo> sameTitleGames = new ArrayList<>();

        // With no play history, game nodes are matched by their own title across every category;
        // HashMap iteration gives no fixed category order, and uncategorized games, which carry no
        // title, never match.
        if (recentPlayGameBeans == null || recentPlayGameBeans.size() == 0) {
            for (Map.Entry<String, List<GameClassifyNode>> entry : categoryNodeMap.entrySet()) {
                List<GameClassifyNode> nodes = entry.getValue();
                for (GameClassifyNode node : nodes) {
                    if (node != null && title.equals(node.getTitle())) {
                        sameTitleGames.add(node.getGameInfo());
                    }
                }
            }
        } else { //最近常玩列表不为空时，按重新排序后的节点获取该标题分类下的游戏列表
            // With last-played sorting on, this reorders this instance's lists in place; with it
            // off, the nodes are taken in their loaded order.
            List<GameClassifyNode> nodes = sortLastPlay ? moveLastPlayedGames(recentPlayGameBeans) : getSortedNodes();
            if (nodes != null && nodes.size() > 0) {
                String categoryId = null;
                // Header nodes are the ones without a GameInfo; the first header with this title
                // fixes the category id, and every game node now under that id is collected,
                // including games that moveLastPlayedGames moved in.
                for (GameClassifyNode node : nodes) {
                    if (node.getGameInfo() == null) {
                        if (title.equals(node.getTitle())) {
                            categoryId = node.getCategoryId();
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(categoryId)) {
                    for (GameClassifyNode node : nodes) {
                        if (node.getGameInfo() != null) {
                            if (categoryId.equals(node.getCategoryId())) {
                                sameTitleGames.add(node.getGameInfo());
                            }
                        }
                    }
                }
            }
        }
        return sameTitleGames;
    }


    /**
     * Only gameInfoByName is cleared here; the node, header, limit and order maps keep what
     * earlier loads added. games and tabInfo must be non-null.
     */
    public GameClassifyManager load(List<GameInfo> games, CmGameClassifyTabInfo tabInfo) {
        //1. 索引所有的游戏信息，key为name字段
        Map<String, GameInfo> gameInfoByName = indexGamesByName(games);
        //2. 判断是否开启最近常玩功能
        sortLastPlay = tabInfo.isSortLastPlay();

        // Each game is put under CATEGORY_NORMAL with no header and no title, so getGamesByTitle
        // finds none of them.
        if (tabInfo.getCategories() == null || tabInfo.getCategories().size() == 0) {
            //没有相关分类信息，直接进行展示
            for (GameInfo info : games) {
                GameClassifyNode node = new GameClassifyNode();
                node.setGameInfo(info);
                node.setType(GameClassifyNode.TYPE_GAME);
                node.setCategoryId(GameClassifyNode.CATEGORY_NORMAL);
                node.setUuid(UUID.randomUUID().toString());
                addCategoryNode(node);
            }
        } else {
            // 3. 按照分类进行分组
            if (tabInfo.getCategories() != null) {
                for (CmGameCategoryInfo categoryInfo : tabInfo.getCategories()) {
                    // A category without a name gets no header or limit, but its games are still
                    // added under its id.
                    if (!TextUtils.isEmpty(categoryInfo.getName())) {
                        GameClassifyNode headerNode = new GameClassifyNode();
                        headerNode.setTitle(categoryInfo.getName());
                        headerNode.setType(GameClassifyNode.TYPE_TITLE);
                        headerNode.setCategoryId(categoryInfo.getId());
                        headerNode.setUuid(UUID.randomUUID().toString());
                        addCategoryHeader(headerNode);
                        putMaxShowNumber(categoryInfo.getId(), categoryInfo.getMaxShowNumber());
                    }
                    if (categoryInfo.getGameNames() != null) {
                        // Only names found in the index count toward the limit. Example: names [a,
                        // b, c, d], limit 2, b unknown: a gives 1, b is skipped, c gives 2 and the
                        // loop stops, so d is never read. With a limit of 0 or less, the loop
                        // stops after the first match, so one game is still added.
                        int nameRealLength = categoryInfo.getGameNames().size();//游戏名字列表元素个数
                        int nameShowLength = categoryInfo.getMaxShowNumber();// 期望展示的游戏名字个数
                        int gameNumber = 0; // 计数器
                        for (int i = 0; i < nameRealLength; i++) { //逐个遍历游戏名字列表的元素
                            String gameName = categoryInfo.getGameNames().get(i);
                            GameInfo matchedGameInfo = gameInfoByName.get(gameName);
                            if (matchedGameInfo != null) {
                                GameClassifyNode node = new GameClassifyNode();
                                node.setGameInfo(matchedGameInfo);
                                node.setType(GameClassifyNode.TYPE_GAME);
                                node.setGoTo(categoryInfo.getGoTo());
                                node.setBackTo(categoryInfo.getBackTo());
                                node.setCategoryId(categoryInfo.getId());

                                node.setTitle(categoryInfo.getName());// 为该子游戏添加分类信息
                                node.setUuid(UUID.randomUUID().toString());
                                addCategoryNode(node);

                                gameNumber++;

                                if (gameNumber >= nameShowLength) {// 达到期望展示的元素个数
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return this;

    }

    /**
     * Clears and refills the instance field and returns that same map; games with empty names are
     * skipped, and on a duplicate name the later game wins.
     */
    private Map<String, GameInfo> indexGamesByName(List<GameInfo> games) {
        this.gameInfoByName.clear();
        for (GameInfo info : games) {
            if (!TextUtils.isEmpty(info.getName())) {
                this.gameInfoByName.put(info.getName(), info);
            }
        }
        return this.gameInfoByName;
    }

    /**
     * Returns null when sorting is off; otherwise it mutates categoryNodeMap and returns the
     * re-flattened order from getSortedNodes.
     */
    public List<GameClassifyNode> moveLastPlayedGames(List<PlayGameBean> gameBeans) {
        if (!sortLastPlay) {
            logDebug("当前tab最近常玩功能未开启！");
            return null;
        }

        List<GameClassifyNode> candidates = new ArrayList<>();

        // Play history is the outer loop, so candidates follow recent-play order, and a game id
        // already collected is not added twice. Nodes without goTo are skipped before their
        // lastPlayed flag is cleared, so they keep whatever flag they had.
        for (PlayGameBean gameBean : gameBeans) {
            for (final String categoryId : categoryOrder) {
                List<GameClassifyNode> nodes = categoryNodeMap.get(categoryId);
                if (nodes != null) {
                    for (GameClassifyNode node : nodes) {
                        if (TextUtils.isEmpty(node.getGoTo())) {
                            logDebug(node.getGameInfo().getName() + " of go_to is null");
                            continue;
                        }
                        node.setLastPlayed(false);
                        GameInfo gameInfo = node.getGameInfo();
                        if (gameInfo != null && TextUtils.equals(gameBean.getGameId(), gameInfo.getGameId())) {
                            // 最近常玩
                            logDebug(node.getGameInfo().getName() + " of go_to last paly");

                            boolean isExist = false;
                            for (GameClassifyNode gameNode : candidates) {
                                if (TextUtils.equals(node.getGameInfo().getGameId(), gameNode.getGameInfo().getGameId())) {
                                    isExist = true;
                                }
                            }

                            if (!isExist) {
                                candidates.add(node);
                            }
                        }
                    }
                }
            }
        }

        if (candidates.size() > 0) {
            // Each candidate is inserted at index 0, so the last one processed ends up first:
            // recents [A, B], both with goTo hot, leave hot as [B, A, …].
            for (GameClassifyNode node : candidates) {
                List<GameClassifyNode> nodes = categoryNodeMap.get(node.getCategoryId());
                if (nodes != null) {
                    logDebug(node.getGameInfo().getName() + " move before size is " + nodes.size() + " category:" + node.getCategoryId());
                    nodes.remove(node);
                    logDebug(node.getGameInfo().getName() + " move after size is " + nodes.size());
                }

                // If no node list exists for goTo, the node has already left its own category and
                // is not placed in any list.
                List<GameClassifyNode> nodesLast = categoryNodeMap.get(node.getGoTo());
                if (nodesLast != null) {
                    node.setCategoryId(node.getGoTo());
                    node.setLastPlayed(true);
                    logDebug(node.getGameInfo().getName() + " add before size is " + nodesLast.size() + " cayegory:" + node.getGoTo());
                    nodesLast.add(0, node);
                    logDebug(node.getGameInfo().getName() + " add after size is " + nodesLast.size());

                    // The categoryId is now goTo, so this reads the target category's limit.
                    // Example: limit 4 and size 5 after the insert, so the last node is evicted.
                    Integer maxShowNumber = maxShowNumbers.get(node.getCategoryId());
                    if (maxShowNumber != null && maxShowNumber < nodesLast.size()) {
                        GameClassifyNode lastNode = nodesLast.remove(nodesLast.size() - 1);
                        // The evicted node moves to its backTo list only if that list exists and
                        // is under its limit or has none; an empty backTo or a full list drops it
                        // from every list.
                        if (!TextUtils.isEmpty(lastNode.getBackTo())) {
                            List<GameClassifyNode> backNodes = categoryNodeMap.get(lastNode.getBackTo());
                            if (backNodes != null) {
                                lastNode.setCategoryId(lastNode.getBackTo());
                                Integer backShowNumber = maxShowNumbers.get(lastNode.getBackTo());
                                if (backShowNumber == null) {
                                    lastNode.setCategoryId(lastNode.getBackTo());
                                    backNodes.add(lastNode);
                                } else if (backNodes.size() < backShowNumber) {
                                    lastNode.setCategoryId(lastNode.getBackTo());
                                    backNodes.add(lastNode);
                                } else {
                                    logDebug(lastNode.getGameInfo().getName() + " will loss");
                                }
                            }
                        }
                    }
                }
            }

        }

        return getSortedNodes();
    }

    //深拷贝
    public GameClassifyManager copy() {
        // Copies by serializing all of this manager's fields to JSON and parsing them back, so the
        // copy has its own maps, lists and node objects.
        Gson gson = new Gson();
        String gameClassifyManagerStr = gson.toJson(this);
        return gson.fromJson(gameClassifyManagerStr, new TypeToken<GameClassifyManager>() {
        }.getType());
    }

    public boolean isSortLastPlay() {
        return sortLastPlay;
    }

    private void logDebug(String log) {
        if (!TextUtils.isEmpty(log)) {
            Log.i("gamesdk_SupperGameSet", log);
        }

    }
}
