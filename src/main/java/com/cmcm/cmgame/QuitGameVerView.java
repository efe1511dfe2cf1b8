/*
 * Shows up to two games, looked up by ID in GameDataCache, as fixed vertical rows with an icon,
 * name, slogan and start button. setShowData stores the IDs and binds them. A tap on a row or its
 * button passes that row's ID to the GameStartListener.
 */
package com.cmcm.cmgame;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：退出信息流view
 */

public class QuitGameVerView extends LinearLayout implements View.OnClickListener {

  /**
   * Filled in place by setShowData; onClick reads positions 0 and 1 from it.
   */
  private List<String> gameIds = new ArrayList<>();

  private ViewGroup firstItemLayout;
  private ImageView firstIcon;
  private TextView firstName;
  private TextView firstDesc;
  private TextView firstStartButton;
  private ViewGroup secondItemLayout;
  private ImageView secondIcon;
  private TextView secondName;
  private TextView secondDesc;
  private TextView secondStartButton;

  private GameStartListener gameStartListener = null;

  public QuitGameVerView(@NonNull Context context) {
    this(context, null);
  }

  public QuitGameVerView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    View rootView = LayoutInflater.from(getContext())
        .inflate(R.layout.cmgame_sdk_quit_game_list_ver_layout, this, true);
    firstItemLayout = rootView
        .findViewById(R.id.cmgame_sdk_game_item_one_layout);
    firstIcon = rootView.findViewById(R.id.cmgame_sdk_iv_quit_game_icon);
    firstName = rootView.findViewById(R.id.cmgame_sdk_tv_quit_game_name);
    firstDesc = rootView.findViewById(R.id.cmgame_sdk_tv_quit_game_desc);
    firstStartButton = rootView.findViewById(R.id.cmgame_sdk_tv_quit_game_start_btn);
    secondItemLayout = rootView
        .findViewById(R.id.cmgame_sdk_game_item_two_layout);
    secondIcon = rootView.findViewById(R.id.cmgame_sdk_iv_quit_game_icon2);
    secondName = rootView.findViewById(R.id.cmgame_sdk_tv_quit_game_name2);
    secondDesc = rootView.findViewById(R.id.cmgame_sdk_tv_quit_game_desc2);
    secondStartButton = rootView.findViewById(R.id.cmgame_sdk_tv_quit_game_start_btn2);
    // Both each whole row and its start button route to onClick, which tells them apart by view
    // ID.
    firstItemLayout.setOnClickListener(this);
    secondItemLayout.setOnClickListener(this);
    firstStartButton.setOnClickListener(this);
    secondStartButton.setOnClickListener(this);

  }

  /**
   * The row is chosen by the ID's position in the list, not by how many games were found. IDs
   * missing from the cache are skipped and their row left as it was. For example, with [x, y, z]
   * and x unknown, y fills the second row and z is never used. Rows are only made visible here,
   * never hidden again.
   */
  private void bindGames() {
    if (gameIds.size() <= 0) {
      return;
    }
    for (int i = 0; i < gameIds.size(); i++) {
      GameInfo gameInfo = GameDataCache.findGameById(gameIds.get(i));
      if (gameInfo == null) {
        continue;
      }

      if (i >= 2) {
        return;
      }
      if (i == 0) {
        firstItemLayout.setVisibility(VISIBLE);
        ImageLoader.load(
            getContext(), gameInfo.getIconUrlSquare(),  firstIcon);
        firstName.setText(gameInfo.getName());
        firstDesc.setText(gameInfo.getSlogan());
      } else {
        secondItemLayout.setVisibility(VISIBLE);
        ImageLoader.load(
            getContext(),gameInfo.getIconUrlSquare(),
            secondIcon);
        secondName.setText(gameInfo.getName());
        secondDesc.setText(gameInfo.getSlogan());
      }
    }
  }

  /**
   * A null or empty list keeps the previous IDs, and bindGames runs again on them.
   */
  public void setShowData(List<String> gameids) {
    if (gameids != null && gameids.size() > 0) {
      gameIds.clear();
      gameIds.addAll(gameids);
    }
    bindGames();
  }

  public void setGameStartListener(GameStartListener gameStartListener) {
    this.gameStartListener = gameStartListener;
  }

  @Override
  public void onClick(View v) {
    // Each row maps to the ID at the same index it was bound from: the first row and its button
    // send gameIds.get(0), and the second sends gameIds.get(1).
    if (v.getId() == R.id.cmgame_sdk_tv_quit_game_start_btn
        || v.getId() == R.id.cmgame_sdk_game_item_one_layout) {
      if (gameStartListener != null) {
        gameStartListener.onGameSelected(gameIds.get(0));
      }
    } else if (v.getId() == R.id.cmgame_sdk_tv_quit_game_start_btn2
        || v.getId() == R.id.cmgame_sdk_game_item_two_layout) {
      if (gameStartListener != null) {
        gameStartListener.onGameSelected(gameIds.get(1));
      }
    }
  }
}
