/*
 * A single callback that InteractionAd calls when its shown interstitial ad is dismissed.
 */
package com.cmcm.cmgame.cache;

public interface AdDismissListener {
    void onAdDismiss();
}
