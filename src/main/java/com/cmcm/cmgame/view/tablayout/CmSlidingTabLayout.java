/*
 * Holds one LinearLayout of TextView tabs inside the scroll view and listens to the pager. The
 * pager callbacks write currentPosition and currentPositionOffset; onDraw reads both to place the
 * indicator, and updateTabStyles reads currentPosition to colour titles. setViewPager must come
 * before notifyDataSetChanged, and every rebuild discards and recreates all tab views.
 */
package com.cmcm.cmgame.view.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.gamedata.bean.GameUISettingInfo;

/**
 * Tab strip over a ViewPager: one title per page, a tap turns to that page, and the selected
 * title and the indicator under it follow the pager. Colours and indicator come from
 * GameUISettingInfo.
 */
public class CmSlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private LinearLayout tabsContainer;
    private ViewPager viewPager;
    /**
     * The page the indicator starts from; during a swipe this is the left page of the pair the
     * pager reports.
     */
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way toward the next tab.
     */
    private float currentPositionOffset;

    private int indicatorColor = Color.parseColor("#009AFF");
    private float indicatorHeight;
    private float indicatorCornerRadius;
    private int selectColor = Color.parseColor("#009AFF");
    private int notSelectColor = Color.parseColor("#999999");

    private Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF indicatorRect = new RectF();

    public CmSlidingTabLayout(Context context) {
        this(context, null);
    }

    public CmSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the tab row stretch to the visible width when the tabs would be narrower.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; without this the indicator is never drawn.
        setWillNotDraw(false);
        indicatorHeight = dp2px(3);
        indicatorCornerRadius = dp2px(1.5f);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setGameUISettingInfo(GameUISettingInfo info) {
        indicatorColor = info.getTabIndicatorColor();
        // These values are used directly as pixels, unlike the dp defaults the constructor sets.
        indicatorHeight = info.getTabIndicatorHeight();
        indicatorCornerRadius = info.getTabIndicatorCornerRadius();
        selectColor = info.getTabTitleTextSelectColor();
        notSelectColor = info.getTabTitleTextNotSelectColor();
        updateTabStyles();
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from any earlier pager so its page changes stop moving this strip.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPosition = viewPager.getCurrentItem();
        currentPositionOffset = 0;
        notifyDataSetChanged();
    }

    /**
     * Builds the tabs again from the pager adapter's page titles.
     */
    public void notifyDataSetChanged() {
        // Needs setViewPager first, because viewPager is read without a null check; a pager with
        // no adapter gives an empty strip.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) dp2px(10);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, 0, padding, 0);
            // A final copy per tab so each listener turns to its own page, not to the loop's last
            // value.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the page changes, the pager then calls onPageSelected, which recolours
                    // the titles and scrolls the strip.
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row's width.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0,
                    LayoutParams.MATCH_PARENT, 1.0f));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == currentPosition ? selectColor : notSelectColor);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        // Only the indicator moves during a swipe; title colours change in onPageSelected.
        currentPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        currentPositionOffset = 0;
        updateTabStyles();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: with a 400 px strip and a tab at left 600 and width 100, it scrolls
            // to 600 - 150 = 450, and HorizontalScrollView clamps targets outside its range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        // Draws nothing when there are no tabs yet or when the settings give a zero or negative
        // height.
        if (tab == null || indicatorHeight <= 0) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (next != null && currentPositionOffset > 0) {
            // Example: tab 0 spans 0 to 100 and tab 1 spans 100 to 220; at offset 0.5 the
            // indicator spans 50 to 160.
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        indicatorPaint.setColor(indicatorColor);
        // Sits along the bottom edge in content coordinates, so it scrolls with the tabs. Children
        // are drawn after onDraw, so titles paint over it where they overlap.
        indicatorRect.set(left, getHeight() - indicatorHeight, right, getHeight());
        canvas.drawRoundRect(indicatorRect, indicatorCornerRadius, indicatorCornerRadius, indicatorPaint);
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
