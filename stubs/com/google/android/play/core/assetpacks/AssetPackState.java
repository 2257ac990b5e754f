// Stand-in for Play asset delivery's state of one pack.
package com.google.android.play.core.assetpacks;

public interface AssetPackState {
    String name();

    int status();

    long bytesDownloaded();

    long totalBytesToDownload();
}
