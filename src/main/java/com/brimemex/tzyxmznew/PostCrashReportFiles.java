package com.brimemex.tzyxmznew;

import java.util.HashMap;

/**
 * Runs ZXApplication.postCrashReport off the main thread; getResult() is false until the upload
 * has succeeded.
 */
public class PostCrashReportFiles extends Thread {
    private final HashMap<String, byte[]> uploads;
    private volatile boolean result = false;

    public PostCrashReportFiles(HashMap<String, byte[]> uploads) {
        this.uploads = uploads;
    }

    @Override
    public void run() {
        result = ZXApplication.postCrashReport(uploads);
    }

    public boolean getResult() {
        return result;
    }
}
