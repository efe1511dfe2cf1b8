// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had: only what the project calls.
package com.bytedance.sdk.openadsdk;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A self-rendered ad: the app binds its title, description and image into its own views. It has
 * no icon and no logo. The first ad of a code id that starts with "noimage" has no image.
 */
public class TTNativeAd {
    private static final int IMAGE_MODE_LARGE = 3;
    private static final int INTERACTION_TYPE_PAGE = 0;

    private static final Set<String> IMAGELESS = new HashSet<>();

    private final String codeId;
    private final boolean hasImage;

    TTNativeAd(String codeId) {
        this.codeId = codeId;
        this.hasImage = !(codeId.startsWith("noimage") && IMAGELESS.add(codeId));
    }

    public String getTitle() {
        return "Stand-in ad " + codeId;
    }

    public String getDescription() {
        return "Description of the stand-in ad " + codeId;
    }

    public TTImage getIcon() {
        return null;
    }

    public List<TTImage> getImageList() {
        List<TTImage> images = new ArrayList<>();
        if (hasImage) {
            images.add(new TTImage("https://ad.example/image/" + codeId + ".png"));
        }
        return images;
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_PAGE;
    }

    public int getImageMode() {
        return IMAGE_MODE_LARGE;
    }

    /**
     * A tap on a click view reports onAdClicked, on a creative view (that is not also a click
     * view) onAdCreativeClick. The show is reported once the views are registered.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews,
                                           final AdInteractionListener listener) {
        if (creativeViews != null) {
            for (View view : creativeViews) {
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAdCreativeClick(v, TTNativeAd.this);
                            }
                        }
                    });
                }
            }
        }
        if (clickViews != null) {
            for (View view : clickViews) {
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAdClicked(v, TTNativeAd.this);
                            }
                        }
                    });
                }
            }
        }
        // The container is ignored and the show is posted as soon as the views are registered,
        // even if they never reach the screen, while the SDK watches the container to report the
        // show when the ad is on screen.
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow(TTNativeAd.this);
                }
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
