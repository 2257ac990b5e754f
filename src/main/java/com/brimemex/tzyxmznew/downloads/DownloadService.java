/*
 * Runs one file download at a time for a bound client and mirrors its state into system
 * notifications. Clients bind and get a DownloadBinder, whose methods start or cancel a
 * DownloadTask and poll its progress, sizes, status code and error; all of them read the single
 * downloadTask field that the service holds. The notification methods share channels and one
 * reusable progress builder, all built on first use. The progress notification doubles as the
 * foreground notification, so both use the same ID. The builders take UnityPlayer.currentActivity,
 * which must be set when they are first called.
 */
package com.brimemex.tzyxmznew.downloads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.brimemex.mhxzx.sea.R;
import com.unity3d.player.UnityPlayer;

public class DownloadService extends Service{
    /**
     * Holds the running or last finished task, and null means idle. Every binder getter reads this
     * field, so clearing it also resets progress, sizes and status to their defaults.
     */
    private DownloadTask downloadTask;
    private String downloadUrl;
    private String localUrl;

    /**
     * Built once and reused by every progress update and foreground start, so its title, text and
     * bar carry over from one call to the next.
     */
    private Notification.Builder downloadNotificationBuilder;

    /**
     * Shared by the progress notification and the foreground notification, so
     * setDownloadNotification updates the same notification that startForeground posted.
     */
    private int DownloadNotificationID = 100;
    private int DownloadCompleteNotificationID = 101;
    private String DownloadNotificationChannelID = "DownloadService";
    private String DownloadNotificationCompleteChannelID = "DownloadServiceComplete";
    private NotificationChannel downloadNotificationChannel;
    private NotificationChannel downloadNotificationCompleteChannel;



