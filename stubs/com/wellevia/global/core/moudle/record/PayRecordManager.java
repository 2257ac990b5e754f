// Stand-in for the publisher SDK's pay record store: each record is kept in order and logged under
// the tag "PayRecord" as "kind|field|field|...".
package com.wellevia.global.core.moudle.record;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PayRecordManager {
    private static final PayRecordManager INSTANCE = new PayRecordManager();
    private final List<String> records = new ArrayList<>();

    public static PayRecordManager getInstance() {
        return INSTANCE;
    }

    public synchronized List<String> getRecords() {
        return new ArrayList<>(records);
    }

    private synchronized void add(String kind, Object... fields) {
        StringBuilder line = new StringBuilder(kind);
        for (Object field : fields) {
            line.append('|').append(field);
        }
        records.add(line.toString());
        Log.i("PayRecord", line.toString());
    }

    public void record(String channel, String productId, String uid, String status, String message) {
        add("record", channel, productId, uid, status, message);
    }

    public void record(String channel, String productId, String uid, String orderId, String status, String message) {
        add("record", channel, productId, uid, orderId, status, message);
    }

    public void markPaid(String channel, String productId, String uid) {
        add("paid", channel, productId, uid);
    }

    public void recordVerifyStart(String platform, String id, String extra) {
        add("verifyStart", platform, id, extra);
    }

    public void recordVerify(String platform, String productId, String extra, String status, String message) {
        add("verify", platform, productId, extra, status, message);
    }

    public void recordOwnedListFailed(String platform, String productId, String code) {
        add("ownedListFailed", platform, productId, code);
    }

    public void recordConsume(String platform, String productId, String extra, String order, String status, String message) {
        add("consume", platform, productId, extra, order, status, message);
    }
}
