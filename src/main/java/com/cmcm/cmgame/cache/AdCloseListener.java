/*
 * A single callback that FullScreenVideoAd calls after the shown video ad is closed.
 */
package com.cmcm.cmgame.cache;

public interface AdCloseListener {
    void onClosed();
}
