/*
 * Times one load: setStartTime marks the start, and report sends the elapsed milliseconds once and
 * then resets, so a report without a new start does nothing.
 */
package com.cmcm.cmgame.activity;

import com.cmcm.cmgame.report.GameTimeReport;

public class LoadCostReporter {

    private long startTime = 0L;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void report(String gameName, String gameVersion, String eventName, boolean usingX5) {
        if (startTime > 0) {
            int costMillis = (int) (System.currentTimeMillis() - startTime);
            int x5 = 1;
            // The flag sent is 2 with X5, else 1.
            if(usingX5){
                x5 = 2;
            }
            new GameTimeReport().reportGameTime(gameName, eventName, costMillis, (short) x5, gameVersion);
            startTime = 0;
        }
    }
}
