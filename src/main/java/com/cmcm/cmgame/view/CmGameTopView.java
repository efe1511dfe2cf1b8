/*
 * Holds an outside view together with its click and screen callbacks, optional layout params and
 * two flags: whether it can be dragged and whether it stays hidden until the game is shown. Both
 * flags start true. GameMoveView reads the drag flag and layout params once, when the holder is
 * handed to it, and reads the show flag again when revealing the view.
 */
package com.cmcm.cmgame.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CmGameTopView {
    private View view;
    private CmViewClickCallback clickCallback;
    private ScreenEventCallback screenCallback;
    private FrameLayout.LayoutParams layoutParams;
    private boolean moveEnable = true;
    private boolean needShowInGame = true;

    public interface ScreenEventCallback {
        void onViewVisible();

        void onDrag(MotionEvent event);

        void onScreenTouch(MotionEvent event);
    }

    public interface CmViewClickCallback {
        void onClick(View view);
    }

    public CmGameTopView(View view, CmViewClickCallback clickCallback) {
        this.view = view;
        this.clickCallback = clickCallback;
    }

    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void setScreenCallback(ScreenEventCallback screenCallback) {
        this.screenCallback = screenCallback;
    }

    public ScreenEventCallback getScreenCallback() {
        return screenCallback;
    }

    public FrameLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void setNeedShowAfterGameShow(boolean needShowAfterGameShow) {
        // Sets the same flag that isNeedShowInGame returns.
        needShowInGame = needShowAfterGameShow;
    }

    public boolean isNeedShowInGame(){
        return needShowInGame;
    }

    public void setMoveEnable(boolean moveEnable) {
        this.moveEnable = moveEnable;
    }

    public boolean getMoveEnable() {
        return moveEnable;
    }

    public View getView() {
        return view;
    }

    /**
     * Forwards to the callback given to the constructor; GameMoveView calls this when its
     * container is tapped.
     */
    public void onClick(View v) {
        clickCallback.onClick(v);
    }
}
