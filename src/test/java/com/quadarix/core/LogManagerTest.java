/*
 * Checks the event-log pipeline from start to finish against the server that ServicesFixture runs.
 * Events go in through the LogManager singleton, and each package of LogPackage.MAX_EVENTS events
 * is posted. Posts that fail, and the package still open when QuadaRix.onApplicationTerminate
 * runs, are stored under the key's "logs" folder through LogFileStore. Stored packages are sent
 * again on terminate and at the next initialize. Each test opens a ServicesFixture with
 * try-with-resources, expects initialize("demo") to return no error, and polls with
 * ServicesFixture.await because uploads finish in the background.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadarix.log.enums.Event;
import com.quadarix.log.enums.LogDomain;
import com.quadarix.log.model.LogEvent;
import com.quadarix.log.model.LogPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    /**
     * Every event is the same Map/MapClicked pair, so posted bodies can be checked for the
     * "map_clicked" name.
     */
    private static void logEvents(int count) {
        for (int i = 0; i < count; i++) {
            LogManager.getInstance().logEvent(LogEvent.create(LogDomain.Map, Event.MapClicked));
        }
    }

    /**
     * Lists the package files stored for the "demo" key; the folder path must match the one the
     * logging writes to, or every count here stays at zero.
     */
    private static File[] stored() {
        return LogFileStore.getDirectory("demo" + File.separator + "logs").listFiles();
    }

    /** The posted package that holds this many events, or null. */
    private static JsonObject posted(ServicesFixture s, int events) {
        // The server keeps every body it received, so a package is picked out by its event count:
        // a full package has MAX_EVENTS events and the one left after terminate in the first test
        // has 1.
        for (String body : s.server.getLogPackages()) {
            JsonObject logPackage = JsonParser.parseString(body).getAsJsonObject();
            if (logPackage.getAsJsonArray("events").size() == events) return logPackage;
        }
        return null;
    }

    @Test
    public void fullPackageIsPostedAndEndingTheSdkFinishesTheOpenOne() throws Exception {
        try (ServicesFixture s = new ServicesFixture()) {
            assertNull(s.initialize("demo"));
            // One past the maximum fills one package, which is posted, and leaves a single event
            // in the next, still open package.
            logEvents(LogPackage.MAX_EVENTS + 1);
            ServicesFixture.await(() -> posted(s, LogPackage.MAX_EVENTS) != null);
            JsonObject full = posted(s, LogPackage.MAX_EVENTS);
            assertEquals("demo", full.get("apiKey").getAsString());
            assertTrue(full.toString().contains("\"name\":\"map_clicked\""));
            JsonObject session = full.getAsJsonObject("session");
            assertNotNull(session.get("sessionStartDate").getAsString());
            assertEquals("android", session.get("deviceOS").getAsString());

            // Ending stores the open package and sends what is stored; 200 deletes it.
            QuadaRix.onApplicationTerminate();
            // Waits for both the one-event post and an empty store, since the 200 reply is what
            // deletes the stored file.
            ServicesFixture.await(() -> posted(s, 1) != null && stored().length == 0);
            // Both packages carry an equal session object, so one SDK run keeps one session across
            // packages.
            assertEquals(session, posted(s, 1).getAsJsonObject("session"));
        }
    }

    @Test
    public void failedUploadIsStoredAndSentAgainAtTheNextSessionStart() throws Exception {
        try (ServicesFixture s = new ServicesFixture()) {
            // With every post answered 500, each upload fails and the package is kept on disk.
            s.server.setLogStatus(500);
            assertNull(s.initialize("demo"));
            // Exactly MAX_EVENTS events make one post, which fails and leaves one stored file.
            logEvents(LogPackage.MAX_EVENTS);
            ServicesFixture.await(() -> stored().length == 1);
            String failed = s.server.getLogPackages().get(0);

            // Ending stores the open package too; both stored ones are tried again and still fail.
            QuadaRix.onApplicationTerminate();
            // Three posts in all: the first failed upload, then one retry for each of the two
            // stored files.
            ServicesFixture.await(() -> s.server.getLogPackages().size() == 3);
            assertEquals(2, stored().length);

            s.server.setLogStatus(200);
            // A new initialize with 200 replies sends both stored packages, and success deletes
            // them.
            assertNull(s.initialize("demo"));
            ServicesFixture.await(() -> stored().length == 0);
            // Posts four and five (indices 3 and 4) are the resends; their order is not assumed,
            // only that the first failed body is among them unchanged.
            List<String> resent = s.server.getLogPackages().subList(3, 5);
            assertTrue(resent.contains(failed));
        }
    }

    @Test
    public void fileThatIsNotAPackageIsDeletedAtSessionStart() throws Exception {
        try (ServicesFixture s = new ServicesFixture()) {
            // The store is set up by hand so the file can be placed before initialize runs.
            LogFileStore.init(RuntimeEnvironment.getApplication());
            File junk = LogFileStore.writeText("junk.json", "demo" + File.separator + "logs", "not a package");
            assertNull(s.initialize("demo"));
            // Checked with no await, so the unreadable file is expected to be gone once initialize
            // returns.
            assertFalse(junk.exists());
        }
    }

    @Test
    public void damagedFileBesideAStoredPackageIsSkippedAndThePackageSentAtTheNextStart() throws Exception {
        try (ServicesFixture s = new ServicesFixture()) {
            s.server.setLogStatus(500);
            assertNull(s.initialize("demo"));
            // A cut-off JSON array that cannot be read as a package.
            LogFileStore.writeText("cut.json", "demo" + File.separator + "logs", "{\"events\": [");
            // Ending stores the open package beside the damaged file and tries to send what is stored.
            QuadaRix.onApplicationTerminate();
            // Only one post goes out, the open package: the damaged file produces no request.
            ServicesFixture.await(() -> s.server.getLogPackages().size() == 1);

            s.server.setLogStatus(200);
            assertNull(s.initialize("demo"));
            ServicesFixture.await(() -> s.server.getLogPackages().size() == 2);
            // The resend is identical to the first failed body, and the damaged file again adds no
            // post, so there are exactly two.
            assertEquals(s.server.getLogPackages().get(0), s.server.getLogPackages().get(1));
        }
    }

    @Test
    public void loggingOffPurgesStoredFilesAndSendsNothingUntilAStartWithoutTheSetting() throws Exception {
        try (ServicesFixture s = new ServicesFixture()) {
            // Edits the key's config before initialize: every "enabled": true in the text becomes
            // false.
            Path config = s.data.resolve("demo").resolve("appconfig.json");
            String text = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
            Files.write(config, text.replace("\"enabled\": true", "\"enabled\": false").getBytes(StandardCharsets.UTF_8));
            s.server.setLogStatus(500);
            LogFileStore.init(RuntimeEnvironment.getApplication());
            // A package stored before start; initialize is expected to purge it.
            LogFileStore.writeJson("earlier", "demo" + File.separator + "logs", new LogPackage(null, "demo"));

            assertNull(s.initialize("demo"));
            assertEquals(0, stored().length);
            logEvents(LogPackage.MAX_EVENTS);
            QuadaRix.onApplicationTerminate();
            // A fixed pause rather than await, because the expectation is that nothing appears;
            // the checks then see whatever the background work did in that time.
            Thread.sleep(200);
            assertEquals(0, stored().length);
            for (String body : s.server.getLogPackages()) {
                assertFalse(body.contains("map_clicked"));
            }

            // Built from the original text with the "loggingConfig" key renamed, so the config has
            // no logging setting at all and the earlier "enabled" edit is not kept.
            Files.write(config, text.replace("\"loggingConfig\"", "\"unused\"").getBytes(StandardCharsets.UTF_8));
            assertNull(s.initialize("demo"));
            logEvents(LogPackage.MAX_EVENTS);
            // Without the setting, a full package containing "map_clicked" is expected to reach
            // the server again.
            ServicesFixture.await(() -> s.server.getLogPackages().stream().anyMatch(body -> body.contains("map_clicked")));
        }
    }
}
