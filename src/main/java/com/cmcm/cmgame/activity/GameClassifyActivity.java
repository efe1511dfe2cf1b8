/*
 * Hosts a game category screen. start passes a position, a UI setting string and a title as
 * extras; onCreate builds a GameClassifyFragment from the first two, and the title bar shows the
 * third. The fragment is added only on first creation, and the back button simply finishes the
 * activity.
 */
package com.cmcm.cmgame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.gamedata.GameClassifyFragment;

public class GameClassifyActivity extends FragmentActivity {

    /**
     * The uiSetting string travels under the extra key info and is read back under the same key.
     */
    public static void start(Activity activity, int position, String uiSetting, String title) {
        Intent intent = new Intent(activity, GameClassifyActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("info", uiSetting);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmgame_sdk_game_classify_activity);
        Intent intent = getIntent();
        // A missing position extra falls back to 0.
        int position = intent.getIntExtra("position", 0);
        String info = intent.getStringExtra("info");

        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = GameClassifyFragment.newInstance(position, info);
            // The fragment goes into the cmgame_sdk_classify_content container of the layout set
            // above, so setContentView must come first.
            transaction.add(R.id.cmgame_sdk_classify_content, fragment);
            transaction.show(fragment);
            transaction.commit();
        }
        initTitleBar();
    }

    private void initTitleBar() {
        View backButton = findViewById(R.id.navigation_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = findViewById(R.id.title_tv);
        // Reads the title extra directly, so a missing extra leaves the title empty.
        titleTv.setText(getIntent().getStringExtra("title"));
    }
}
