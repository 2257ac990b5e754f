/*
 * Plants two game log files and points ZXApplication's stat server at a MockWebServer that fails
 * the first upload with 500 and accepts later ones. It then crashes a thread so xCrash writes a
 * tombstone, which is uploaded as a zip in a multipart part. After the 500 the tombstone must
 * still exist, and a fresh initXCrash scan must resend it with the backup log and delete it once
 * the 200 arrives.
 */
package com.brimemex.tzyxmznew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import xcrash.TombstoneManager;

/**
 * A real Java crash after the app started, caught by xCrash and reported to a crash server on this
 * machine. xCrash takes one crash per process, so this class holds one test.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * Created for each test instance; tearDown shuts it down even when an assertion fails.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Uploads in arrival order: index 0 is the one answered 500, and index 1 is the one answered
     * 200.
     */
    private final List<RecordedRequest> uploads = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void javaCrashIsUploadedAndItsTombstoneDeletedOnlyAfterA200() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The uploads are expected to take their .log entries from this Logs folder under the
        // external files dir.
        File logs = new File(app.getExternalFilesDir(null), "Logs");
        logs.mkdirs();
        Files.write(new File(logs, "zx.log").toPath(), "game log".getBytes());
        Files.write(new File(logs, "zx_backup_3.log").toPath(), "older log".getBytes());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the file-upload endpoint is recorded; any other request gets an empty 200.
                if (!request.getPath().startsWith("/api/Files?versiontype=0&token=")) {
                    return new MockResponse();
                }
                synchronized (uploads) {
                    uploads.add(request);
                    // The first upload fails on the server, later ones succeed.
                    return new MockResponse().setResponseCode(uploads.size() == 1 ? 500 : 200);
                }
            }
        });
        server.start();
        // Set before the crash so that the upload goes to the mock server.
        ZXApplication.StatServerUrl = "http://127.0.0.1:" + server.getPort();
        NativeUtil.SetXCrashDebugModeEnabled(true);
        // This extra must show up in the tombstone as "RoleId:\nr1\n".
        NativeUtil.AddXCrashExtras("RoleId", "r1");

        // An uncaught exception runs xCrash's Java handler on the dying thread, so join returns
        // only after the handler is done and the checks below need no waiting.
        Thread game = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "game-thread");
        game.start();
        game.join();

        // The first upload holds the tombstone .json and the current zx.log, but not the backup.
        List<String> entries = zipEntries(uploads.get(0));
        assertEquals(2, entries.size());
        assertTrue(entries.get(0).endsWith(".json") && entries.get(1).endsWith(".log"));
        // The 500 keeps the tombstone on disk.
        assertEquals(1, TombstoneManager.getAllTombstones().length);
        String tombstone = new String(Files.readAllBytes(TombstoneManager.getAllTombstones()[0].toPath()));
        assertTrue(tombstone, tombstone.contains("RoleId:\nr1\n"));
        // Debug mode also writes debug.json, which carries the exception message.
        String debug = new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "tombstones/debug.json").toPath()));
        assertTrue(debug.contains("boom"));

        // The next start's scan sends the kept tombstone again, with the backups, and deletes it on 200.
        ZXApplication.initXCrash();
        // The rescan runs on another thread, so the test polls for up to 10 s until the tombstone
        // is deleted.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (TombstoneManager.getAllTombstones().length > 0 && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        assertEquals(0, TombstoneManager.getAllTombstones().length);
        entries = zipEntries(uploads.get(1));
        // Three entries: the json, zx.log, and last zx_backup_3.log.
        assertEquals(3, entries.size());
        assertTrue(entries.get(2).endsWith("_backup_3.log"));
    }

    /** The names of the zip's entries, after checking the part's file name and folder. */
    private static List<String> zipEntries(RecordedRequest request) throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so the binary zip survives the trip
        // through a String.
        String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
        // The part name is two two-digit folders, then Crash/AOS, then four underscore-joined
        // numbers with .zip, for example 12_34/Crash/AOS/1_2_3_4.zip. DOTALL lets group 2 span the
        // binary body up to the next boundary.
        Matcher part = Pattern.compile("filename=\"(\\d\\d_\\d\\d/Crash/AOS/\\d+_\\d+_\\d+_\\d+\\.zip)\"\r\n"
                + "Content-Type:txt\r\n\r\n(.*)\r\n--", Pattern.DOTALL).matcher(body);
        assertTrue(body, part.find());
        // The stem is the zip's base name, for example 1_2_3_4 from .../1_2_3_4.zip, and every
        // entry name must start with it.
        String stem = part.group(1).substring(part.group(1).lastIndexOf('/') + 1).replace(".zip", "");
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(part.group(2).getBytes(StandardCharsets.ISO_8859_1)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                assertTrue(entry.getName().startsWith(stem));
                names.add(entry.getName());
            }
        }
        return names;
    }
}
