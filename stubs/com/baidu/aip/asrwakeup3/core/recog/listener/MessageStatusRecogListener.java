// Stand-in for the Baidu recognizer's listener: hands each recognizer event to the Handler as a
// JSON text {"event": ...} with the fields of that event.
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

    public void onAsrPartialResult(String result) {
        send(event("asr.partial").put("ret", result));
    }

    public void onAsrFinalResult(String result) {
        send(event("asr.partial.final").put("ret", result));
    }

    public void onAsrFinishError(String errorMessage) {
        send(event("asr.error").put("ret", errorMessage));
    }

    public void onAsrVolume(int volumePercent, int volume) {
        send(event("asr.volume").put("volumepercent", volumePercent).put("volume", volume));
    }

    private static Event event(String name) {
        return new Event(name);
    }

    private void send(Event event) {
        handler.sendMessage(Message.obtain(handler, 0, event.json.toString()));
    }

    private static final class Event {
        final JSONObject json = new JSONObject();

        Event(String name) {
            put("event", name);
        }

        Event put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }
}
