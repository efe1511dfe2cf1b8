/*
 * Shows a confirm-before-quitting dialog that can carry a list of recommended games and a feed ad,
 * and passes the user's choice to a GameQuitListener. The constructor stores the layout type, ids,
 * game name, id and listener. onCreate then inflates the layout, finds the views, builds the game
 * list and wires the buttons. show() widens the window and sends a report. Each button or game
 * pick sends its own report before calling the listener, and each exit here runs through
 * dismiss(), which also closes the ad.
 */
package com.cmcm.cmgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.QuitGameHorView;
import com.cmcm.cmgame.QuitGameVerView;
import com.cmcm.cmgame.GameStartListener;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.ad2.GameEndFeedAdManager;
import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.GameExitReport;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.GameSdkGlobals;

import java.util.ArrayList;
import java.util.List;

public class GameQuitDialog extends Dialog implements View.OnClickListener {

  private TextView cancelButton;
  private TextView quitButton;
  private ImageView closeButton;

  private ViewGroup adContainer;
  private ViewGroup recommendLayout;
  private TextView exitTip;
  private TextView recommendTip;
  private View divider;
  private LinearLayout buttonLayout;

  // 1: vertical game list, 2: horizontal game list
  private int layoutType = 1;
  /**
   * Ids handed to the game-list view in setupGameList. They are filled only in the constructor, so
   * they are in place before onCreate builds the list.
   */
  private List<String> gameIds = new ArrayList<>();
  /**
   * May stay null; every call on it below is guarded by a null check.
   */
  private GameQuitListener listener = null;
  private String gameName = "";
  private String gameId = "";

  public GameQuitDialog(Context context, int layoutType, List<String> gameIds,
      String gameName, String gameId, GameQuitListener listener) {
    this(context, android.R.style.Theme_Dialog);
    if (this.layoutType == 1
        || this.layoutType == 2) {
      this.layoutType = layoutType;
    }
    // A null or empty list leaves the dialog with no ids. Otherwise the ids are copied, so
    // later changes to the caller's list do not reach the dialog.
    if (gameIds != null && !gameIds.isEmpty()) {
      this.gameIds.addAll(gameIds);
    }
    this.listener = listener;
    this.gameName = gameName;
    this.gameId = gameId;
  }

