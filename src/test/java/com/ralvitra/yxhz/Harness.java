package com.ralvitra.yxhz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

/**
 * What every test shares: the stand-in API server with the app's hosts routed to it, and waiting on
 * the main looper while Volley's threads work.
 */
public final class Harness {

    /** A fresh server on a free port; the app's hosts now reach it. */
    public static ApiServer startServer() throws Exception {
        ApiServer server = ApiServer.start(0);
        ApiServer.route(server.port());
        return server;
    }

    /** Moves the main looper and its clock on until done, for 10 s at the most; returns done. */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (done.call()) {
                return true;
            }
            idle(25);
            Thread.sleep(25);
        }
        return done.call();
    }

    /** Moves the main looper's clock on by millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
