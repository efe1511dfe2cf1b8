/*
 * Frame that hosts an outside view inside an inflated container, can make that container
 * draggable, and controls when it becomes visible. setCmGameTopView places the view and either
 * shows it at once or keeps it invisible. showInGameIfReady later reveals it and tells the screen
 * callback. destroyView empties the container and drops the holder, after which showInGameIfReady
 * does nothing.
 */
package com.cmcm.cmgame.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.utils.DragUtil;
import com.cmcm.cmgame.utils.LogUtils;

public class GameMoveView extends FrameLayout {

    private CmGameTopView topView;
    private View rootView;
    private FrameLayout container;

    public GameMoveView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GameMoveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GameMoveView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.cmgame_sdk_move_layout,this);
        container = rootView.findViewById(R.id.cmgame_sdk_test_view);
    }

    private void bindMoveListener() {
        // Passes the screen callback held at this moment; one set on the holder afterwards is not
        // passed here.
        DragUtil.enableDrag(container,rootView,topView.getScreenCallback());
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                topView.onClick(v);
            }
        });
    }

    public void setCmGameTopView(CmGameTopView topView) {
        if(topView == null){
            return;
        }

        try {
            LogUtils.logDebug("cmgame_move","开始设置view");
            // Assigned before bindMoveListener, which reads this field.
            this.topView = topView;
            if(this.topView.getMoveEnable()){
                bindMoveListener();
            }

            if (topView.getLayoutParams() != null) {
                LogUtils.logDebug("cmgame_move","外部view的LayoutParams不为空，开始设置");
                // Params are set before the view is added; with none given, the container keeps
                // its inflated params.
                container.setLayoutParams(topView.getLayoutParams());
            }

            container.removeAllViews();
            View view = topView.getView();
            ViewParent parent = view.getParent();
            // A view may have only one parent, so it is taken off any previous one; addView would
            // throw otherwise.
            if(parent != null){
                ((ViewGroup) parent).removeView(view);
            }
            container.addView(view);
            LogUtils.logDebug("cmgame_move","已经添加了View");
            if(this.topView.isNeedShowInGame()){
                LogUtils.logDebug("cmgame_move","外部设置游戏中可见，所以先隐藏");
                // INVISIBLE keeps the container's space in the layout while hiding it until
                // showInGameIfReady.
                container.setVisibility(View.INVISIBLE);
            }else{
                LogUtils.logDebug("cmgame_move","时机成熟开始显示");
                container.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            // Any failure while placing the view is printed, and placement stops wherever it
            // failed.
            e.printStackTrace();
        }
    }

    public void showInGameIfReady(){
        if(topView != null){
            // Only a view that was held back is revealed, and onViewVisible fires on each such
            // call.
            if(topView.isNeedShowInGame()){
                LogUtils.logDebug("cmgame_move","时机成熟开始显示");
                container.setVisibility(View.VISIBLE);
                CmGameTopView.ScreenEventCallback callback = topView.getScreenCallback();
                if(callback != null){
                    callback.onViewVisible();
                }
            }
        }
    }

    public void destroyView(){
        try {
            LogUtils.logDebug("cmgame_move","start destroy view");
            container.removeAllViews();
            rootView = null;
            topView = null;
            LogUtils.logDebug("cmgame_move","finish destroy view");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
