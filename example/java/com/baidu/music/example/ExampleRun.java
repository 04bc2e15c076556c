/*
 * Runs ExampleActivity under Robolectric and polls its log until the album line appears or 30
 * seconds pass. The logging setup, the server start and the connected network all come before the
 * activity is built, because onCreate starts the chain of requests at once.
 */
package com.baidu.music.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;

/**
 * Runs the example app under Robolectric, the Android host here, with the stand-in server, and prints its log:
 * {@code mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false}. (Not named *Test, so plain
 * {@code mvn test} leaves it out.)
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        // Set before setupLogging so that the logs are written to stdout.
        System.setProperty("robolectric.logging", "stdout");
        ShadowLog.setupLogging();
        StubServer.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network to any code that asks ConnectivityManager for the
        // active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // The deadline is 30000 ms from now. Once it passes, the assertion fails the test.
        long end = System.currentTimeMillis() + 30000;
        while (!hasLoggedTheAlbum()) {
            assertTrue("the example logged no album in time", System.currentTimeMillis() < end);
            // Runs the tasks queued on the main looper. The short sleep leaves time for work on
            // other threads before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static boolean hasLoggedTheAlbum() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
            // Matches the line that onGetAlbum logs, whatever its error code.
            if (item.msg.startsWith("album")) {
                return true;
            }
        }
        return false;
    }
}