    private DownloadBinder mBinder = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class DownloadBinder extends Binder {


        /**
         * A finished task is discarded first so it does not block a new one. If a task is still
         * running, this call ignores both arguments and only logs.
         */
        public void startDownload(String pUrl, String pLocalUrl){
            if (downloadTask != null && downloadTask.getStatus() == InnerAsyncTask.Status.FINISHED){
                downloadTask = null;
                downloadUrl = null;
                localUrl = null;
            }
            if (downloadTask == null) {
                downloadUrl = pUrl;
                localUrl = pLocalUrl;
                downloadTask = new DownloadTask();
                downloadTask.execute(downloadUrl, localUrl);
                Log.d("Download", "启动下载，downloadUrl ："+ downloadUrl);
            }else{
                Log.d("Download", "已有任务正在执行，downloadUrl ："+ downloadUrl);
            }
        }

        /**
         * Only raises the task's cancel flag, and the background loop stops after its next read.
         * Dropping the reference at once makes idle() true and the getters return defaults, even
         * while that thread is still winding down.
         */
        public void cancelDownload() {
            if (downloadTask != null) {
                downloadTask.cancelDownload();
                downloadTask = null;
                downloadUrl = null;
                localUrl = null;
            }
        }

        public boolean idle(){
            return downloadTask == null;
        }


        /**
         * Turns the task's highest reported percentage into a value from 0 to 1, so 45 becomes
         * 0.45. With no task the result is 0.
         */
        public float getProgress(){
            int lastProgress = downloadTask != null ? downloadTask.lastProgress : 0;
            return lastProgress / 100.f;
        }

        public float getDoneSize(){
            return downloadTask != null ? downloadTask.doneSize : 0f;
        }

        public float getTotalSize(){
            return downloadTask != null ? downloadTask.totalSize : 0f;
        }

        /**
         * The codes are 0 for downloading, 1 for success and 3 for paused. Everything else returns
         * 2: a task still in None before onPreExecute, a canceled or failed task, and no task at
         * all.
         */
        public int getStatus(){
            if (downloadTask != null){
                switch (downloadTask.status){
                    case Downloading: return 0;
                    case Success:
                        return 1;
                    case Pause:
                        return 3;
                    default:
                        return 2;
                }
            }
            return 2;
        }

        /**
         * The task's error is null before its background work starts and empty once it has
         * started. The fixed message is returned only when there is no task.
         */
        public String getError(){
            if (downloadTask != null){
              return downloadTask.error;
            }
            return "no Download Task";
        }

        /**
         * Creates each of the two channels once, and only on Android O and later; the null checks
         * stop repeated calls from registering them again. Progress uses low importance with
         * lights and vibration off so frequent updates stay quiet, while completion uses high
         * importance.
         */
        private void createNotificationChannel() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (downloadNotificationChannel == null){
                    downloadNotificationChannel = new NotificationChannel(DownloadNotificationChannelID, "DownloadNotification", NotificationManager.IMPORTANCE_LOW);
                    downloadNotificationChannel.enableLights(false);
                    downloadNotificationChannel.enableVibration(false);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(downloadNotificationChannel);
                }
                if (downloadNotificationCompleteChannel == null){
                    downloadNotificationCompleteChannel = new NotificationChannel(DownloadNotificationCompleteChannelID, "DownloadNotificationComplete", NotificationManager.IMPORTANCE_HIGH);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(downloadNotificationCompleteChannel);
                }
            }
        }

        /**
         * Its content intent opens the current Unity activity's class with the launcher category
         * and task-reset flags, so tapping the notification reopens the app the way the launcher
         * would.
         */
        private void createNotificationBuilder() {
            if (downloadNotificationBuilder == null){
                downloadNotificationBuilder = new Notification.Builder(UnityPlayer.currentActivity);
                downloadNotificationBuilder.setSmallIcon(R.mipmap.app_icon);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    downloadNotificationBuilder.setChannelId(DownloadNotificationChannelID);
                }
                downloadNotificationBuilder.setPriority(Notification.PRIORITY_HIGH);

                Context con = UnityPlayer.currentActivity.getApplicationContext();
                Class<?> cls = UnityPlayer.currentActivity.getClass();
                Intent notificationIntent = new Intent(con, cls);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(con, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                downloadNotificationBuilder.setContentIntent(pendingIntent);
            }
        }

        /**
         * Cancels any completion notice first so only one download notification shows, then draws
         * a determinate bar with totalSize as the maximum. For example, doneSize 30 and totalSize
         * 120 fills a quarter of the bar.
         */
        public void setDownloadNotification(int doneSize, int totalSize, String content, String title) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(DownloadCompleteNotificationID);
            createNotificationChannel();
            createNotificationBuilder();

            downloadNotificationBuilder.setContentTitle(title);
            downloadNotificationBuilder.setContentText(content);
            downloadNotificationBuilder.setProgress(totalSize, doneSize, false);
            notificationManager.notify(DownloadNotificationID, downloadNotificationBuilder.build());
        }

        /**
         * Builds a fresh notification so the shared progress builder keeps its content. It posts
         * under its own ID and the high-importance channel, so it shows apart from the progress
         * notification.
         */
        public void setDownloadCompleteNotification(boolean success, String title) {
            createNotificationChannel();
            // stopForeground(false) leaves the progress notification on screen next to this one;
            // clearDownloadNotification removes both.
            setForegroundDownlaod(false);
            Notification.Builder notificationBuilder = new Notification.Builder(
                    UnityPlayer.currentActivity);

            notificationBuilder.setSmallIcon(R.mipmap.app_icon);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                notificationBuilder.setChannelId(DownloadNotificationCompleteChannelID);
            }

            NotificationManager n = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Context con = UnityPlayer.currentActivity.getApplicationContext();
            Class<?> cls = UnityPlayer.currentActivity.getClass();
            Intent notificationIntent = new Intent(con, cls);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(con, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);

            n.notify(DownloadCompleteNotificationID, notificationBuilder.build());
        }

        /**
         * Leaves foreground state first and then cancels both IDs, because stopForeground(false)
         * alone leaves the progress notification up.
         */
        public void clearDownloadNotification(){
            setForegroundDownlaod(false);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(DownloadNotificationID);
            notificationManager.cancel(DownloadCompleteNotificationID);
        }

        /**
         * True promotes the service using the shared builder's current content under
         * DownloadNotificationID; false demotes it but keeps that notification shown. The channels
         * and builder are created first because startForeground needs a built notification.
         */
        public void setForegroundDownlaod(boolean isForeground){
            createNotificationChannel();
            createNotificationBuilder();
            if (isForeground){
                startForeground(DownloadNotificationID, downloadNotificationBuilder.build());
            }else{
                stopForeground(false);
            }
        }
    }

}
