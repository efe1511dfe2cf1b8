/*
 * A RecyclerView subclass that adds no behavior. Its three constructors pass straight to
 * RecyclerView, so it can be created in code or from a layout with or without a default style.
 */
package com.cmcm.cmgame.home.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView of the quit dialog's horizontal game list.
 */
public class SuperManRecyclerView extends RecyclerView {

    public SuperManRecyclerView(@NonNull Context context) {
        super(context);
    }

    /**
     * This two-argument constructor is the one layout inflation calls.
     */
    public SuperManRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperManRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
