/*
 * Item decoration for a grid RecyclerView that adds a top gap to every row except the first. It
 * also shifts items sideways by column. Offsets come from the item's adapter position and the
 * parent's measured width.
 */
package com.cmcm.cmgame.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 在 RecyclerView 中设置 GridLayoutManager 时，对 Item 进行多列的间距设置
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;

    private int spacing;

    private int topSpacing;


    public GridSpacingItemDecoration(int topSpacing,int spacing,int spanCount) {

        this.topSpacing = topSpacing;
        this.spacing = spacing;
        this.spanCount = spanCount;

    }

    @Override
    public void getItemOffsets(Rect outRect,View view,RecyclerView parent,RecyclerView.State state) {

        int pos = parent.getChildAdapterPosition(view);


        //非第一行设置topSpacing
        if (isNotFirstRow(pos)) {

            // 添加Item 顶部间距, 第一行跳过添加
            outRect.top = topSpacing;
        }


        //设置每列的左右间距不一样
        int columnSpacing = parent.getMeasuredWidth() / spanCount - spacing;

        //保护措施
        if (columnSpacing <= 0) {
            // Only the top offset applies when the width per column does not exceed spacing: width
            // 600 with 3 columns and spacing 200 gives 0.
            return;
        }


        //如果是第一列，不设置左右间距
        if (isFirstColumn(pos)) {
            return;
        }


        //最后一列左边距为columnSpacing，右边距为-columnSpacing
        if (isLastColumn(pos)) {
            //最后一项靠最右
            outRect.left = columnSpacing;
            // Example: width 1080, 3 columns and spacing 300 give 60. The first column is not
            // shifted, a middle column gets left 30 and right -30, and the last column gets left
            // 60 and right -60.
            outRect.right = -columnSpacing;

        } else {
            //中间项，左右各偏移columnSpacing的一半
            outRect.left = columnSpacing / 2;
            outRect.right = -columnSpacing / 2;

        }


    }


    //是否不在第一行
    private boolean isNotFirstRow(int pos) {
        // The first row holds positions 0 to spanCount-1.
        return (pos >= spanCount);
    }

    private boolean isFirstColumn(int pos) {
        return (pos % spanCount == 0);
    }


    private boolean isLastColumn(int pos) {

        // The last column is the one whose next position starts a row: with 3 columns, that is
        // positions 2, 5 and 8.
        return isFirstColumn(pos + 1);

    }


}
