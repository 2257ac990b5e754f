// Stand-in for Play asset delivery's pack states result.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public interface AssetPackStates {
    Map<String, AssetPackState> packStates();
}
