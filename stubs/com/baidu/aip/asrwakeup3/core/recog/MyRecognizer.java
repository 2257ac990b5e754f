// Stand-in for the Baidu speech recognizer (a device microphone and a speech service, neither here).
// start() reports through the listener that no recognition service is available.
package com.baidu.aip.asrwakeup3.core.recog;

import android.content.Context;
import android.util.Log;

import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;

import java.util.Map;

public class MyRecognizer {
    private static final String TAG = "MyRecognizer";
    private MessageStatusRecogListener listener;

    public MyRecognizer(Context context, MessageStatusRecogListener listener) {
        this.listener = listener;
    }

    public void start(Map<String, Object> params) {
        Log.i(TAG, "start " + params.keySet());
        if (listener != null) {
            listener.onAsrFinishError("no speech recognition service on this device");
        }
    }

    public void stop() {
        Log.i(TAG, "stop");
    }

    public void cancel() {
        Log.i(TAG, "cancel");
    }

    public void release() {
        Log.i(TAG, "release");
        listener = null;
    }
}
