/*
 * Runs the README's host screen against a StandInServer on this machine and prints the rows its
 * game list shows. The test sets the cmgame.host property to the server before building the
 * activity, waits for the first sync to put remote tabs and SDK info in the cache, and idles the
 * main looper so the list takes them in. Nothing is asserted; the result is only the printed rows.
 */
package com.cmcm.cmgame;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example: a host app's screen with the game list. Not part of the default test run
 * (the name matches no test pattern); start it with {@code mvn -B test -Dtest=ReadmeExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    /** The host app's part. */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            CmGameAppInfo info = new CmGameAppInfo();
            info.setAppId("readme_example");
            // Read in onCreate, so the property must be set before the activity is built.
            info.setAppHost(System.getProperty("cmgame.host"));
            // The image loader only sets the placeholder resource on each image view and loads
            // nothing.
            CmGameSdk.initCmGameSdk(getApplication(), info,
                    (context, url, imageView, placeholder) -> imageView.setImageResource(placeholder), false);

            // The layout: a scrolling column holding <com.cmcm.cmgame.GameView>.
            GameView gameView = new GameView(this);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(gameView);
            NestedScrollView scroll = new NestedScrollView(this);
            scroll.addView(column);
            setContentView(scroll);
            // Called after setContentView, since inflate needs the GameView already in its column.
            gameView.inflate(this);
        }
    }

    @Test
    public void printTheGamesTheListShows() throws Exception {
        // The stand-in server on this machine; the cmgame.host setting points the SDK at it.
        StandInServer server = StandInServer.start(0);
        // Port 0 at start, and the port the server reports, are joined into the host URL.
        System.setProperty("cmgame.host", "http://127.0.0.1:" + server.port());
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();

        // Let the SDK's first sync with the server reach the list.
        for (int i = 0; i < 600 && (GameDataCache.getClassifyTabs() == null
                || !GameDataCache.getClassifyTabs().isFromRemote() || GameDataCache.getSdkInfo() == null
                || !GameDataCache.getSdkInfo().isFromRemote()); i++) {
            // Waits up to 600 × 50 ms for both cached objects to come from the remote sync; when
            // time runs out it carries on without failing.
            Thread.sleep(50);
        }
        // Ten more idle-and-sleep rounds let the main-looper work the sync posted reach the list.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        ViewGroup rows = host.findViewById(R.id.cmgame_sdk_gameInfoClassifyView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView title = row.findViewById(R.id.cmgame_sdk_tvTitle);
            TextView name = row.findViewById(R.id.cmgame_sdk_gameNameTv);
            // Section titles print framed by "==", game names indented, and any other row as
            // "(ad)".
            System.out.println(title != null ? "== " + title.getText() + " ==" : name != null ? "  " + name.getText() : "  (ad)");
        }
        server.stop();
    }
}
