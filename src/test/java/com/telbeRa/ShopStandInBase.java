/*
 * Gives every subclass a running StandInServer and the application instance before each test, and
 * tears the server down afterwards. AsyncTask work runs on the calling thread, so background
 * requests finish before the call that started them returns. idle then drains the main looper.
 */
package com.telbeRa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telbeRa.common.KplusApplication;
import com.telbeRa.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the shop stand-in for each test and runs AsyncTask work on the calling thread. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopStandInBase {
    StandInServer server;
    KplusApplication app;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = KplusApplication.getInstance();
    }

    @After
    public void stopServer() {
        // A test may already have stopped the server and set it to null, and the check skips a
        // second stop.
        if (server != null) {
            server.stop();
        }
        // Cleared after each test so HTTP proxy settings made during one test do not carry into
        // the next.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Undoes the executor override so the next test starts from Robolectric's own AsyncTask
        // setup.
        ShadowPausedAsyncTask.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
