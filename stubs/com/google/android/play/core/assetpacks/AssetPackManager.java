// Stand-in for Play asset delivery's pack manager. There is no Play Store here, so no pack was ever
// given to this app: every pack is unavailable, its states and fetches fail their Task, no state
// update reaches the listeners, and no pack has a location.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class AssetPackManager {
    AssetPackManager(Context context) {
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        return Tasks.forException(unavailable(packNames));
    }

    public Task<AssetPackStates> fetch(List<String> packNames) {
        return Tasks.forException(unavailable(packNames));
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        // No pack ever changes state here, so there is nothing to report to it.
    }

    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        return Tasks.forException(new IllegalStateException("no download is waiting for Wi-Fi"));
    }

    public AssetPackLocation getPackLocation(String packName) {
        return null;
    }

    private static Exception unavailable(List<String> packNames) {
        return new IllegalStateException("asset packs not available from any store here: " + packNames);
    }
}
