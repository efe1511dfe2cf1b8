/*
 * The rows are built in the constructor with 16dp padding, and the callback is read at click time,
 * so it can be set after construction.
 */
package com.cmcm.cmgame.ad2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.List;

/**
 * Dislike dialog for template feed ads: one row per filter word. Picking a row hands that word to
 * the callback and closes the dialog. The ad SDK shows it; the project only builds it.
 */
public class FilterWordDialog extends Dialog {

    private FilterWordCallback callback;

    public FilterWordDialog(Context context, List<FilterWord> words) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // dp is converted to pixels and the cast truncates, e.g. density 1.5 gives 24 and density
        // 2.0 gives 32 pixels on every side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        // words must not be null; an empty list gives a dialog with no rows.
        for (final FilterWord word : words) {
            TextView row = new TextView(context);
            row.setText(word.getName());
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no callback set, a tap only closes the dialog.
                    if (callback != null) {
                        callback.onSelected(word);
                    }
                    dismiss();
                }
            });
            content.addView(row);
        }
        setContentView(content);
    }

    /**
     * Sets the callback told which word was picked.
     */
    public void setCallback(FilterWordCallback callback) {
        this.callback = callback;
    }

    public interface FilterWordCallback {
        void onSelected(FilterWord filterWord);
    }
}
