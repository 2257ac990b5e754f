// Stand-in for Play asset delivery's location of an installed pack.
package com.google.android.play.core.assetpacks;

public interface AssetPackLocation {
    String assetsPath();
}
