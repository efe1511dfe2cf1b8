/*
 * Lets the finger drag one view inside the rectangle of another view. enableDrag installs a touch
 * listener that moves the view with layout() on each move past the touch slop and clamps it to the
 * bounds. On release it writes the final position into the view's FrameLayout margins, so later
 * layout passes keep it. Every touch event is also passed to the optional callback.
 */
package com.cmcm.cmgame.utils;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.cmcm.cmgame.view.CmGameTopView;

public class DragUtil {

    /**
     * Replaces any touch listener already set on dragView. The slop is the platform's scaled
     * minimum distance that counts as a scroll.
     */
    public static void enableDrag(View dragView, View boundsView, CmGameTopView.ScreenEventCallback callback) {
        int touchSlop = ViewConfiguration.get(dragView.getContext()).getScaledTouchSlop();
        DragTouchListener listener = new DragTouchListener(boundsView, touchSlop);
        listener.setCallback(callback);
        dragView.setOnTouchListener(listener);
    }

    private static class DragTouchListener implements View.OnTouchListener {
        private float downX = 0;
        private float downY = 0;
        private int top;
        private int left;
        private int right;
        private int bottom;
        private boolean dragging;
        private int touchSlop;
        private View boundsView;
        private CmGameTopView.ScreenEventCallback callback;

        DragTouchListener(View boundsView, int touchSlop) {
            this.boundsView = boundsView;
            this.touchSlop = touchSlop;
        }

        void setCallback(CmGameTopView.ScreenEventCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false on ACTION_DOWN leaves the press to the view itself. Later moves
            // reach this listener only if the view takes the gesture, for example by being
            // clickable.
            switch (event.getAction()) {
                //记录touch点的x，y坐标
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        //拖动过则把当前位置写入LayoutParams
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
                        // v's parent must be a FrameLayout, or the cast above fails. Gravity.START
                        // with zero right and bottom margins lets leftMargin and topMargin alone
                        // fix the position.
                        lp.leftMargin = left;
                        lp.topMargin = top;
                        lp.gravity = Gravity.START;
                        lp.rightMargin = 0;
                        lp.bottomMargin = 0;
                        v.setLayoutParams(lp);
                    }
                    break;
                // getX is relative to the view, and the view is moved under the finger, so moveX
                // is the offset since the last relayout. Example: a press at x 20 with left 100,
                // then a slide of 30 to the right, gives moveX 30 and left 130. The next event at
                // the same spot reads x 20 again, which gives 0.
                case MotionEvent.ACTION_MOVE:
                    //手指相对按下位置的移动距离
                    float moveX = event.getX() - downX;
                    float moveY = event.getY() - downY;
                    //如果移动的距离不小于当前系统判断的最小滑动距离
                    if (Math.abs(moveX) >= touchSlop || Math.abs(moveY) >= touchSlop) {
                        //重新设置view的坐标，限制在boundsView范围内
                        left = (int) (v.getLeft() + moveX);
                        right = left + v.getWidth();
                        top = (int) (v.getTop() + moveY);
                        bottom = top + v.getHeight();
                        int boundsLeft = boundsView.getLeft();
                        int boundsRight = boundsView.getRight();
                        int boundsTop = boundsView.getTop();
                        int boundsBottom = boundsView.getBottom();
                        // Edges are clamped in the order left, right, top, bottom. When the view
                        // is wider or taller than the bounds, the right or bottom edge wins.
                        if (left < boundsLeft) {
                            left = boundsLeft;
                            right = left + v.getWidth();
                        }
                        if (right > boundsRight) {
                            right = boundsRight;
                            left = right - v.getWidth();
                        }
                        if (top < boundsTop) {
                            top = boundsTop;
                            bottom = top + v.getHeight();
                        }
                        if (bottom > boundsBottom) {
                            bottom = boundsBottom;
                            top = bottom - v.getHeight();
                        }
                        v.layout(left, top, right, bottom);
                        dragging = true;
                    }
                    break;
            }
            //每个事件都通知callback，拖动过时消费事件
            if (callback != null) {
                callback.onDrag(event);
            }
            // Once a drag has happened, every later event is consumed until the next press. This
            // keeps the release from also counting as a click.
            return dragging;
        }
    }
}
