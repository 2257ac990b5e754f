/*
 * Robolectric tests of the application class: the cache wipe on start, the startup report and the
 * crash-report extras, background tracking by started activities, and the uncaught-exception
 * handler. Every test uses the application Robolectric built from the manifest. Several static
 * fields of ZXApplication (StatServerUrl, ActivityCount, XCrashExtras, the default exception
 * handler) outlive a single test, so tests set or reset them before relying on them.
 */
package com.brimemex.tzyxmznew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ZXApplicationTest {
    /**
     * The application Robolectric created from the manifest; the cast fails at construction if the
     * manifest names a different application class.
     */
    private final ZXApplication app = (ZXApplication) RuntimeEnvironment.getApplication();

    /**
     * Creates the parent directories and then an empty file; if the file already exists
     * createNewFile leaves it as it is, so the returned file exists either way.
     */
    private static File file(File dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void startWipesCachesOnANewVersionOrALaunchCheckFlagOnly() throws Exception {
        File libs = new File(app.getFilesDir(), "ScriptOnly/il2cpp/libs");
        File marker = new File(libs, "2.121.178.ver");
        File external = app.getExternalFilesDir(null);
        // The marker exists before the test calls anything, so starting the application already
        // wrote it for the installed version.
        assertTrue(marker.exists());

        // A version already seen keeps its caches.
        File lib = file(libs, "libil2cpp.so");
        File data = file(external, "il2cpp/Metadata/global-metadata.dat");
        // Marker present and no LaunchCheckFlag, so nothing may be deleted.
        app.checkFirstRunDeleteCache();
        assertTrue(lib.exists() && data.exists());

        // LaunchCheckFlag forces one wipe and is then gone.
        File flag = file(external, "LaunchCheckFlag");
        // With the flag present the files under libs and under the external il2cpp folder go, and
        // so does the flag, so the next start does not wipe again; the marker stays.
        app.checkFirstRunDeleteCache();
        assertFalse(lib.exists() || data.exists() || flag.exists());
        assertTrue(marker.exists());

        // A new version (no marker) wipes, writes the marker and drops the stored VERSION.
        lib = file(libs, "libil2cpp.so");
        data = file(external, "il2cpp/Metadata/global-metadata.dat");
        // Removing the marker makes the next call behave as the first start of a new version.
        marker.delete();
        SharedPreferences prefs = app.getSharedPreferences("zx", 0);
        // commit writes synchronously, so VERSION is stored before checkFirstRunDeleteCache reads
        // the preferences.
        prefs.edit().putString("VERSION", "2.121.170").commit();
        app.checkFirstRunDeleteCache();
        assertFalse(lib.exists() || data.exists() || prefs.contains("VERSION"));
        assertTrue(marker.exists());
    }

    @Test
    public void startupReportCarriesTheGameVersionAndRetriesUntil200() throws Exception {
        // The report's uuid parameter and the UUID extra checked below both carry this value.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        // The file's version differs from the package's, so the asserts show which source feeds
        // which field: appVersion and the version extra come from this file, RawVersion from the
        // package.
        Files.write(new File(app.getExternalFilesDir(null), "AppVersion").toPath(),
                "{\n\"AppVersion\": \"2.121.180\"\n}".getBytes());
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(503));
        // Two failures and then a default 200 reply, so exactly three requests are expected.
        server.enqueue(new MockResponse());
        server.start();
        // Must be set before initXCrash, which sends the report to this base URL.
        ZXApplication.StatServerUrl = "http://127.0.0.1:" + server.getPort();

        ZXApplication.initXCrash();

        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // takeRequest returns null after five seconds without a request, and getPath then
            // throws, so a missing retry fails the test here.
            paths.add(server.takeRequest(5, TimeUnit.SECONDS).getPath());
        }
        assertEquals("/api/GameUserApi/GameClientLogin?versiontype=0&packtype=android&appVersion=2.121.180&uuid=dev-1",
                paths.get(2));
        // The retry repeats the first request's path unchanged.
        assertEquals(paths.get(0), paths.get(2));
        // No fourth request arrives within 300 ms of the 200, so retrying stops at the first
        // success.
        assertEquals(null, server.takeRequest(300, TimeUnit.MILLISECONDS));
        server.shutdown();
        assertEquals("2.121.178", ZXApplication.XCrashExtras.get("RawVersion"));
        assertEquals("2.121.180", ZXApplication.XCrashExtras.get("version"));
        assertEquals("dev-1", ZXApplication.XCrashExtras.get("UUID"));

        // Without xCrash's native part there is no native crash to raise; debug mode is on all the same.
        NativeUtil.testNativeCrash();
        assertTrue(ZXApplication.XCrashDebugModeEnabled);
    }

    @Test
    public void startedActivitiesDecideWhetherTheAppIsInTheBackground() {
        // The count is static: start as a process would, with no activity that another test left started.
        ZXApplication.ActivityCount = 0;
        // setup() takes the activity through create, start and resume, which counts it as started.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertFalse(ZXApplication.IsApplicationBackground());
        // After stop no activity is started, so the application counts as in the background.
        controller.pause().stop();
        assertTrue(ZXApplication.IsApplicationBackground());
        // The package's version name, the same one the marker file is named after.
        assertEquals("2.121.178", app.getAppVersionName());
    }

    @Test
    public void crashHandlerWritesTheCrashFileAndChainsToThePreviousHandler() throws Exception {
        List<Throwable> chained = new ArrayList<>();
        // Installed before the activity is built, so the handler set up during that start finds
        // this recorder as the previous handler and passes the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> chained.add(ex));
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        RuntimeException crash = new RuntimeException("boom");

        // Calls the now installed default handler directly on the test thread, so no thread
        // actually dies.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // Cleared so later tests in the same JVM do not run these handlers.
        Thread.setDefaultUncaughtExceptionHandler(null);

        File[] files = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.brimemex.mhxzx.sea/files/crash").listFiles();
        // Exactly one crash file for the one reported exception.
        assertEquals(1, files.length);
        // The name is Crash_AOS_ followed by a four-digit field and five two-digit fields joined
        // by underscores, ending in .Crash.
        assertTrue(files[0].getName().matches("Crash_AOS_\\d{4}(_\\d\\d){5}\\.Crash"));
        // The file holds the exception's text, class name and message included.
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("java.lang.RuntimeException: boom"));
        assertEquals(1, chained.size());
        // The handler passes on the very same Throwable object.
        assertSame(crash, chained.get(0));
    }
}
