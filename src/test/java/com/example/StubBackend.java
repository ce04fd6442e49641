/*
 * Keeps one server per JVM, while start() writes the Settings values on every call. await pumps
 * the main looper with real sleeps in between, because the server answers on its own threads.
 * requested() searches the server's log of requests.
 */
package com.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.api.Settings;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The stand-in backend for the tests, started once; the settings point the app at it.
 */
public class StubBackend {
    static StubServer server;

    static StubServer start() throws IOException {
        if (server == null) {
            // Port 0 lets the OS pick a free port, which url() reads back. The credentials must
            // equal the Settings values assigned below, or the server answers 401.
            server = new StubServer(0, "test-key", "test-bearer", "test-stream", "test-stream-pass").start();
        }
        Settings.API_BASE_URL = server.url();
        Settings.SNP_BASE_URL = server.url();
        Settings.SENATORS_BASE_URL = server.url() + "senadores/";
        Settings.RECORDINGS_URL = server.url() + "recordings/";
        Settings.API_BEARER = "test-bearer";
        Settings.SNP_API_KEY = "test-key";
        Settings.STREAM_USER = "test-stream";
        Settings.STREAM_PASSWORD = "test-stream-pass";
        return server;
    }

    /**
     * Runs the main looper, its clock keeping pace, until the condition holds, for at most ten seconds.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the paused looper's clock 20 ms ahead and runs the tasks that fall
            // due. The real sleep after it lets server threads answer, and it limits the loop to
            // at most 500 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 10 s");
    }

    static boolean requested(String prefix) {
        // Streaming over a synchronizedList requires holding its lock by hand.
        synchronized (server.requests) {
            return server.requests.stream().anyMatch(r -> r.startsWith(prefix));
        }
    }
}
