/*
 * Registers content observers on the internal and external image collections. Each change
 * re-queries the newest image, keeps it only if it was added after listening began and its path
 * contains a screenshot keyword, and hands it to the listener at most once per path. The observers
 * post to a main-looper handler, so the reported set and the listener are used from the main
 * thread.
 */
package com.brimemex.tzyxmznew;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Watches the media store for images added after startListen() whose path names a screenshot, and
 * reports each such path once to the listener.
 */
public class ScreenShotListenManager {
    private static final String TAG = "ScreenShotListen";
    /**
     * Matched as substrings of the lower-cased path, so both "Screenshot_1.png" and
     * "/Pictures/Screenshots/a.jpg" hit "screenshot".
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap"};
    /**
     * The column order matters: index 0 is read as the file path and index 1 as DATE_ADDED.
     */
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED};

    private final Context context;
    /**
     * Several change notifications can point at the same newest image, and this set keeps each
     * path from being reported more than once.
     */
    private final Set<String> reported = new HashSet<>();
    private OnScreenShotListener listener;
    /**
     * Wall-clock milliseconds when listening began; images added earlier are ignored.
     */
    private long startListenTime;

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private ScreenShotListenManager(Context context) {
        this.context = context;
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        startListenTime = System.currentTimeMillis();
        // A main-looper handler makes every onChange run on the main thread, whichever thread the
        // resolver notifies from.
        Handler handler = new Handler(Looper.getMainLooper());
        // notifyForDescendants is true, so changes to any item URI under either collection also
        // trigger a query.
        for (final Uri uri : new Uri[]{MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI}) {
            context.getContentResolver().registerContentObserver(uri, true, new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    handleMediaContentChange(uri);
                }
            });
        }
    }

    private void handleMediaContentChange(Uri uri) {
        // The newest image is the one the change is about; older ones were there before listening.
        try (Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " desc")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            // DATE_ADDED is in seconds, so 1000 s becomes 1000000 ms for comparison with
            // startListenTime.
            long dateAddedMs = cursor.getLong(1) * 1000L;
            // The one-second slack admits a shot whose truncated DATE_ADDED falls just before the
            // start: listening began at 5400 ms and the image is stamped 5 s, so 5000 >= 4400 and
            // it is kept.
            if (path == null || dateAddedMs < startListenTime - 1000L || !isScreenShot(path)) {
                return;
            }
            // add returns false for a known path. With no listener set, the path is still recorded
            // and will not be reported later.
            if (reported.add(path) && listener != null) {
                listener.onShot(path);
            }
        } catch (Exception e) {
            // Any query failure, such as a missing storage read permission, is only logged, and no
            // report is made.
            Log.e(TAG, "query media failed", e);
        }
    }

    private static boolean isScreenShot(String path) {
        // Locale.ROOT keeps the lower-casing independent of the device locale, so keywords match
        // the same way everywhere.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
