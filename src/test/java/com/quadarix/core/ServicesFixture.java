/*
 * Each fixture copies the demo files into a fresh temporary folder, starts a server on that copy
 * and puts the server's URL in a system property, so a test may delete or change files without
 * touching the shared data. initialize and start block on the SDK's callbacks through await. close
 * must run last, because it terminates the SDK before it stops the server.
 */
package com.quadarix.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadarix.core.errors.MIError;
import com.quadarix.standin.VenueDataServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Test fixture: the services stand-in on a copy of the demo data (solution "demo"), the SDK started against it,
 * and a wait that runs the main looper until a condition holds.
 */
public final class ServicesFixture implements AutoCloseable {

    final Path data;
    final VenueDataServer server;

    public ServicesFixture() throws IOException {
        data = Files.createTempDirectory("services");
        Path demo = Paths.get("stubs/data/demo");
        Files.createDirectories(data.resolve("demo"));
        try (Stream<Path> files = Files.list(demo)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve("demo").resolve(file.getFileName()));
            }
        }
        server = VenueDataServer.start(data, 0);
        System.setProperty("quadarix.services.url", server.getUrl());
    }

    /** Starts the SDK with the key and waits for its ready listener; gives the error it got, if any. */
    MIError initialize(String apiKey) {
        AtomicReference<MIError> error = new AtomicReference<>();
        // The flag, not the error, tells the wait that the callback ran, because a successful
        // start delivers a null error.
        boolean[] called = {false};
        QuadaRix.initialize(RuntimeEnvironment.getApplication(), apiKey, e -> {
            error.set(e);
            called[0] = true;
        });
        await(() -> called[0]);
        return error.get();
    }

    /** Starts the SDK on the demo solution and synchronises its content. */
    void start() {
        // Throws when the start fails, so the sync below only runs on a started SDK.
        if (initialize("demo") != null) throw new AssertionError("the SDK did not start");
        AtomicReference<MIError> error = new AtomicReference<>();
        boolean[] called = {false};
        QuadaRix.synchronizeContent(e -> {
            error.set(e);
            called[0] = true;
        });
        await(() -> called[0]);
        if (error.get() != null) throw new AssertionError("sync failed: " + error.get());
    }

    /**
     * Idles the main looper, where posted callbacks run under Robolectric, and then checks the
     * condition, so work already queued runs before the first check. It polls every 5 ms and
     * throws an AssertionError once about 10 seconds have passed.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void close() {
        // Terminates the SDK and idles the looper first, so work posted by the shutdown runs while
        // the server is still up. Only then does it stop the server and clear the property.
        QuadaRix.onApplicationTerminate();
        shadowOf(Looper.getMainLooper()).idle();
        server.close();
        System.clearProperty("quadarix.services.url");
    }
}
