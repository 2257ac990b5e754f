/*
 * Calls NativeUtil's static entry points directly, as JNI would, with a resumed
 * UnityPlayerActivity from setUp. Results are checked against Robolectric shadows of the battery
 * broadcast, settings, package manager, alarms, vibrator, clipboard, connectivity, StatFs and
 * permissions. Many tests seed shadow state and then assert how the answer changes, so the order
 * of steps inside a test matters. Messages meant for Unity are read back from UnityLog.
 */
package com.brimemex.tzyxmznew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brimemex.mhxzx.sea.R;
import com.unity3d.player.UnityLog;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * NativeUtil's entry points as the game calls them through JNI, with UnityPlayerActivity running.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void deviceInfoAddsBatteryKeysOnceABatteryBroadcastCame() throws Exception {
        // Before any battery broadcast, the info has no Battery key and getTemperature is 0.
        JSONObject info = new JSONObject(NativeUtil.GetDeviceInfo());
        assertFalse(info.has("Battery"));
        // The value is lower-case hex with a 0x prefix, so 196610 becomes "0x30002".
        assertEquals(String.format("0x%x", NativeUtil.getOpenGLES()), info.getString("OpenGL_ES"));
        assertEquals(Build.MODEL, info.getString("Mode"));
        // The ABIs are joined with a comma and a space.
        assertEquals(String.join(", ", Build.SUPPORTED_ABIS), NativeUtil.GetCpuAbi());
        assertEquals(0f, NativeUtil.getTemperature(), 0f);

        // Level 55 percent, temperature 312 in tenths of a degree and voltage 4012 mV. Idling the
        // looper delivers the broadcast to the app's receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 55)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4012));
        shadowOf(Looper.getMainLooper()).idle();
        String text = NativeUtil.GetDeviceInfo();
        info = new JSONObject(text);
        // The JSON is pretty-printed with a three-space indent, and the Battery key has its own
        // line.
        assertTrue(text.contains("\n   \"Battery\": 55"));
        assertEquals(312, info.getInt("BatteryTemperature"));
        assertEquals(4012, info.getInt("BatteryVoltage"));
        // Tenths of a degree divided by 10: 312 becomes 31.2.
        assertEquals(31.2f, NativeUtil.getTemperature(), 0.001f);

        // Expects 35, the SDK level this test runs on.
        assertEquals(35, NativeUtil.GetSdkInt());
        assertTrue(NativeUtil.getDevicePixelsWidth() >= NativeUtil.getMaxWidth(activity));
        assertTrue(NativeUtil.getDevicePixelsHeight() >= NativeUtil.getMaxHeight(activity));
        assertEquals(0f, NativeUtil.GetKeyBoardHeight(), 0f);
        // The activity is resumed, so it is on top. Robolectric runs the test on the main thread,
        // so its tid is the main tid.
        assertTrue(NativeUtil.getIsTopActivity());
        assertEquals(android.os.Process.myTid(), NativeUtil.getMainTid());
    }

    @Test
    public void gpuDebugNeedsTheLayersAndThisAppAsDebugApp() {
        // Both global settings must match: the debug layers enabled and gpu_debug_app equal to
        // this package. Another package still gives false.
        assertFalse(NativeUtil.CheckGpuDebug());
        Settings.Global.putString(app.getContentResolver(), "gpu_debug_app", "com.other.app");
        Settings.Global.putString(app.getContentResolver(), "enable_gpu_debug_layers", "1");
        assertFalse(NativeUtil.CheckGpuDebug());
        Settings.Global.putString(app.getContentResolver(), "gpu_debug_app", app.getPackageName());
        assertTrue(NativeUtil.CheckGpuDebug());
    }

    @Test
    public void installedAppsListOtherLaunchersOnce() {
        // The resolve infos are added for this exact intent, MAIN with LAUNCHER and DEFAULT, so
        // getApps has to query the same one.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // com.example.chat appears twice and com.android.settings is left out, so the result lists
        // each other package once, in the order first seen, joined by commas.
        for (String pkg : new String[]{"com.example.chat", "com.android.settings", "com.example.chat", "org.example.maps"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            info.nonLocalizedLabel = pkg;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        }
        assertEquals("com.example.chat,org.example.maps", DeviceUtils.getApps(app));
    }

    @Test
    public void restartsScheduleTheLaunchAndFinish() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // RestartApp schedules an alarm whose PendingIntent opens UnityPlayerActivity, and it
        // finishes the current activity.
        NativeUtil.RestartApp();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A new activity is built because the previous one is finishing.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        NativeUtil.RestartAppFast();
        Intent restart = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        // Masking isolates the CLEAR_TASK bit among whatever other flags the restart intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(activity.isFinishing());

        NativeUtil.DelayLoadLibs();
        NativeUtil.installAPK("/sdcard/Download/update.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("file:///sdcard/Download/update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // sourceDir is set so that getSourceAPKPath is shown to read it from the application info.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = "/data/app/com.brimemex.mhxzx.sea-1/base.apk";
        assertEquals("/data/app/com.brimemex.mhxzx.sea-1/base.apk", NativeUtil.getSourceAPKPath());
    }

    @Test
    public void screenVibrationClipboardTorchAndGameLog() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // The 0–255 setting is scaled to 0–1, so 128 gives 128/255, about 0.502.
        assertEquals(128 / 255f, NativeUtil.GetScreenBrightness(), 0.0001f);
        // Brightness is applied on the main looper, so the looper is idled before the window
        // attributes are read.
        NativeUtil.SetScreenBrightness(0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // An out-of-range 1.5 sets -1, which makes the window follow the system brightness.
        NativeUtil.SetScreenBrightness(1.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);

        // The vibrator shadow records the 120 passed first as the duration in milliseconds.
        NativeUtil.AppVibrate(120, 80);
        assertEquals(120, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        NativeUtil.CopyToClipboard("invite-code-42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Robolectric has no flash unit, so the game is told NoTorch.
        NativeUtil.turnTorchOn(true);
        assertEquals("Boot|ShowSystemTip|NoTorch", UnityLog.last());

        // The levels map to types 0, 1 and 2 for D, W and E, sent as JSON under Boot|GameLog.
        NativeUtil.GameLogD("loaded");
        assertEquals("Boot|GameLog|{\"type\":0,\"content\":\"loaded\"}", UnityLog.last());
        NativeUtil.GameLogW("slow");
        assertEquals("Boot|GameLog|{\"type\":1,\"content\":\"slow\"}", UnityLog.last());
        NativeUtil.GameLogE("failed");
        assertEquals("Boot|GameLog|{\"type\":2,\"content\":\"failed\"}", UnityLog.last());
    }

    /**
     * A negative type means no active network; otherwise a connected NetworkInfo of the given type
     * and subtype is installed.
     */
    private void network(int type, int subtype) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkStateByConnectionType() {
        // Wi-Fi gives state 2 with an empty net type. LTE gives state 1 with a type starting
        // "13:", TelephonyManager's LTE constant. An unknown mobile subtype, ethernet or no
        // network all give 0.
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(2, NativeUtil.getNetState());
        assertEquals("", NativeUtil.getNetType());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(1, NativeUtil.getNetState());
        assertTrue(NativeUtil.getNetType().startsWith("13:"));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        assertEquals(0, NativeUtil.getNetState());
        network(ConnectivityManager.TYPE_ETHERNET, 0);
        assertEquals(0, NativeUtil.getNetState());
        network(-1, 0);
        assertEquals(0, NativeUtil.getNetState());
        assertEquals("", NativeUtil.getNetType());
        assertFalse(NativeUtil.isDownloadManagerAvailable());
    }

    @Test
    public void storageFallsBackToInternalWithoutPermissionOrWithTheMarker() throws Exception {
        // The arguments are total, free and available blocks. With the shadow's 4096-byte blocks,
        // 1310720 available internal blocks make 5120 MB and 262144 external ones make 1024 MB.
        ShadowStatFs.registerStats(app.getFilesDir(), 2_000_000, 1_400_000, 1_310_720);
        ShadowStatFs.registerStats(app.getExternalFilesDir(""), 2_000_000, 300_000, 262_144);
        // Without the storage permissions, internal storage is forced, so the free space is the
        // internal 5120 MB.
        assertFalse(NativeUtil.hasExternalReadWritePerssion());
        assertTrue(NativeUtil.isForceUseInternalStorage());
        assertEquals(5120, NativeUtil.getFreeDiskSpace());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(NativeUtil.isForceUseInternalStorage());
        // With permission granted the external figure of 1024 MB is used, until the marker file in
        // filesDir forces internal again.
        assertEquals(1024, NativeUtil.getFreeDiskSpace());
        new File(app.getFilesDir(), "ForceUseInternalStorage").createNewFile();
        assertTrue(NativeUtil.isForceUseInternalStorage());
        assertTrue(NativeUtil.isForceUseInternalStorageByContext(app));

        // The persistent data path stays the external files dir even while the marker exists.
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), NativeUtil.getPersistentDataPath());
        assertEquals(NativeUtil.getPersistentDataPath(), NativeUtil.getPersistentDataPathByContext(app));
        assertEquals(app.getFilesDir().getAbsolutePath(), NativeUtil.getInternalFilesPath());
        assertEquals(NativeUtil.getInternalFilesPath(), NativeUtil.getFilesDir());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                NativeUtil.getExternalStoragePublicDownloads());
    }

    @Test
    public void filesAreCopiedMovedAndDeleted() throws Exception {
        File root = app.getFilesDir();
        File src = new File(root, "src");
        new File(src, "sub").mkdirs();
        Files.write(new File(src, "a.txt").toPath(), "a".getBytes());
        Files.write(new File(src, "sub/b.txt").toPath(), "b".getBytes());

        // A missing source gives false; a copy to a path with absent parents creates them, as
        // deep/copy shows.
        assertFalse(NativeUtil.copyFile(root + "/missing", root + "/x"));
        assertTrue(NativeUtil.copyFile(src + "/a.txt", root + "/deep/copy/a.txt"));
        assertEquals("a", new String(Files.readAllBytes(new File(root, "deep/copy/a.txt").toPath())));
        assertTrue(NativeUtil.copyDir(src + "/", root + "/copy/"));
        assertEquals("b", new String(Files.readAllBytes(new File(root, "copy/sub/b.txt").toPath())));

        Files.write(new File(root, "stale.txt").toPath(), "stale".getBytes());
        // moveFile overwrites an existing target and removes the source.
        assertTrue(NativeUtil.moveFile(root + "/copy/a.txt", root + "/stale.txt"));
        assertEquals("a", new String(Files.readAllBytes(new File(root, "stale.txt").toPath())));
        assertFalse(new File(root, "copy/a.txt").exists());

        File dst = new File(root, "dst");
        new File(dst, "old").mkdirs();
        // moveDir replaces what dst held, so old is gone, and removes src. A second move then
        // fails because src no longer exists.
        assertTrue(NativeUtil.moveDir(src.getPath(), dst.getPath()));
        assertFalse(src.exists() || new File(dst, "old").exists());
        assertTrue(new File(dst, "sub/b.txt").exists());
        assertFalse(NativeUtil.moveDir(src.getPath(), dst.getPath()));

        NativeUtil.deleteDir(dst);
        assertFalse(dst.exists());
        // ExeShell returns the command's output text, and shellExec returns its exit code, or -1
        // for a command that cannot be run.
        assertEquals("hello\n", NativeUtil.ExeShell("echo hello"));
        assertEquals(0, NativeUtil.shellExec("true"));
        assertEquals(1, NativeUtil.shellExec("false"));
        assertEquals(-1, NativeUtil.shellExec("no-such-command-here"));

        // More output and error text than a pipe holds neither blocks a command nor cuts it short.
        ExecutorService pool = Executors.newCachedThreadPool();
        // The commands run in a pool with a 20 s limit, so a blocked pipe fails the test instead
        // of hanging it.
        String big = pool.submit(() -> NativeUtil.ExeShell("seq 30000; seq 30000 >&2")).get(20, TimeUnit.SECONDS);
        assertTrue(big.startsWith("1\n2\n") && big.endsWith("\n29999\n30000\n"));
        assertEquals(0, (int) pool.submit(() -> NativeUtil.shellExec("seq 30000")).get(20, TimeUnit.SECONDS));
    }

    @Test
    public void permissionChecksAnswerGrantedAskableOrDenied() {
        // The read/write check passes here without any grant.
        assertTrue(NativeUtil.checkReadWritePermission());
        assertTrue(NativeUtil.checkReadWritePermissionByContext(app));
        // CheckPermission answers -1 when denied, 0 when denied but a rationale should be shown,
        // and 1 when granted.
        assertEquals(-1, NativeUtil.CheckPermission("camera"));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertEquals(0, NativeUtil.CheckPermission("camera"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(1, NativeUtil.CheckPermission("camera"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location alone gives -1; once coarse is granted the answer is 1.
        assertEquals(-1, NativeUtil.CheckPermission("location"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(1, NativeUtil.CheckPermission("location"));
        assertEquals(-1, NativeUtil.CheckPermission("record"));
        assertEquals(1, NativeUtil.CheckPermission("contacts"));

        int before = UnityLog.messages().size();
        // For a permission that is already granted, nothing is requested and nothing is sent to
        // Unity.
        NativeUtil.RequestPermission("location");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(before, UnityLog.messages().size());
    }

    @Test
    public void versionsAndResourceNames() {
        // The version is stored under VERSION in the "zx" preferences, and an empty string removes
        // the key.
        NativeUtil.setAppVersion("2.121.180");
        assertEquals("2.121.180", app.getSharedPreferences("zx", 0).getString("VERSION", null));
        NativeUtil.setAppVersion("");
        assertFalse(app.getSharedPreferences("zx", 0).contains("VERSION"));

        // The id is found by resource type and name, and a missing name gives -1.
        assertEquals(R.mipmap.app_icon, NativeUtil.getFieldValue("mipmap", "app_icon", app));
        assertEquals(-1, NativeUtil.getFieldValue("drawable", "missing", app));
        SDKInterface sdk = new SDKInterface(activity);
        assertEquals(1, sdk.InterfaceVersion());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.labelRes = android.R.string.ok;
        assertEquals(app.getString(android.R.string.ok), sdk.getAppName());
        // The version name comes from the package info, not from the VERSION preference set above.
        assertEquals("2.121.178", sdk.getAppVersionName());
        // With a null context the version name is "Unknown".
        assertEquals("Unknown", new SDKInterface(null).getAppVersionName());
        assertEquals("2.121.178", activity.getAppVersionName());
        assertEquals(Arrays.asList(app.getPackageName()), Arrays.asList(NativeUtil.getPackageName()));
    }
}
