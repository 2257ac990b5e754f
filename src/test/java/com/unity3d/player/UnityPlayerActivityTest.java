/*
 * Launches UnityPlayerActivity under Robolectric and checks what it passes on. Player calls are
 * counted from log lines under the UnityPlayer tag, and messages to Unity scripts are read from
 * UnityLog as Object|Method|args strings. Each test drives one path on a launched activity, from
 * lifecycle and input through listeners, dialogs, asset packs and permissions to screenshots.
 * Static inputs such as AssetPackManager.packs and MediaStoreProvider.newestImage are set before
 * the action that reads them. idle() runs queued main-thread work before the results that depend
 * on it are checked.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;

import com.brimemex.tzyxmznew.NativeUtil;
import com.brimemex.tzyxmznew.downloads.DownloadService;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.wcl.notchfit.args.NotchProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * setup() takes the activity through create, start, resume and visible; each call returns a
     * new instance, so a test that calls it twice holds two live activities.
     */
    private static UnityPlayerActivity launch() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Runs the tasks queued on the main looper, so broadcasts and posted work sent earlier are
     * handled before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts UnityPlayer log entries by message prefix, so injectEvent KeyEvent and injectEvent
     * MotionEvent are counted apart.
     */
    private static int playerCalls(String call) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            count += item.msg.startsWith(call) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void lifecycleReachesThePlayerAndAFinishingPauseTellsUnity() {
        // The controller is kept because the test drives pause, resume, stop and destroy itself.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        Context app = RuntimeEnvironment.getApplication();
        // Launch is expected to start DownloadService first and to create the LaunchCheckFlag file
        // in the external files directory.
        assertEquals(DownloadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(new File(app.getExternalFilesDir(null), "LaunchCheckFlag").exists());
        assertEquals(1, playerCalls("resume"));

        // Even a configuration equal to the current one is expected to reach Unity as
        // OnAndroidConfigurationChanged.
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        assertEquals("Boot|OnAndroidConfigurationChanged|", UnityLog.last());
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("mhxzxsea://pay"));
        controller.newIntent(deepLink);
        assertSame(deepLink, activity.getIntent());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // One ACTION_DOWN event goes through both the touch path and the generic-motion path, and
        // each path injects it, giving two MotionEvent injections against one key injection.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        activity.onTouchEvent(touch);
        activity.onGenericMotionEvent(touch);
        assertEquals(1, playerCalls("injectEvent KeyEvent"));
        assertEquals(2, playerCalls("injectEvent MotionEvent"));
        // Of the three memory callbacks, onLowMemory and RUNNING_CRITICAL reach lowMemory and
        // UI_HIDDEN does not, hence the count of 2.
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(2, playerCalls("lowMemory"));

        controller.pause();
        assertEquals(1, playerCalls("pause"));
        controller.resume();
        // A pause after finish() must not reach the player, so the count stays at 1, and Unity
        // gets OnApplicationFastQuit instead.
        activity.finish();
        controller.pause();
        assertEquals(1, playerCalls("pause"));
        assertEquals("Boot|OnApplicationFastQuit|", UnityLog.last());
        controller.stop().destroy();
    }

    /**
     * Writes the list to vulkanrenderer, launches a fresh activity and returns the
     * vulkanRenderer.config that launch is expected to write; each call rewrites the input and
     * launches again.
     */
    private static String vulkanConfig(String list) throws Exception {
        File external = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        Files.write(new File(external, "vulkanrenderer").toPath(), list.getBytes());
        launch();
        return new String(Files.readAllBytes(new File(external, "vulkanRenderer.config").toPath()));
    }

    @Test
    public void vulkanListFromAnExternalFileDecidesTheRenderer() throws Exception {
        // Robolectric reports Build.MODEL as robolectric, so only the list that names it gives 1.
        assertEquals("isVulkanOpen=0", vulkanConfig("[\n\"Pixel 7\",\n\"SM-S918B\"\n]"));
        assertEquals("isVulkanOpen=1", vulkanConfig("[\n\"Pixel 7\",\n \"robolectric\"\n]"));
        // ForceOpen alone turns the renderer on; ForceClose turns it off even when the model and
        // ForceOpen are also present.
        assertEquals("isVulkanOpen=1", vulkanConfig("ForceOpen\n"));
        assertEquals("isVulkanOpen=0", vulkanConfig("robolectric\nForceOpen\nForceClose\n"));
    }

    @Test
    public void headsetPlugSwitchesAudioOnHuaweiAndHonorOnly() {
        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // With Robolectric's default manufacturer, a plug broadcast leaves the mode at normal.
        launch();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        // After the change a new activity is launched. State 1 then gives in-communication mode
        // with the speaker off, and state 0 gives normal mode with the speaker on.
        ShadowBuild.setManufacturer("HONOR");
        launch();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        // The mode is already normal here, so this check shows that state 2 does not switch to
        // in-communication.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 2));
        idle();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void orientationIsReportedOnlyNearTheFourSides() throws Exception {
        UnityPlayerActivity activity = launch();
        // The listener is private, so it is read by reflection and called with chosen angles.
        Field field = UnityPlayerActivity.class.getDeclaredField("mOrientationListener");
        field.setAccessible(true);
        OrientationEventListener listener = (OrientationEventListener) field.get(activity);
        int before = UnityLog.messages().size();
        // Nine calls give five messages. -1 and 45 add nothing; 5, 95, 185 and 275 give sides 0 to
        // 3; 100 right after 95 adds no second 1; and 355 gives 0.
        for (int angle : new int[]{-1, 5, 95, 100, 185, 275, 45, 355}) {
            listener.onOrientationChanged(angle);
        }
        // The last side sent was 0, yet 95 adds no 1 once the stored value is set to 1, so the
        // stored value decides what counts as a repeat.
        NativeUtil.SetCurrentOrientationValue(1);
        listener.onOrientationChanged(95);

        List<String> sent = UnityLog.messages().subList(before, UnityLog.messages().size());
        assertEquals(Arrays.asList("Boot|OnOrientationEventListener|0", "Boot|OnOrientationEventListener|1",
                "Boot|OnOrientationEventListener|2", "Boot|OnOrientationEventListener|3",
                "Boot|OnOrientationEventListener|0"), sent);
    }

    @Test
    public void keyboardHeightIsMeasuredWhenTheVisibleFrameDropsBelow80Percent() {
        UnityPlayerActivity activity = launch();
        View root = activity.getWindow().getDecorView().getRootView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        // One root height per pass, measured against the fixed frame. With a 400-pixel frame the
        // heights would be 493, 530, 630, 400 and 730, for visible shares of 81%, 75%, 63%, 100%
        // and 55%; the first is just above the 80% line.
        int[] heights = {frame.height() * 100 / 81, frame.height() + 130, frame.height() + 230, frame.height(), frame.height() + 330};
        int[] keyboard = new int[heights.length];
        for (int i = 0; i < heights.length; i++) {
            root.layout(0, 0, root.getWidth(), heights[i]);
            activity.onGlobalLayoutListener.onGlobalLayout();
            keyboard[i] = (int) NativeUtil.GetKeyBoardHeight();
            // Every pass sends the stored height, whether or not it was measured again.
            assertEquals("Boot|OnKeyBoardHeightChanged|" + keyboard[i], UnityLog.last());
        }
        // Only a hidden-to-shown change measures: 130 and 330 above the frame, less the status bar.
        assertEquals(0, keyboard[0]);
        assertTrue(keyboard[1] > 0 && keyboard[1] <= 130);
        // A deeper drop while shown keeps the first height, and the full frame does not clear it.
        // The next drop is measured afresh and comes out 200 more, because the roots differ by 330
        // minus 130 and the same status bar is subtracted.
        assertEquals(keyboard[1], keyboard[2]);
        assertEquals(keyboard[1], keyboard[3]);
        assertEquals(keyboard[1] + 200, keyboard[4]);
    }

    @Test
    public void notchSizeIsSentAsHeightBarWidth() {
        UnityPlayerActivity activity = launch();
        NotchProperty notch = new NotchProperty();
        notch.setNotchHeight(80);
        notch.setNotchWidth(400);
        activity.onNotchReady(notch);
        assertEquals("UGUIRoot|OnGetNotchHeight|80|400", UnityLog.last());
        // CheckNotchFit leaves the last message as it was, whether it sends the size again or
        // sends nothing.
        activity.CheckNotchFit();
        assertEquals("UGUIRoot|OnGetNotchHeight|80|400", UnityLog.last());

        // After SetNotchFit, the message right after the last 80|400 report must be a 0|0 report.
        activity.SetNotchFit();
        idle();
        List<String> all = UnityLog.messages();
        assertEquals("UGUIRoot|OnGetNotchHeight|0|0", all.get(all.lastIndexOf("UGUIRoot|OnGetNotchHeight|80|400") + 1));
    }

    @Test
    public void exitDialogShowsAndCancelCloses() {
        launch();
        // The arguments are title, message, positive label and negative label; the static call is
        // expected to show the dialog on the launched activity.
        UnityPlayerActivity.ShowExitMsgBox("Quit?", "Leave the game?", "Yes", "No");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void assetPackIsFetchedFromTheStoreAndAnUnheldPackIsNot() throws Exception {
        // Two bundles of 300 and 100 bytes make up pack ff_textures, so its size reads 400.
        File pack = Files.createTempDirectory("ff_textures").toFile();
        Files.write(new File(pack, "a.bundle").toPath(), new byte[300]);
        Files.write(new File(pack, "b.bundle").toPath(), new byte[100]);
        AssetPackManager.packs.put("ff_textures", pack);
        UnityPlayerActivity activity = launch();
        // Download data exists only after CreateAABDownloadData and idle() have run, and only for
        // the name it was created for.
        assertFalse(activity.CheckAABDataCreated("ff_textures"));
        activity.CreateAABDownloadData("ff_textures");
        idle();
        assertTrue(activity.CheckAABDataCreated("ff_textures"));
        assertFalse(activity.CheckAABDataCreated("patch_other"));
        assertEquals("8", activity.GetFastFollowPatchStatus("ff_textures"));
        assertEquals("400", activity.GetPatchSize("ff_textures"));
        assertNull(activity.GetAbsoluteAssetPath("ff_textures"));
        // The second activity's tracker, for a pack the manager does not hold, exists before
        // ff_textures is requested, so it is listening when those updates go out.
        UnityPlayerActivity other = launch();
        other.CreateAABDownloadData("patch_other");

        activity.RequestFastFollowPatch("ff_textures");
        idle();
        // After the fetch the status moves from 8 to 4, and the path names a copy that holds both
        // bundles at their original sizes.
        assertEquals("100.0", activity.GetFastFollowPatchProgress("ff_textures"));
        assertEquals("4", activity.GetFastFollowPatchStatus("ff_textures"));
        File installed = new File(activity.GetAbsoluteAssetPath("ff_textures"));
        assertEquals(300, new File(installed, "a.bundle").length());
        assertEquals(100, new File(installed, "b.bundle").length());
        assertFalse(activity.CheckApkIndexFile());

        // The other pack's tracker heard ff_textures' states and kept none of them.
        other.RequestFastFollowPatch("patch_other");
        idle();
        // A pack the manager does not hold keeps status 0, progress 0.0 and no path.
        assertEquals("0", other.GetFastFollowPatchStatus("patch_other"));
        assertEquals("0.0", other.GetFastFollowPatchProgress("patch_other"));
        assertNull(other.GetAbsoluteAssetPath("patch_other"));
    }

    @Test
    public void permissionRequestsComeBackToUnity() {
        UnityPlayerActivity activity = launch();
        // NativeUtil is called statically; its requests are expected on the activity just
        // launched, so they are read from that activity's shadow.
        ShadowActivity shadow = shadowOf(activity);

        // With no rationale to show, read/write is asked for by opening this app's details screen
        // in Settings for a result, and RESULT_OK reaches Unity as true.
        NativeUtil.requestReadWritePermission();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.brimemex.mhxzx.sea", settings.intent.getDataString());
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals("Boot|OnRequestReadWritePermission|true", UnityLog.last());

        NativeUtil.requestPushPermission();
        // The value in the push result is not fixed here, so only the message prefix is checked.
        ShadowActivity.IntentForResult push = shadow.getNextStartedActivityForResult();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", push.intent.getAction());
        shadow.receiveResult(push.intent, Activity.RESULT_OK, null);
        assertTrue(UnityLog.last().startsWith("Boot|OnRequestPushPermission|"));

        NativeUtil.RequestPermission("camera");
        assertEquals(NativeUtil.RequestPermissionCode, shadow.getLastRequestedPermission().requestCode);
        // Location asks for coarse and then fine, in that order.
        NativeUtil.RequestPermission("location");
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
        // Empty result arrays still call back: the general code reports none, and the location
        // code reports location.
        activity.onRequestPermissionsResult(NativeUtil.RequestPermissionCode, new String[0], new int[0]);
        assertEquals("Boot|OnRequestPermissionCallBack|none", UnityLog.last());
        activity.onRequestPermissionsResult(NativeUtil.RequestLocationPermissionCode, new String[0], new int[0]);
        assertEquals("Boot|OnRequestPermissionCallBack|location", UnityLog.last());

        // With a rationale to show, read/write is asked through the dialog, whose answer reaches Unity.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        NativeUtil.requestReadWritePermission();
        ShadowActivity.PermissionsRequest dialog = shadow.getLastRequestedPermission();
        assertEquals(NativeUtil.RequestReadWritePermissionCode, dialog.requestCode);
        // Each 0 is PERMISSION_GRANTED for one requested permission, so the answer is true, as on
        // the Settings path.
        activity.onRequestPermissionsResult(dialog.requestCode, dialog.requestedPermissions, new int[]{0, 0});
        assertEquals("Boot|OnRequestReadWritePermission|true", UnityLog.last());
    }

    /** The media store as a gallery fills it: the newest image first. */
    public static class MediaStoreProvider extends ContentProvider {
        static String newestImage;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The row fills the caller's projection with the path and the current time in seconds,
            // ignoring selection and sort order; MatrixCursor.addRow throws
            // IllegalArgumentException unless the projection has exactly two columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{newestImage, System.currentTimeMillis() / 1000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void newScreenshotsInTheMediaStoreAreReportedOnce() {
        // The provider answers for MediaStore.AUTHORITY and storage write permission is granted,
        // both before launch, which is when the screen-shot init success message is expected.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnityPlayerActivity activity = launch();
        assertTrue(UnityLog.messages().contains("Boot|OnOSLog|screen shot init success."));

        MediaStoreProvider.newestImage = "/sdcard/DCIM/Camera/IMG_0001.jpg";
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        MediaStoreProvider.newestImage = "/sdcard/Pictures/Screenshots/Screenshot_0001.png";
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        idle();

        // Exactly one callback, naming the screenshot path, is expected from three notifications:
        // neither the camera image nor a repeat of the same screenshot may be reported.
        List<String> shots = new ArrayList<>();
        for (String message : UnityLog.messages()) {
            if (message.startsWith("Boot|OnOSLog|screen shot call back")) {
                shots.add(message);
            }
        }
        assertEquals(Collections.singletonList(
                "Boot|OnOSLog|screen shot call back...path:/sdcard/Pictures/Screenshots/Screenshot_0001.png"), shots);
    }
}
