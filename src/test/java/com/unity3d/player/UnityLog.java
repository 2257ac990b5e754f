package com.unity3d.player;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The messages sent to Unity so far, as the UnityPlayer stand-in logs them: "gameObject|method|message". */
public final class UnityLog {
    private UnityLog() {
    }

    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static String last() {
        List<String> messages = messages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
