/*
 * Keeps the holders that are waiting and the exposure keys that were already reported. watch adds
 * a holder and checks at once, and reportScroll checks every waiting holder again. A key reported
 * once is not reported again until release.
 */
package com.cmcm.cmgame.home;

import android.graphics.Rect;

import com.cmcm.cmgame.home.adapter.BaseGameViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Reports each home game cell once when it comes on screen: bound cells wait here until a scroll
 * shows them. release() forgets the waiting cells and what was reported.
 */
public class HomeExposureReporter {

    /**
     * This is created when the class loads, so getInstance needs no lock.
     */
    private static final HomeExposureReporter INSTANCE = new HomeExposureReporter();

    private final List<BaseGameViewHolder> waiting = new ArrayList<>();
    private final Set<String> reported = new HashSet<>();
    /**
     * This rect is a scratch buffer reused by every visibility check, so it must not be used from
     * more than one thread at a time.
     */
    private final Rect rect = new Rect();

    public static HomeExposureReporter getInstance() {
        return INSTANCE;
    }

    public void watch(BaseGameViewHolder holder) {
        // A holder already waiting is not added twice.
        if (!waiting.contains(holder)) {
            waiting.add(holder);
        }
        reportScroll();
    }

    public void reportScroll() {
        // The iterator's remove is used, because removing from the list during a for-each would
        // throw ConcurrentModificationException.
        Iterator<BaseGameViewHolder> iterator = waiting.iterator();
        while (iterator.hasNext()) {
            BaseGameViewHolder holder = iterator.next();
            // A holder that is hidden or has no visible area stays in the list for a later scroll.
            if (!holder.itemView.isShown() || !holder.itemView.getGlobalVisibleRect(rect)) {
                continue;
            }
            // A visible holder always leaves the list, even when its key was reported before.
            iterator.remove();
            // Set.add returns false for a known key, so rebinding the same game at the same place
            // sends no second report.
            if (reported.add(holder.getExposureKey())) {
                holder.doReportExposure();
            }
        }
    }

    public void release() {
        waiting.clear();
        reported.clear();
    }
}
