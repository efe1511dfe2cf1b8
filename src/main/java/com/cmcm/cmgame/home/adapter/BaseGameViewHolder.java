/*
 * Subclasses supply the position and report settings; reportExposure passes the cell to
 * HomeExposureReporter, which later calls getExposureKey and doReportExposure once the cell is
 * visible.
 */
package com.cmcm.cmgame.home.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.home.HomeExposureReporter;
import com.cmcm.cmgame.report.GameMainReport;

/**
 * A game cell of the home lists. Subclasses tell where the cell stands (row, column, section,
 * tab) and reportExposure reports the cell once when it is really on screen.
 */
public abstract class BaseGameViewHolder extends RecyclerView.ViewHolder {

    /**
     * While this is null, reportExposure does nothing; getExposureKey and doReportExposure need it
     * to be set.
     */
    protected GameInfo gameInfo;

    public BaseGameViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract int getRow();

    public abstract int getColumn();

    public abstract String getSectionTitle();

    public abstract int getTabIndex();

    public abstract int getAreaType();

    public abstract int getSceneType();

    public abstract int getPosType();

    public abstract String getVersion();

    public abstract boolean isExposureReportEnabled();

    /**
     * Hands the bound cell to HomeExposureReporter, which reports it now if it is on screen, or on
     * a later scroll that brings it in.
     */
    public void reportExposure() {
        if (gameInfo == null || !isExposureReportEnabled()) {
            return;
        }
        HomeExposureReporter.getInstance().watch(this);
    }

    /**
     * The key that makes a cell count once: the game at its place in its section.
     */
    public String getExposureKey() {
        // For example, game g1 in section Hot, tab 0, row 2, column 1 gives g1_Hot_0_2_1; the same
        // game in another cell counts separately.
        return gameInfo.getGameId() + "_" + getSectionTitle() + "_" + getTabIndex() + "_"
                + getRow() + "_" + getColumn();
    }

    public void doReportExposure() {
        // The values are read when the report is sent, so they reflect the holder's binding at
        // that moment.
        new GameMainReport().reportTheme(1, gameInfo.getName(), getRow(), getColumn(),
                GameMainReport.joinList(gameInfo.getTypeTagList()), getSectionTitle(),
                getTabIndex(), getPosType());
    }
}
