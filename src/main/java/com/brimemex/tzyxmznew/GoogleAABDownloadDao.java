/*
 * Tracks one Play asset pack named patchName. The constructor first queries the pack's current
 * state once, then registers a listener that updates downloadStatus, downloadSize and
 * downloadProgress as state updates arrive. The listener also reacts to some states: it fetches
 * the pack again when the pack failed or is not installed, and shows the cellular-data
 * confirmation once per instance when the download waits for Wi-Fi. The public fields are written
 * only from these asynchronous callbacks.
 */
package com.brimemex.tzyxmznew;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.util.Collections;

public class GoogleAABDownloadDao {
    public String patchName;
    public AssetPackManager assetPackManager;
    /**
     * Percent from 0 to 100; e.g. 25 MB of 100 MB gives 25.0.
     */
    public Double downloadProgress;
    /**
     * Holds an AssetPackStatus code and stays UNKNOWN until the first state arrives.
     */
    public Integer downloadStatus;
    public Long downloadSize;
    /**
     * Makes sure the cellular confirmation is requested at most once for this instance, whatever
     * the user answers.
     */
    public boolean waitForWifiConfirmationShown;

    public GoogleAABDownloadDao(String patchName, Context context, Activity mContext) {
        this.patchName = patchName;
        downloadProgress = 0D;
        downloadStatus = AssetPackStatus.UNKNOWN;
        downloadSize = 0L;
        waitForWifiConfirmationShown = false;
        assetPackManager = AssetPackManagerFactory.getInstance(context);
        // 获取分包状态
        assetPackManager.getPackStates(Collections.singletonList(patchName))
                .addOnCompleteListener(task -> {
                    // getResult throws RuntimeExecutionException when the query failed; the
                    // exception is logged and the initial field values stay.
                    try {
                        AssetPackStates assetPackStates = task.getResult();
                        AssetPackState assetPackState  =
                                assetPackStates.packStates().get(patchName);
                        if(assetPackState!=null){
                            Log.d("fastTestAssetPackStatus", "成功获取到每个任务下载状态" + assetPackState.toString());
                            downloadStatus = assetPackState.status();
                            downloadSize = assetPackState.totalBytesToDownload();
                            // 100.0 comes first, so the division is done in double: 30 of 120
                            // bytes yields 25.0, not the integer 0.
                            downloadProgress = 100.0 * assetPackState.bytesDownloaded() / assetPackState.totalBytesToDownload();
                        }else{
                            Log.d("fastTestAssetPackStatus", "当前任务的下载状态为空"+patchName );
                        }
                    }catch (RuntimeExecutionException e){
                        Log.d("MainActivity",e.getMessage());
                    }

                });
        // 注册监听器以在下载进度更新时得到通知
        assetPackManager.registerListener(state -> {
            // The listener hears every pack; only patchName's states are this instance's.
            if (!patchName.equals(state.name())) {
                return;
            }
            // 获取当前下载状态
            downloadStatus = state.status();
            int status = state.status();
            switch (status) {
                case AssetPackStatus.UNKNOWN:
                    Log.wtf("fastTestAssetPackStatus", "Asset pack status unknown");
                    break;

                case AssetPackStatus.DOWNLOADING:
                    long downloaded = state.bytesDownloaded();
                    long totalBytes = state.totalBytesToDownload();
                    // 计算进度百分比
                    double percent = 100.0 * downloaded / totalBytes;
                    downloadSize = totalBytes;
                    downloadProgress = percent;
                    Log.i("fastTestAssetPackStatus", "fastTestAssetPackStatusPercentDone=" + String.format("%.2f", percent));
                    break;

                case AssetPackStatus.FAILED:
                    // 使用重试逻辑再次触发下载
                    assetPackManager.fetch(Collections.singletonList(patchName));
                    Log.e("fastTestAssetPackStatus", "分包下载失败");
                    break;

                case AssetPackStatus.PENDING:
                    Log.i("fastTestAssetPackStatus", "Pending");
                    break;

                case AssetPackStatus.WAITING_FOR_WIFI:
                    Log.d("fastTestAssetPackStatus", "当前应用等待WIFI链接");
                    if (!waitForWifiConfirmationShown) {
                        // The dialog needs an Activity, which is why the constructor takes
                        // mContext in addition to context.
                        assetPackManager.showCellularDataConfirmation(mContext)
                                .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                    @Override
                                    public void onSuccess(Integer resultCode) {
                                        // Only logs the user's choice; no field here changes in
                                        // response.
                                        if (resultCode == Activity.RESULT_OK) {
                                            // The user has approved the download over cellular.
                                            Log.d("fastTestAssetPackStatus", "Confirmation dialog has been accepted.");
                                        } else if (resultCode == Activity.RESULT_CANCELED) {
                                            // The user has not approved the download over cellular.
                                            Log.d("fastTestAssetPackStatus", "Confirmation dialog has been denied by the user.");
                                        }
                                    }
                                });
                        // Set right after the dialog is requested, before the user answers, so
                        // later WAITING_FOR_WIFI updates don't open a second dialog.
                        waitForWifiConfirmationShown = true;
                    }
                    break;

                case AssetPackStatus.NOT_INSTALLED:
                    // Requests the pack when it is reported as not installed, which starts the
                    // download that the other cases track.
                    assetPackManager.fetch(Collections.singletonList(patchName));
                    Log.d("fastTestAssetPackStatus", "下载资源没有安装，重新请求资源");
                    break;
            }
        });
    }
}
