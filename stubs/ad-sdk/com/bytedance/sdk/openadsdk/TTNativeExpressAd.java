// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had: only what the project calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A template ad that renders its own view. render() answers onRenderSuccess with the view; each
 * time that view is attached to a window the show is reported. A tap reports a click, a long
 * press opens the dislike dialog (or answers the dislike callback with the first filter word).
 * The one view is reused: it is taken out of its parent before it is handed out again.
 */
public class TTNativeExpressAd {
    private static final int IMAGE_MODE_LARGE = 3;
    private static final int INTERACTION_TYPE_PAGE = 0;

    private final Context context;
    private final AdSlot slot;
    private final boolean interstitial;
    private TextView adView;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private Dialog dislikeDialog;

    TTNativeExpressAd(Context context, AdSlot slot, boolean interstitial) {
        this.context = context;
        this.slot = slot;
        this.interstitial = interstitial;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        // The activity is ignored here, while the SDK shows its own dislike dialog on it; in this
        // stub only a long press on the ad view reaches the callback.
        this.dislikeCallback = callback;
    }

    public void setDislikeDialog(Dialog dialog) {
        this.dislikeDialog = dialog;
    }

    public List<FilterWord> getFilterWords() {
        List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord("Not interested"));
        words.add(new FilterWord("Seen too often"));
        return words;
    }

    public int getImageMode() {
        return IMAGE_MODE_LARGE;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_PAGE;
    }

    /**
     * Rendering always succeeds here and onRenderFail is never called, unlike the SDK, whose
     * template can fail to render and is then reported through onRenderFail.
     */
    public void render() {
        final View view = detachedView(context);
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRenderSuccess(view, slot.getExpressWidth(), slot.getExpressHeight());
                }
            }
        });
    }

    /**
     * Shows the ad in a dialog on the activity; closing the dialog reports the dismiss.
     */
    public void showInteractionExpressAd(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(detachedView(activity));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener instanceof AdInteractionListener) {
                    ((AdInteractionListener) listener).onAdDismiss();
                }
            }
        });
        dialog.show();
    }

    private View detachedView(Context viewContext) {
        if (adView == null) {
            adView = new TextView(viewContext);
            adView.setText((interstitial ? "Stand-in interstitial " : "Stand-in ad ") + slot.getCodeId());
            adView.setTextColor(Color.WHITE);
            adView.setBackgroundColor(Color.rgb(0x3f, 0x51, 0xb5));
            adView.setPadding(24, 24, 24, 24);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(v, 0);
                    }
                }
            });
            adView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (dislikeDialog != null) {
                        dislikeDialog.show();
                    } else if (dislikeCallback != null) {
                        dislikeCallback.onSelected(0, getFilterWords().get(0).getName());
                    }
                    return true;
                }
            });
            adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(final View v) {
                    TTAdNative.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdShow(v, 0);
                            }
                        }
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
        return adView;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
