/*
 * Shows the given game IDs as a horizontal RecyclerView list without a scroll bar. A tapped item's
 * game ID is forwarded to the GameStartListener set by the host. The adapter is created once per
 * view and fed through setShowData.
 */
package com.cmcm.cmgame;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.cmcm.cmgame.home.adapter.QuitGameItemHorAdapter;
import com.cmcm.cmgame.home.view.SuperManRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：退出信息流横向view
 */

public class QuitGameHorView extends HorizontalScrollView {

  private QuitGameItemHorAdapter adapter = new QuitGameItemHorAdapter();
  /**
   * Filled in place rather than replaced, so the adapter always receives this same list object.
   */
  private List<String> gameIds = new ArrayList<>();
  private GameStartListener gameStartListener = null;

  public QuitGameHorView(@NonNull Context context) {
    this(context, null);
  }

  public QuitGameHorView(@NonNull Context context,
      @Nullable AttributeSet attrs) {
    super(context, attrs);
    setHorizontalScrollBarEnabled(false);

    View rootView = LayoutInflater.from(getContext())
        .inflate(R.layout.cmgame_sdk_quit_game_list_hor_layout, this, true);
    SuperManRecyclerView mRecyclerView = rootView
        .findViewById(R.id.cmgame_sdk_rcv_quit_hor_list);
    // Reads the field at click time, so a listener set after construction still gets clicks. With
    // no listener set, taps are dropped.
    adapter.setOnGameStartListener(new QuitGameItemHorAdapter.onGameStartListener() {
      @Override
      public void onGameStart(String gameid) {
        if (gameStartListener != null) {
          gameStartListener.onGameSelected(gameid);
        }
      }
    });
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
        LinearLayoutManager.HORIZONTAL, false));
    mRecyclerView.setAdapter(adapter);

  }

  /**
   * A null or empty list keeps the previously shown IDs, but the adapter is still handed the list
   * again.
   */
  public void setShowData(List<String> gameids) {
    if (gameids != null && gameids.size() > 0) {
      gameIds.clear();
      gameIds.addAll(gameids);
    }
    refreshData();
  }

  private void refreshData() {
    adapter.setGameIds(gameIds);
  }

  public void setGameStartListener(GameStartListener gameStartListener) {
    this.gameStartListener = gameStartListener;
  }
}
