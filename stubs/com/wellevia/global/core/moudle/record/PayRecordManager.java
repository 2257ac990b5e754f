// Stand-in for the publisher SDK's pay record store: each record is written to Android's log under
// the tag "PayRecord" as "kind|field|field|...".
package com.wellevia.global.core.moudle.record;

import android.util.Log;

public class PayRecordManager {
    private static final PayRecordManager INSTANCE = new PayRecordManager();

    public static PayRecordManager getInstance() {
        return INSTANCE;
    }

    private void add(String kind, Object... fields) {
        StringBuilder line = new StringBuilder(kind);
        for (Object field : fields) {
            line.append('|').append(field);
        }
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