  private GameQuitDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getWindow() != null) {
      getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    setContentView(R.layout.cmgame_sdk_dialog_game_quit);
    // initViews must run before bindClicks, since bindClicks dereferences the button fields that
    // initViews looks up.
    initViews();
    bindClicks();
  }

  private void initViews() {
    cancelButton = findViewById(R.id.cmgame_sdk_tv_cancel_btn);
    quitButton = findViewById(R.id.cmgame_sdk_tv_quit_btn);
    closeButton = findViewById(R.id.cmgame_sdk_iv_close_btn);

    recommendLayout = findViewById(R.id.cmgame_sdk_game_recommend_layout);
    exitTip = findViewById(R.id.cmgame_sdk_tv_tv_exit_tip);
    recommendTip = findViewById(R.id.cmgame_sdk_tv_tv_recommend_tip);

    divider = findViewById(R.id.cmgame_sdk_line);
    buttonLayout = findViewById(R.id.cmgame_sdk_buttonlayout);

    // Runs only after divider, buttonLayout, recommendLayout and recommendTip are looked up,
    // because setupGameList may hide or re-margin them.
    setupGameList();

    String quitGameConfirmTip = GameSdkGlobals.getQuitGameConfirmTip();
    // The tip is hidden when empty or longer than 60 characters, so a 61-character tip is dropped.
    // A shorter one is rendered as HTML.
    if (quitGameConfirmTip.isEmpty() || quitGameConfirmTip.length() > 60) {
      exitTip.setVisibility(View.GONE);
    } else {
      exitTip.setVisibility(View.VISIBLE);
      exitTip.setText(Html.fromHtml(quitGameConfirmTip));
    }
    recommendTip.setText(
        Html.fromHtml(getContext().getResources().getString(R.string.cmgame_sdk_label_game_recommend)));

    cancelButton.setBackgroundDrawable(ResourcesCompat
        .getDrawable(getContext().getResources(),
            R.drawable.cmgame_sdk_bg_quit_cancel_2_selector, null));
    quitButton.setBackgroundDrawable(ResourcesCompat
        .getDrawable(getContext().getResources(),
            R.drawable.cmgame_sdk_bg_quit_confirm_2_selector, null));

    cancelButton.setTextColor(ContextCompat.getColor(getContext(), R.color.cmgame_sdk_game_yellow));
    quitButton.setTextColor(ContextCompat.getColor(getContext(), R.color.cmgame_sdk_game_red));

    // The ad is requested as soon as its container is found, keyed by this game's name and id;
    // dismiss() tears it down again.
    adContainer = findViewById(R.id.cmgame_sdk_ad_container);
    GameEndFeedAdManager.getInstance().showAd(adContainer, gameName, gameId);
  }

  private void bindClicks() {
    cancelButton.setOnClickListener(this);
    quitButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);
  }

  private void setupGameList() {
    // With recommendations on, one of two list views is added to recommendLayout. With them off,
    // the recommendation area is hidden and the button row gets new margins instead.
    if (GameSdkGlobals.isQuitGameConfirmRecommend()) {
      ViewGroup gameListView = null;
      // A layoutType that matches neither case leaves gameListView null, so nothing is added.
      switch (layoutType) {
        case 1: {
          QuitGameVerView v = new QuitGameVerView(getContext());
          v.setShowData(gameIds);
          v.setGameStartListener(new GameStartListener() {
            // The exit report (code 2) is sent only when GameDataCache knows the id. The dialog,
            // and with it the ad, is dismissed before the listener learns which game to start.
            @Override
            public void onGameSelected(String gameId) {
              GameInfo gameInfo = GameDataCache
                  .findGameById(gameId);
              if (gameInfo != null) {
                new GameExitReport()
                    .reportExit((byte) 2, (byte) layoutType,
                        gameInfo.getName());
              }
              dismiss();
              if (listener != null) {
                listener.onGameStart(gameId);
              }
            }
          });
          gameListView = v;
          break;
        }
        case 2: {
          QuitGameHorView v = new QuitGameHorView(getContext());
          v.setShowData(gameIds);
          v.setGameStartListener(new GameStartListener() {
            // Same sequence as the vertical list: an optional report, then dismiss, then
            // onGameStart.
            @Override
            public void onGameSelected(String gameId) {
              GameInfo gameInfo = GameDataCache
                  .findGameById(gameId);
              if (gameInfo != null) {
                new GameExitReport()
                    .reportExit((byte) 2, (byte) layoutType,
                        gameInfo.getName());
              }
              dismiss();
              if (listener != null) {
                listener.onGameStart(gameId);
              }
            }
          });
          gameListView = v;
          break;
        }
      }
      if (gameListView != null) {
        recommendLayout.addView(gameListView);
      }
    } else {
      divider.setVisibility(View.GONE);
      recommendTip.setVisibility(View.GONE);
      recommendLayout.setVisibility(View.GONE);
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonLayout
          .getLayoutParams();
      layoutParams.setMargins(DeviceUtils.px2dp(getContext(), 90.0F), DeviceUtils.px2dp(getContext(), 210.0F),
          DeviceUtils.px2dp(getContext(), 90.0F), DeviceUtils.px2dp(getContext(), 160.0F));
    }
  }

  @Override
  public void show() {
    // The window is resized only after super.show(). The show report (code 1) goes out on every
    // call to show(), not once per dialog.
    super.show();
    adjustWindowWidth();
    new GameExitReport().reportExit((byte) 1, (byte) layoutType, gameName);
  }

  private void adjustWindowWidth() {
    Window window = getWindow();
    if (window == null) {
      return;
    }
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    // Width is 83% of the screen, so a 1080-pixel-wide screen gives (int)(0.83 * 1080) = 896.
    // Height wraps the content.
    layoutParams.width = (int) (0.83 * DeviceUtils.getScreenWidth(getContext()));
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(layoutParams);
  }

  @Override
  public void onClick(View v) {
    // Quit reports code 3 and cancel reports code 4. The close icon calls onCancel without any
    // report, and every click ends in dismiss().
    if (v.getId() == R.id.cmgame_sdk_tv_quit_btn) {
      new GameExitReport().reportExit((byte) 3, (byte) layoutType, gameName);
      if (listener != null) {
        listener.onQuit();
      }
    } else if (v.getId() == R.id.cmgame_sdk_tv_cancel_btn) {
      new GameExitReport().reportExit((byte) 4, (byte) layoutType, gameName);
      if (listener != null) {
        listener.onCancel();
      }
    } else if (v.getId() == R.id.cmgame_sdk_iv_close_btn) {
      if (listener != null) {
        listener.onCancel();
      }
    }
    dismiss();
  }

  @Override
  public void dismiss() {
    // The ad is closed before the dialog itself, so game picks and button clicks, which all end
    // here, also close the ad.
    GameEndFeedAdManager.getInstance().dismissAd();
    super.dismiss();
  }

  /**
   * Callback for three outcomes: onQuit from the quit button, onGameStart with the chosen id from
   * the game list, and onCancel from either the cancel button or the close icon.
   */
  public interface GameQuitListener {

    void onQuit();

    void onGameStart(String id);

    void onCancel();
  }
}
