/*
 * Shows a wrap-content popup menu with a refresh item and a feedback item. A tap on either item is
 * passed to the listener given to setListener, if one is set, and the popup then closes itself.
 */
package com.cmcm.cmgame.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cmcm.cmgame.R;

/**
 * 下拉菜单
 */
public class MoreListPopup extends PopupWindow implements View.OnClickListener {
    public MoreListPopup(Context context) {
        // The layout is inflated with no parent, so the root's layout size attributes are not
        // applied; width and height are set explicitly below.
        View view = LayoutInflater.from(context).inflate(R.layout.cmgame_sdk_popup_window_more_list, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.cmgame_sdk_item_refresh).setOnClickListener(this);
        view.findViewById(R.id.cmgame_sdk_item_feedback).setOnClickListener(this);
        setOutsideTouchable(true);
    }

    MoreListListener listener;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.cmgame_sdk_item_refresh == id) {
            if (null != listener) {
                listener.onReloadClick();
            }
        } else if (R.id.cmgame_sdk_item_feedback == id) {
            if (null != listener) {
                listener.onFeedbackClick();
            }
        }
        // Runs for every click, even when no listener is set.
        dismiss();
    }

    public void setListener(MoreListListener listener) {
        this.listener = listener;
    }

    public interface MoreListListener {
        void onReloadClick();

        void onFeedbackClick();
    }
}
