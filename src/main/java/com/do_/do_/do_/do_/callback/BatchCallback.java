/*
 * A single-method listener; onComplete takes no argument and returns nothing.
 */
package com.do_.do_.do_.do_.callback;

/**
 * Told once when a pass over a cache directory has ended, whatever its outcome.
 */
public interface BatchCallback {
    void onComplete();
}
