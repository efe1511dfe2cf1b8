/*
 * Measures active play time for the current game from touch events and reports it after touching
 * stops. startPlay sets the game and zeroes the counters. Each ACTION_DOWN or ACTION_MOVE adds the
 * time since the previous one. Once 5 seconds have built up, a report is scheduled, and
 * rescheduled on later touches, for 10 seconds later on the main thread. When it runs, it sends a
 * GamePlayTimeReport and records the play in LastPlayedStore.
 */
package com.cmcm.cmgame;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.cmcm.cmgame.report.GamePlayTimeReport;
import com.cmcm.cmgame.utils.Md5Utils;

import java.util.concurrent.TimeUnit;

/**
 * 根据触摸事件统计游玩时长，并延迟上报。
 */
public class PlayTimeTracker {

  private long lastTickMillis = 0L;
  private long playedMillis = 0L;
  private String gameUrl = "";
  private String gameId = "";
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  private Runnable reportTask;

  private int reportedSeconds = 0;

  /**
   * A gap of a minute or more between touches counts as idle and adds nothing. As a result, the
   * first touch after a reset also adds nothing unless the device has been up for under a minute,
   * since lastTickMillis is then 0.
   */
  private static final long MAX_GAP_MILLIS = TimeUnit.MINUTES.toMillis(1);

  private static final class InstanceHolder {

    private static final PlayTimeTracker instance = new PlayTimeTracker();
  }

  public static PlayTimeTracker getInstance() {
    return InstanceHolder.instance;
  }

  private class PlayRecord {

    String gameUrl;
    String gameId;
    int durationSeconds;

    PlayRecord(String gameUrl, String gameId, int seconds) {
      this.gameUrl = gameUrl;
      this.gameId = gameId;
      this.durationSeconds = seconds;
    }
  }

  public synchronized void onMotionEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        recordPlayTime();
        break;
      default:
        break;
    }
  }

  private void recordPlayTime() {
    if (TextUtils.isEmpty(gameId)) {
      Log.e("gamesdk_playstat", "missed info " + gameId);
      return;
    }

    // 累计当前的游玩时间，超过一分钟的间隔不计入
    long currentMillis = SystemClock.uptimeMillis();
    long gap = currentMillis - lastTickMillis;
    if (gap < MAX_GAP_MILLIS) {
      playedMillis += gap;
    }
    lastTickMillis = currentMillis;

    if (playedMillis < 5000L) {
      return;
    }

    // 取消之前的上报，重新延迟上报
    mainHandler.removeCallbacks(reportTask);
    // Each qualifying touch cancels and reposts the report, so it fires 10 seconds after the last
    // touch. The record snapshots whole seconds; for example, 12,400 ms becomes 12.
    final PlayRecord record = new PlayRecord(gameUrl, gameId, (int) (playedMillis / 1000L));
    this.reportTask = new Runnable() {
      @Override
      public void run() {
        // Counters reset and the seconds count as reported only if the same game is still current;
        // after startPlay switches games, the new game's counts stay.
        if (TextUtils.equals(PlayTimeTracker.this.gameId, record.gameId)) {
          PlayTimeTracker.this.lastTickMillis = 0L;
          PlayTimeTracker.this.playedMillis = 0L;
          PlayTimeTracker.this.reportTask = null;
          reportedSeconds += record.durationSeconds;
        }
        new GamePlayTimeReport()
            .setSdkVersion("")
            .setGameVersion(Md5Utils.getMd5String(record.gameUrl))
            .setGameName(record.gameId)
            .setGameTime(record.durationSeconds)
            .report();
        LastPlayedStore.recordPlay(record.gameId, record.durationSeconds);
      }
    };
    mainHandler.postDelayed(reportTask, 10 * 1000L);
  }

  /**
   * Adds the seconds already reported for this game to the unreported remainder; for example, 30
   * reported plus 7,900 ms pending gives 37.
   */
  public synchronized int getTotalPlaySeconds() {
    return (int) (reportedSeconds + (playedMillis / 1000L));
  }

  /**
   * 立即触发一次上报
   */
  public synchronized void reportNow() {
    // Runs the pending report synchronously on the caller's thread instead of waiting out the
    // delay. With nothing pending, it does nothing.
    if (reportTask != null) {
      Log.i("gamesdk_playstat", "report now");
      mainHandler.removeCallbacks(reportTask);
      reportTask.run();
    }
  }

  /**
   * Resets counters but leaves any pending report queued; it still fires with the previous game's
   * record, and the new game's touches no longer cancel it.
   */
  public synchronized void startPlay(String url, String gameIdentifier) {
    Log.i("gamesdk_playstat", "start play " + gameIdentifier);
    gameUrl = url;
    gameId = gameIdentifier;
    playedMillis = 0L;
    lastTickMillis = 0;
    reportedSeconds = 0;
    reportTask = null;
  }
}
