// Stand-in for the Baidu recognizer's listener: hands each recognizer event to the Handler as a
// JSON text {"event": ...} with the fields of that event. Only the error event is sent here, as
// the recognizer stand-in has no speech service to report any other.
package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageStatusRecogListener {
    private final Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    public void onAsrFinishError(String errorMessage) {
        try {
            JSONObject event = new JSONObject().put("event", "asr.error").put("ret", errorMessage);
            handler.sendMessage(Message.obtain(handler, 0, event.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
