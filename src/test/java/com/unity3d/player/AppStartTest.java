/*
 * Starts the application and UnityPlayerActivity the way a device would and checks the state the
 * start leaves behind: the application class, a UnityPlayer as first content view and as holder of
 * the current activity, the foreground flag, the Vulkan config file and the version marker.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;

import com.brimemex.tzyxmznew.ZXApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndResumesTheUnityPlayerActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ZXApplication);

        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        assertFalse(ZXApplication.IsApplicationBackground());
        File config = new File(app.getExternalFilesDir(null), "vulkanRenderer.config");
        // The start writes this config with Vulkan switched off.
        assertEquals("isVulkanOpen=0", new String(java.nio.file.Files.readAllBytes(config.toPath())));
        // The same marker the cache-wipe test relies on.
        assertTrue(new File(app.getFilesDir(), "ScriptOnly/il2cpp/libs/2.121.178.ver").exists());
    }
}
