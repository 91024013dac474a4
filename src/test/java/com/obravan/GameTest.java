/*
 * Shared base for the Robolectric tests. Each test class gets one StandInServer, started before
 * its tests and stopped after them. Helpers launch GameActivity, find the WebView that holds the
 * game page and its BaseGame bridge, read the last script the page received, and poll until a
 * condition holds. Subclasses read and change the server's recorded state directly.
 */
package com.obravan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obravan.app.BaseGame;
import com.obravan.app.GameActivity;
import com.obravan.stub.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server for a test class, and the app as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static GameActivity startGame() {
        // setup() runs create, start, post-create, resume and visible, so the activity's start-up
        // work, including the permission dialog, has run when this returns.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Starts the app and gives the bridge that the game calls. */
    protected static BaseGame startBridge() {
        startGame();
        return (BaseGame) shadowOf(webView()).getJavascriptInterface("BaseGame");
    }

    protected static WebView webView() {
        // Relies on the game's WebView being the first child of the content view of the activity
        // that GameActivity.getInstance returns.
        ViewGroup content = GameActivity.getInstance().findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    /** The last script that the game received. */
    protected static String gameReceived() {
        // Null until some script has been evaluated, which is why callers wrap it in
        // String.valueOf before calling startsWith.
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    /** Runs the main looper and waits, up to 5 s, for work on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the main looper's clock 20 ms ahead, running posts that are due, and
        // sleeps 20 ms of real time for background threads. The 250 rounds allow about 5 s of each
        // before the final assert fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
