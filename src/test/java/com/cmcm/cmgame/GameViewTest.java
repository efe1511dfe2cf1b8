/*
 * Exercises GameView the way a host embeds it: hostWithGameView builds a scroll-view column with a
 * placeholder, inflate swaps the placeholder for the game list, and shown reads the rows the list
 * displays. The test holds three pool threads busy so the list first shows bundled data, then
 * releases them and polls until the synced data reaches the adapter. It then records a play to
 * check the hot list's order and marker, and finally caches VIP-only tabs to see the placeholder
 * left as it is. GameListsTest reuses hostWithGameView and shown.
 */
package com.cmcm.cmgame;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.utils.ThreadPoolUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GameView as a host embeds it: a placeholder with cmgame_* attributes in the host's layout, then
 * inflate(activity).
 */
@RunWith(RobolectricTestRunner.class)
public class GameViewTest {

    /** A host screen: a scroll view holding a column with the placeholder in it. */
    static GameView hostWithGameView(Activity host) {
        // The title colour and size are read back from the first section title (0xFF0000FF and 20
        // px) by the test below.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cmgame_category_title_text_color, "#FF0000FF")
                .addAttribute(R.attr.cmgame_category_title_text_size, "20px")
                .build();
        GameView gameView = new GameView(host, attrs);
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(gameView);
        NestedScrollView scroll = new NestedScrollView(host);
        scroll.addView(column);
        // Set as content before inflate, which needs the placeholder's parent to put the list in.
        host.setContentView(scroll);
        return gameView;
    }

    /** The rows a list shows: "# title", a game's name, or "ad". */
    static List<String> shown(RecyclerView list) {
        // Runs a second of main-looper time so delayed posts such as layout and adapter updates
        // finish before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.cmgame_sdk_tvTitle);
            TextView name = row.findViewById(R.id.cmgame_sdk_gameNameTv);
            // A row with a section title counts as a header, one with a game name as a game; any
            // other row is taken to be an ad.
            rows.add(title != null ? "# " + title.getText() : name != null ? name.getText().toString() : "ad");
        }
        return rows;
    }

    @Test
    public void placeholderBecomesTab0ListThatFollowsSyncAndPlaysOrStaysWithoutTabs() throws Exception {
        // Started without rewards, unlike GameListsTest.
        StandIn.init(StandIn.appInfo());
        List<String> ready = new ArrayList<>();
        // Records each ready callback, so the list below also counts how often it fired.
        CmGameSdk.setGameListReadyCallback(() -> ready.add("ready"));
        // The sync that inflate starts waits behind three busy pool threads, so the list first
        // shows the bundled data.
        CountDownLatch busy = new CountDownLatch(3);
        CountDownLatch release = new CountDownLatch(1);
        // Each task counts down busy and then blocks until release opens; busy.await below returns
        // only once all three are running.
        for (int i = 0; i < 3; i++) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.NamedRunnable() {
                public String getTaskName() {
                    return "hold";
                }

                public void run() {
                    busy.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException ignored) {
                    }
                }
            });
        }
        busy.await();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GameView placeholder = hostWithGameView(host);
        // Taken before inflate, because the placeholder is removed from the column.
        ViewGroup column = (ViewGroup) placeholder.getParent();
        placeholder.inflate(host);

        // The column keeps a single child, the list, and no header view is added.
        assertEquals(1, column.getChildCount());
        assertNull(column.findViewById(R.id.cmgame_sdk_header_view));
        GameInfoClassifyView list = column.findViewById(R.id.cmgame_sdk_gameInfoClassifyView);
        // Seven rows from the bundled data, ending with an empty recently-played section.
        assertEquals(Arrays.asList("# Hot", "Game One", "Game Two", "# New", "Game Three", "Game Four",
                "# Recently played"), shown(list));
        assertEquals(Arrays.asList("ready"), ready);
        TextView title = list.getChildAt(0).findViewById(R.id.cmgame_sdk_tvTitle);
        assertEquals(0xFF0000FF, title.getCurrentTextColor());
        assertEquals(20f, title.getPaint().getTextSize(), 0.01);
        String plays = ((TextView) list.getChildAt(1).findViewById(R.id.cmgame_sdk_onlineNumTv)).getText().toString();
        // The play count shown holds exactly five digits in a row, with only non-digits around
        // them.
        assertTrue(plays, plays.matches("\\D*\\d{5}\\D*"));
        // The host's image loader was asked for g1's image.
        assertTrue(StandIn.images.contains("https://games.example/img/g1.png"));

        // The sync lands: its broadcasts bring the stand-in's tab 0, with the list ad rows its ad
        // info turns on.
        release.countDown();
        // Polls up to 600 times at 50 ms while the adapter still has the 7 bundled items, idling
        // the looper so the sync's broadcasts are handled; if nothing changes, the assertion below
        // fails.
        for (int i = 0; i < 600 && list.getAdapter().getItemCount() == 7; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("# 热门推荐", "Game One", "Game Two", "ad", "# 最近上新", "Game Three", "ad",
                "# 更多好玩", "Game Four", "Game Five"), shown(list));

        // A finished play of Game Four moves it to the front of the hot games, marked.
        LastPlayedStore.recordPlay("g4", 30);
        assertEquals(Arrays.asList("# 热门推荐", "Game Four", "Game One", "Game Two", "ad", "# 最近上新",
                "Game Three", "ad", "# 更多好玩", "Game Five"), shown(list));
        // Game Four, now at child 1, shows its tips marker, while Game One after it does not.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.cmgame_sdk_tipsView).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.cmgame_sdk_tipsView).getVisibility());

        // With no tab data (the server's tabs are all VIP ones, which this host does not show),
        // the placeholder stays.
        CmGameClassifyTabsInfo vipOnly = new Gson().fromJson("{\"tabs\":[{\"type\":\"vip\",\"name\":\"VIP\"}]}",
                CmGameClassifyTabsInfo.class);
        vipOnly.setFromRemote(true);
        // Cached as if synced, so the next inflate finds tabs but none it can show.
        GameDataCache.cacheClassifyTabs(vipOnly);
        Activity host2 = Robolectric.buildActivity(Activity.class).setup().get();
        GameView second = hostWithGameView(host2);
        ViewGroup parent = (ViewGroup) second.getParent();
        second.inflate(host2);
        // The placeholder is still the parent's only child, so inflate left it in place.
        assertSame(second, parent.getChildAt(0));
        assertEquals(1, parent.getChildCount());
    }
}
