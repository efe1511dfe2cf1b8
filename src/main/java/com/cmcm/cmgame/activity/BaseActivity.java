/*
 * Gives subclasses a fixed startup sequence. onCreate sets the layout only when getContentViewRsId
 * returns a positive id, then calls init, initView, loadData and onInitComplete in that order.
 * Each of these is an empty hook for subclasses to override. Clicks on any view that uses the
 * activity as its listener are forwarded to onViewClicked.
 */
package com.cmcm.cmgame.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

/**
 *  Description: Activity 基类
 */

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

  /**
   * Built from the runtime class, so each subclass logs under its own name.
   */
  public final String TAG = "gamesdk_" + this.getClass().getSimpleName();


  /**
   * Null or empty messages are dropped rather than logged.
   */
  protected void logDebug(String message) {
    if (!TextUtils.isEmpty(message)) {
      Log.d(TAG, message);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    logDebug("===================" + this.getClass().getSimpleName());
    // The default of -1 skips setContentView, so subclasses that set their own layout in onCreate
    // are unaffected.
    if (getContentViewRsId() > 0) {
      setContentView(getContentViewRsId());
    }
    init();
    initView();
    loadData();
    onInitComplete();
  }


  protected void init() {
  }

  protected void initView() {
  }

  protected int getContentViewRsId() {
    return -1;
  }

  @Override
  public void onClick(View view) {
    onViewClicked(view);
  }

  protected void onViewClicked(View view) {
  }

  protected void loadData() {
  }

  protected void onInitComplete() {
  }

}
