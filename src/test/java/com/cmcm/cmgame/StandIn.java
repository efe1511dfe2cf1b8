/*
 * Starts a local server, points the SDK at it through the cmgame.host property, and starts the SDK
 * with an image loader that only records the URLs it is asked for. await polls a probe while
 * running the main looper, and httpIdle reports whether the SDK's shared HTTP client is quiet.
 * server() must run before url(), which reads the server's port; appInfo calls it first for that
 * reason.
 */
package com.cmcm.cmgame;

import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.utils.OkHttpClientManager;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Dispatcher;
import server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests' host app: the stand-in server on this machine (the cmgame.host setting pointed at it) and the SDK
 * started against it as a host app starts it. Each test class runs in its own JVM.
 */
public final class StandIn {

    /**
     * GameBridgeTest checks the game page's app id against this value.
     */
    public static final String APP_ID = "standin_app";

    /** URLs the host's image loader was asked to load. */
    public static final List<String> images = new CopyOnWriteArrayList<>();

    /**
     * Started once per JVM on the first call to server() and kept for later calls.
     */
    private static StandInServer server;

    public static StandInServer server() throws IOException {
        if (server == null) {
            // Started on port 0, and the host property set from the port it reports.
            server = StandInServer.start(0);
            System.setProperty("cmgame.host", url());
        }
        return server;
    }

    public static String url() {
        // Needs server() to have run; before that server is null.
        return "http://127.0.0.1:" + server.port();
    }

    /** The host's settings, pointed at the stand-in server. */
    public static CmGameAppInfo appInfo() throws IOException {
        server();
        CmGameAppInfo info = new CmGameAppInfo();
        info.setAppId(APP_ID);
        info.setAppHost(url());
        return info;
    }

    /**
     * True when the SDK's shared HTTP client has no call queued or running, so the callbacks of its
     * sign-in, token refresh and reward report requests have all returned (call after init).
     */
    public static boolean httpIdle() {
        Dispatcher calls = OkHttpClientManager.getInstance().getClient().dispatcher();
        // Idle only when the dispatcher has no call queued and none running.
        return calls.queuedCallsCount() == 0 && calls.runningCallsCount() == 0;
    }

    public static void init(CmGameAppInfo info) {
        // The loader passed in records each URL it is asked to load and never touches the image
        // view.
        CmGameSdk.initCmGameSdk(RuntimeEnvironment.getApplication(), info,
                (context, url, into, placeholder) -> images.add(url), true);
    }

    /**
     * Waits up to 30 s for an answer that is neither null nor false, running the main looper's due work
     * meanwhile; a probe that meets a null on its way has no answer yet.
     */
    public static <T> T await(Callable<T> probe) throws Exception {
        // 600 rounds at 50 ms make the 30 s; the looper is idled before each probe so posted work
        // can satisfy it.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                T answer = probe.call();
                // Any answer other than null or Boolean.FALSE ends the wait; a probe that returns
                // Integer 0 ends it too.
                if (answer != null && !Boolean.FALSE.equals(answer)) {
                    return answer;
                }
            } catch (NullPointerException notYet) {
                // not there yet
            }
            Thread.sleep(50);
        }
        // fail throws, so the return after it is never reached.
        fail("not seen in 30 s");
        return null;
    }
}
