/*
 * ViewPager whose height follows the page now shown rather than staying at a single measured size.
 * Selecting a page requests a layout. onMeasure then finds the current page among the kept
 * children and measures it. resolveMeasuredHeight fits that page's height to the parent's height
 * spec.
 */
package com.cmcm.cmgame.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CmAutofitViewPager extends ViewPager {

    public CmAutofitViewPager(Context context) {
        this(context, null);
    }

    public CmAutofitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //滑动的时候是会一直回调
                //这里onPageSelected方法是最适合pager显示content的时机，就是切换的时候
                //每一次切换后，都会调用一次requestLayout方法，从而让onMeasure执行
            }

            @Override
            public void onPageSelected(int position) {
                // Forces onMeasure to run again so the height follows the newly selected page.
                requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("gamesdk_Autofit", "onMeasure");
        // ViewPager keeps only the pages near the current one, in no set order: the adapter names
        // each page's position. With no page at the current item, the default measurement stays.
        View view = null;
        for (int i = 0; i < getChildCount(); i++) {
            // If more than one child matches, the last one found wins.
            if (getAdapter().getItemPosition(getChildAt(i)) == getCurrentItem()) {
                view = getChildAt(i);
            }
        }
        if (view != null) {
            // The page is measured with the pager's own specs, then only the height is replaced;
            // the width set by super stays.
            view.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), resolveMeasuredHeight(heightMeasureSpec, view));
        }
    }

    private int resolveMeasuredHeight(int heightMeasureSpec, View view) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int height = 0;
        // An exact parent height wins; otherwise the page's height is used, capped by an at-most
        // limit: AT_MOST 800 with a 1200px page gives 800, UNSPECIFIED gives 1200.
        if (mode == MeasureSpec.EXACTLY) {
            height = measuredHeight;
        } else {
            if (view != null) {
                height = view.getMeasuredHeight();
            }

            if (mode == MeasureSpec.AT_MOST) {
                height = Math.min(height, measuredHeight);
            }
        }
        return height;
    }
}
