/*
 * Robolectric tests of downloads, resume and restart, bad replies, rate limiting, cancelling and
 * notifications. setUp fills a fixed 8192-byte content, starts a MockWebServer whose dispatcher
 * picks a reply by path and Range header and records each honoured Range, creates the service,
 * registers its binder, and builds and resumes the activity. The download helper starts one
 * transfer and polls the activity's status until it leaves 0; the tests read status 1 as success
 * and 2 as failure. tearDown stops the activity unless a test already did, resets the static rate
 * limit and shuts the server down.
 */
package com.brimemex.tzyxmznew.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.brimemex.tzyxmznew.NativeUtil;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Downloads as the game starts them: through UnityPlayerActivity and the bound DownloadService, from
 * an HTTP server on this machine that honours Range requests.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Static and shared by all instances, but each setUp writes the same pattern into it, so its
     * content never changes between tests.
     */
    private static final byte[] CONTENT = new byte[8192];
    private final MockWebServer server = new MockWebServer();
    /**
     * Range headers of ranged replies in arrival order; the dispatcher adds to it on server
     * threads, hence the lock.
     */
    private final List<String> ranges = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadService service;
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;
    /**
     * Set by a test that stops the activity itself, so tearDown does not pause and stop it a
     * second time.
     */
    private boolean stopped = false;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < CONTENT.length; i++) {
            // Bytes 0 to 250 repeat; the period is not a power of two, so bytes written at a wrong
            // file offset would not match CONTENT.
            CONTENT[i] = (byte) (i % 251);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/empty")) {
                    // An empty 200 reply, whatever the Range.
                    return new MockResponse();
                }
                String range = request.getHeader("Range");
                // Only ranged requests to /broken fail, with 503 and a short body.
                if (request.getPath().equals("/broken") && range != null) {
                    return new MockResponse().setResponseCode(503).setBody("busy");
                }
                // No Range, or /whole, gets all of CONTENT with 200, ignoring any requested
                // offset.
                if (range == null || request.getPath().equals("/whole")) {
                    return new MockResponse().setBody(new Buffer().write(CONTENT));
                }
                synchronized (ranges) {
                    ranges.add(range);
                }
                // Keeps only the start offset of "bytes=N-": for "bytes=3000-" from is 3000 and
                // the 206 body is CONTENT[3000..8192), 5192 bytes.
                int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
                return new MockResponse().setResponseCode(206)
                        .setBody(new Buffer().write(Arrays.copyOfRange(CONTENT, from, CONTENT.length)));
            }
        });
        server.start();
        // Android hands the activity the service's binder when it binds.
        service = Robolectric.buildService(DownloadService.class).create().get();
        // When the activity binds to DownloadService, Robolectric hands it this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        // Runs work posted to the main thread, such as the service connection, before any test
        // starts a download.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        if (!stopped) {
            controller.pause().stop();
        }
        // RateLimit is static and the rate-limit test lowers it, so it is set back to this value
        // after each test.
        DownloadTask.RateLimit = 268435455;
        server.shutdown();
    }

    private int download(String path, File file) throws Exception {
        activity.startDownload(server.url(path).toString(), file.getPath(), false);
        // A 20-second deadline measured with nanoTime, which is not affected by wall-clock
        // changes.
        long end = System.nanoTime() + 20_000_000_000L;
        // Status 0 means still running; idling the main looper on each pass lets the download's
        // main-thread updates run. After the deadline the helper returns whatever status remains,
        // 0 included.
        while (activity.getDownloadStatus() == 0 && System.nanoTime() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.getDownloadStatus();
    }

    @Test
    public void downloadsResumeFromTheLocalLengthAndRestartWhenItIsLonger() throws Exception {
        File full = new File(app.getFilesDir(), "patch/full.bin");
        // Even a new file is requested with a Range, "bytes=0-", as the final ranges assertion
        // shows.
        assertEquals(1, download("/patch.bin", full));
        assertArrayEquals(CONTENT, Files.readAllBytes(full.toPath()));
        assertEquals(1.0f, activity.getDownloadProgress(), 0f);
        assertEquals(CONTENT.length, activity.getDownloadTotalSize(), 0f);
        assertEquals(CONTENT.length, activity.getDownloadDoneSize(), 0f);
        // On success the error is the empty string.
        assertEquals("", activity.getDownloadError());

        File partial = new File(app.getFilesDir(), "patch/partial.bin");
        // 3000 bytes already on disk, so the request asks for "bytes=3000-" and appends the
        // remaining 5192 bytes.
        Files.write(partial.toPath(), Arrays.copyOf(CONTENT, 3000));
        assertEquals(1, download("/patch.bin", partial));
        assertArrayEquals(CONTENT, Files.readAllBytes(partial.toPath()));

        File longer = new File(app.getFilesDir(), "patch/longer.bin");
        // A local file of 8202 bytes, longer than the 8192 on the server, makes the download start
        // over at "bytes=0-" and leaves exactly CONTENT.
        Files.write(longer.toPath(), new byte[CONTENT.length + 10]);
        assertEquals(1, download("/patch.bin", longer));
        assertArrayEquals(CONTENT, Files.readAllBytes(longer.toPath()));

        // One Range per download, in order: new file, resume at 3000, restart at 0.
        assertEquals(Arrays.asList("bytes=0-", "bytes=3000-", "bytes=0-"), ranges);
    }

    @Test
    public void aServerThatIgnoresTheRangeOrFailsItLeavesNoWrongFile() throws Exception {
        File partial = new File(app.getFilesDir(), "whole.bin");
        // /whole answers the ranged request with all 8192 bytes and status 200; the file must end
        // as CONTENT, not 3000 old bytes plus 8192 new ones.
        Files.write(partial.toPath(), Arrays.copyOf(CONTENT, 3000));
        assertEquals(1, download("/whole", partial));
        assertArrayEquals(CONTENT, Files.readAllBytes(partial.toPath()));

        File broken = new File(app.getFilesDir(), "broken.bin");
        // The ranged request fails with 503: status 2, the error names the HTTP code, and the file
        // holds no bytes.
        assertEquals(2, download("/broken", broken));
        assertEquals("HTTP 503", activity.getDownloadError());
        assertEquals(0, broken.length());
    }

    @Test
    public void anEmptyReplyFailsTheDownload() throws Exception {
        // A successful reply with no body still fails, with this error.
        assertEquals(2, download("/empty", new File(app.getFilesDir(), "empty.bin")));
        assertEquals("File Length 0", activity.getDownloadError());
    }

    @Test
    public void rateLimitSlowsTheDownloadAndCancelStopsIt() throws Exception {
        // At 2048 a 1.5-second run should land near 3072 bytes; the accepted 1024 to 4096 leaves
        // room for timing.
        NativeUtil.SetDownlodRateLimit(2048);
        File file = new File(app.getFilesDir(), "slow.bin");
        activity.startDownload(server.url("/patch.bin").toString(), file.getPath(), false);
        // Sleeps instead of polling and idles once, so the progress posted so far reaches the
        // activity before it is read.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        float done = activity.getDownloadDoneSize();
        assertTrue("done " + done, done >= 1024 && done <= 4096);

        activity.cancelDownload();
        // Cancel sets the failed status at once.
        assertEquals(2, activity.getDownloadStatus());
        Thread.sleep(1500);
        // After waiting another 1.5 s the file is still shorter than CONTENT, so the transfer
        // stopped.
        assertTrue(file.length() < CONTENT.length);
    }

    @Test
    public void notificationsShowProgressAndCompletionOnlyInTheBackground() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        activity.setDownloadNotification(50, 100, "50/100 MB", "Downloading");
        // The progress notification is posted under id 100.
        Notification progress = shadowOf(notifications).getNotification(100);
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(50, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("Downloading", progress.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        activity.setDownloadCompleteNotification(true, "Done");
        // With the activity in the foreground no completion notification (id 101) is posted.
        assertNull(shadowOf(notifications).getNotification(101));
        controller.pause().stop();
        // tearDown must not stop the activity again.
        stopped = true;
        NativeUtil.setDownloadCompleteNotification(true, "Done");
        // Once the activity is stopped the same request, through NativeUtil, posts notification
        // 101.
        assertNotNull(shadowOf(notifications).getNotification(101));

        NativeUtil.clearDownloadNotification();
        // Clearing removes both the progress and the completion notification.
        assertEquals(0, shadowOf(notifications).size());
    }
}
