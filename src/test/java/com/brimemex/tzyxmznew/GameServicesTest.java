/*
 * Drives voice recognition, asset reads, SDKService dispatch and background ticks under
 * Robolectric, with a resumed UnityPlayerActivity built before each test. Results are checked
 * through UnityLog, the Android log shadows and the scheduled alarms. Asynchronous work is awaited
 * with waitFor, which keeps idling the main looper so that posted callbacks can run. The voice
 * test posts recognizer events straight to the manager's handler, and the tick test rewrites
 * HelperService's private start time by reflection instead of waiting 15 minutes.
 */
package com.brimemex.tzyxmznew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.unity3d.player.UnityLog;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Voice, asset reads, SDKService calls and background ticks, as the game starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so each test begins with a
        // resumed UnityPlayerActivity.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Polls every 10 ms for up to 10 s and idles the main looper each round so that posted work
     * can make the condition true. The final assert fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 10_000_000_000 ns is 10 seconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the UnityLog messages from index from onward, leaving out keyboard and display
     * height notices, which layout passes can add at any time.
     */
    private static List<String> since(int from) {
        List<String> messages = new ArrayList<>();
        for (String message : UnityLog.messages().subList(from, UnityLog.messages().size())) {
            if (!message.startsWith("Boot|OnKeyBoardHeightChanged") && !message.startsWith("Boot|OnDisplayHeightChanged")) {
                messages.add(message);
            }
        }
        return messages;
    }

    @Test
    public void recognizerEventsReachUnityAndReleaseFreesItOnce() {
        NativeUtil.SetBaiduVoiceKeys("app-1", "key-1", "secret-1", 1537, 13167);
        BaiduVoiceManager voice = BaiduVoiceManager.mInstance;
        // The current log size marks where this test's messages begin.
        int from = UnityLog.messages().size();
        // Robolectric has no speech service, so the first expected message is the error that
        // startRecord reports.
        voice.startRecord();
        // The recognizer's events, as a device with a speech service sends them.
        for (String event : Arrays.asList("{\"event\":\"asr.partial\",\"ret\":\"ni hao\"}",
                "{\"event\":\"asr.partial.final\",\"ret\":\"ni hao shi jie\"}",
                "{\"event\":\"asr.volume\",\"volumepercent\":40,\"volume\":12}",
                "{\"event\":\"asr.error\",\"ret\":\"network timeout\"}")) {
            // what 0 with the JSON as obj is the shape the handler parses. The messages wait on
            // the paused main looper until the idle call below.
            voice.handler.sendMessage(Message.obtain(voice.handler, 0, event));
        }
        voice.stopRecord();
        voice.cancelRecord();
        shadowOf(Looper.getMainLooper()).idle();

        // The events arrive in the order they were sent. After the final result comes an
        // audio-data message that names outfile.pcm under the activity's external cache dir, and
        // the volume message carries volumepercent then volume, as 40|12.
        assertEquals(Arrays.asList("Boot|OnBaiduVocieError|no speech recognition service on this device",
                "Boot|OnBaiduVociePartialResult|ni hao", "Boot|OnBaiduVoiceFinalResult|ni hao shi jie",
                "Boot|OnBaiduVocieAudioData|" + activity.getExternalCacheDir().getPath() + "/outfile.pcm",
                "Boot|OnBaiduVocieVolumeChange|40|12", "Boot|OnBaiduVocieError|network timeout"), since(from));
        // Calling Release twice must clear mInstance and log "release" under MyRecognizer only
        // once.
        BaiduVoiceManager.Release();
        BaiduVoiceManager.Release();
        assertNull(BaiduVoiceManager.mInstance);
        int releases = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyRecognizer")) {
            releases += item.msg.equals("release") ? 1 : 0;
        }
        assertEquals(1, releases);
    }

    @Test
    public void assetsAreFoundAndReadWholeOrInChunks() throws Exception {
        // The asset vulkanrenderer holds a single newline, as the whole-file read below shows.
        assertTrue(NativeUtil.IsFileExistInStreamingAssets("vulkanrenderer", ""));
        assertFalse(NativeUtil.IsFileExistInStreamingAssets("missing", ""));
        // A null name gives false rather than throwing.
        assertFalse(NativeUtil.IsFileExistInStreamingAssets(null, ""));
        assertTrue(NativeUtil.IsFileExistInStreamingAssets("vulkanrenderer"));
        assertFalse(NativeUtil.IsFileExistInStreamingAssets("missing"));
        assertArrayEquals("\n".getBytes(), NativeUtil.ReadFileInAssets("vulkanrenderer"));
        assertNull(NativeUtil.ReadFileInAssets("missing"));

        // Synchronized because the callbacks run on the reader's worker thread while the test
        // thread reads the list.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        // holding opens once ReceiveData is blocked on a chunk, and hold switches that blocking on
        // for the second scenario.
        CountDownLatch holding = new CountDownLatch(1);
        AtomicBoolean hold = new AtomicBoolean();
        ReadFileInAssetsTask.SetReadFileCallback(new ReadFileInAssetsTask.ReadFileCallback() {
            @Override
            public void ReceiveContentLength(int contentLength) {
                events.add("length " + contentLength);
            }

            @Override
            public void ReceiveData(ReadFileInAssetsTask.BufferWrapper buffer, int len) {
                // Newlines are escaped, so the one-byte asset reads as "data \\n"; only the first
                // len bytes of the buffer are data.
                events.add("data " + new String(buffer.Buffer, 0, len).replace("\n", "\\n"));
                if (hold.get()) {
                    holding.countDown();
                    try {
                        // Held until the read is stopped, which interrupts this worker.
                        new CountDownLatch(1).await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so that the reader sees the stop after the
                        // callback returns.
                        Thread.currentThread().interrupt();
                    }
                }
            }

            @Override
            public void CompleteContent() {
                events.add("complete");
            }

            @Override
            public void OnFail() {
                events.add("fail");
            }
        });
        NativeUtil.ReadFileInAssetsAsync("vulkanrenderer");
        waitFor(() -> events.contains("complete"));
        // The task counts as running until its finish, posted after CompleteContent, has run.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // A missing asset gives only fail, with no length or data events.
        NativeUtil.ReadFileInAssetsAsync("missing");
        waitFor(() -> events.contains("fail"));
        // Once the read has finished, stopping it reports nothing more.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping after both reads have finished adds no events.
        NativeUtil.StopReadFileInAssetsAsync();
        // The existing asset gives length, data and complete, and then the missing one gives fail.
        assertEquals(Arrays.asList("length 1", "data \\n", "complete", "fail"), events);

        // The engine stops a read from its own thread while the callback holds the first chunk.
        events.clear();
        hold.set(true);
        // Second scenario: the read blocks inside ReceiveData until it is stopped.
        NativeUtil.ReadFileInAssetsAsync("vulkanrenderer");
        assertTrue(holding.await(10, TimeUnit.SECONDS));
        // The stop comes from a thread other than main, as the engine calls it.
        Thread engine = new Thread(NativeUtil::StopReadFileInAssetsAsync);
        engine.start();
        engine.join();
        // The sleep and idle let the finish that the worker posted run on the main looper.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // An interrupted read ends with fail instead of complete.
        assertEquals(Arrays.asList("length 1", "data \\n", "fail"), events);
    }

    @Test
    public void sdkServiceQueuesCallsChecksNamesAndAnswersSyncCalls() {
        List<String> calls = new ArrayList<>();
        // The manufacturer set here is what makes isVivoDevice true further down.
        ShadowBuild.setManufacturer("vivo");
        // This subclass records XMUpdateGameInfo, and after init it is the instance that jniCall
        // dispatches to.
        new SDKService() {
            @Override
            public void XMUpdateGameInfo(String paramJson) {
                calls.add("XMUpdateGameInfo " + paramJson);
            }
        }.init(activity);
        // On vivo, init connects to the performance service; there is none here, so only its thread runs.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("VivoHandlerThread")));
        // jniCall picks the method by name and runs it on the main looper, which is why the idle
        // call comes before checking calls.
        SDKService.jniCall("XMUpdateGameInfo", "{\"level\":10}");
        // An unknown name calls nothing and logs "error jni call: func=unknownCall".
        SDKService.jniCall("unknownCall", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("XMUpdateGameInfo {\"level\":10}"), calls);
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SDKService.TAG)) {
            if (item.msg.startsWith("error jni call")) {
                errors.add(item.msg);
            }
        }
        assertEquals(Collections.singletonList("error jni call: func=unknownCall"), errors);

        // jniCallSync returns the value directly: a fixed string for testRet, and "Miss Match
        // Function Name:" plus the name for an unknown call.
        assertEquals("i am test function.", SDKService.jniCallSync("testRet", "{}"));
        assertEquals("Miss Match Function Name:other", SDKService.jniCallSync("other", "{}"));
        SDKService.sendJsonToUnity();
        // The message goes to AndroidListener|OnDefineFunction with code -1 and msg fail.
        assertEquals("AndroidListener|OnDefineFunction|{\"code\":\"-1\",\"msg\":\"fail\"}", UnityLog.last());
        assertTrue(SDKService.getInstance().isVivoDevice());
        assertFalse(SDKService.getInstance().isHuaweiDevice() || SDKService.getInstance().isXiaomiDevice());

        // Once OnDestroy has cleared the instance, jniCall only logs "SDKService instance is
        // null.".
        SDKService.getInstance().OnDestroy();
        SDKService.jniCall("XMUpdateGameInfo", "{}");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(SDKService.TAG);
        assertEquals("SDKService instance is null.", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void ticksComeFromTheTimerTheAlarmAndTheHelperService() throws Exception {
        // The helper service ticks the tickable the game hands TickReceiver, until 15 minutes have passed.
        AtomicInteger serviceTicks = new AtomicInteger();
        TickReceiver.SetTickable(serviceTicks::incrementAndGet);
        // startCommand passes flags 0 and start id 1.
        ServiceController<HelperService> controller = Robolectric.buildService(HelperService.class).create().startCommand(0, 1);
        // The service has gone to the foreground with a notification.
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        waitFor(() -> serviceTicks.get() >= 2);
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        // Its clock is the wall clock: move its start 16 minutes back instead of waiting.
        Field startTime = HelperService.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        // Sixteen minutes back is past the 15-minute limit, so the service's next check stops it.
        startTime.setLong(controller.get(), System.currentTimeMillis() - Duration.ofMinutes(16).toMillis());
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();

        AtomicInteger ticks = new AtomicInteger();
        TickReceiver.SetTickable(ticks::incrementAndGet);
        // Start schedules an alarm aimed at TickReceiver and also ticks on its own timer, hence
        // the wait for at least three ticks.
        TickReceiver.Start();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(TickReceiver.class.getName(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        waitFor(() -> ticks.get() >= 3);

        // Taking the alarm removes it, so the next check proves that a manual onReceive ticks once
        // and schedules a new alarm.
        shadowOf(alarms).getNextScheduledAlarm();
        int before = ticks.get();
        new TickReceiver().onReceive(app, new Intent(app, TickReceiver.class));
        assertTrue(ticks.get() > before);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        ServiceController<HelperService> removed = Robolectric.buildService(HelperService.class).create();
        // Removing the app's task stops a service that was created but never given a start
        // command.
        removed.get().onTaskRemoved(new Intent());
        assertTrue(shadowOf(removed.get()).isStoppedBySelf());
    }
}
