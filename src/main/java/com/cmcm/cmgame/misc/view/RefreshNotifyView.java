/*
 * Inflates a fixed layout into this vertical LinearLayout. Its setters change the picture, the
 * text and the button's visibility. A button tap goes to the listener that is set at the time of
 * the tap.
 */
package com.cmcm.cmgame.misc.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.R;

/**
 * Error notice of a page: a picture, a message and a refresh button.
 */
public class RefreshNotifyView extends LinearLayout {

    private ImageView refreshImage;
    private TextView refreshText;
    private View refreshButton;
    private OnRefreshClickListener listener;

    public RefreshNotifyView(Context context) {
        // This constructor and the attribute one both run the inflation below.
        this(context, null);
    }

    public RefreshNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // With attach true, the layout's children are added directly to this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.cmgame_sdk_refresh_notify_view_layout, this, true);
        refreshImage = findViewById(R.id.cmgame_sdk_refresh_notify_image);
        refreshText = findViewById(R.id.cmgame_sdk_refresh_notify_text);
        refreshButton = findViewById(R.id.cmgame_sdk_refresh_notify_button);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be set after construction, and with no listener a tap does
                // nothing.
                if (listener != null) {
                    listener.onRefreshClick();
                }
            }
        });
    }

    public void setRefreshText(@StringRes int textId) {
        refreshText.setText(textId);
    }

    public void setRefreshImage(@DrawableRes int imageId) {
        refreshImage.setImageResource(imageId);
    }

    public void setRefreshButtonVisible(boolean visible) {
        // GONE also frees the button's space in the layout, unlike INVISIBLE.
        refreshButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnRefreshClick(OnRefreshClickListener listener) {
        this.listener = listener;
    }

    public interface OnRefreshClickListener {
        void onRefreshClick();
    }
}
