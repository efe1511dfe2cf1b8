/*
 * A ProgressBar whose start and stop only switch the indeterminate mode on and off.
 */
package com.cmcm.cmgame.misc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning progress of the feedback page: it turns between startProgress and stopProgress.
 */
public class MareriaProgressBar extends ProgressBar {

    public MareriaProgressBar(Context context) {
        super(context);
    }

    public MareriaProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MareriaProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startProgress() {
        // Indeterminate mode draws the continuous animation.
        setIndeterminate(true);
    }

    public void stopProgress() {
        // This turns the animation off, and the bar then draws its current progress value.
        setIndeterminate(false);
    }
}
