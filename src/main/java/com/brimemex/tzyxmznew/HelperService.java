/*
 * A foreground service. On each start command it posts an empty notification, then runs a
 * background thread that calls the registered Tickable about every 100 ms. The loop ends, and the
 * service stops itself, 15 minutes after the latest start command, and each start resets that
 * timer. The service also stops when its task is removed, and onDestroy signals the thread to end
 * and interrupts it. The static fields mHelperService and tickable hold state that callers reach
 * without an instance.
 */
package com.brimemex.tzyxmznew;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class HelperService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service exists.
     */
    public static HelperService mHelperService;
    public  Thread mThread = null;
    private MediaPlayer mediaPlayer;
    private String TAG = "HelperService";
    /**
     * volatile because it is written from service callbacks and from the tick thread, and read by
     * the loop on every pass.
     */
    private volatile boolean IsStop = false;
    /**
     * Time of the latest onStartCommand; the loop measures the 15-minute limit from it, and
     * volatile lets the tick thread see each reset.
     */
    private volatile long startTime = 0;
    /**
     * Static so it can be set before the service exists. The loop reads it on every pass, so
     * setting it to null pauses ticking without ending the loop.
     */
    private static TickReceiver.Tickable tickable;

    public static void SetTickable(TickReceiver.Tickable t) {
        tickable = t;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHelperService = this;
        Log.d(TAG, "HelperService onCreate");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
        Log.d(TAG, "HelperService onTaskRemoved");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.d(TAG, "HelperService onStartCommand");
            // The process id serves as the channel id, so each process gets its own channel.
            String channelid = String.valueOf(android.os.Process.myPid());
            // Looked up by name at run time. If the class is missing, the catch skips
            // startForeground and the keep-alive, and only prints the stack trace.
            Class<?> activityClass = Class.forName ("com.unity3d.player.UnityPlayerActivity");
            Intent activityIntent = new Intent(HelperService.this, activityClass);
            // A mutability flag is required for PendingIntents when targeting Android 12 or later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // 实例化通知管道
                NotificationChannel channel = new NotificationChannel(channelid, "BackgroundNotification", NotificationManager.IMPORTANCE_HIGH);
                // 配置通知渠道的属性
                // 设置通知出现时的指示灯（如果 android 设备支持的话）
                channel.enableLights(true);
                // 设置是否在桌面icon右上角展示小圆点
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // 在 NotificationManager 中创建通知渠道
                notificationManager.createNotificationChannel(channel);
                // 实例化通知栏
                builder = new Notification.Builder(this).setChannelId(channelid);
            }
            else{
                builder = new Notification.Builder(this);

            }

            builder.setContentTitle("").setContentText("").setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).build();

            Notification notification = builder.build();
            // Using the same id 1 on every start replaces the notification rather than adding
            // another.
            startForeground(1, notification);
            doKeepAlive();
            Log.d(TAG, "HelperService onStartCommand end");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopKeepAlive();
        stopForeground(true);
        super.onDestroy();
        mHelperService = null;
        Log.d(TAG, "HelperService onDestroy");
    }

    private void doKeepAlive() {
            Log.d(TAG, "HelperService doKeepAlive");
            startTime = System.currentTimeMillis();
            // Resetting startTime and clearing IsStop extends a thread that is already running; a
            // new thread starts only when mThread is null.
            IsStop = false;

            if (mThread == null) {
                mThread = new Thread(mRunnable);
                mThread.start();
            }
    }

    private void stopKeepAlive() {
        Log.d(TAG, "HelperService stopKeepAlive");
        IsStop = true;
        if (mThread != null) {
            // The interrupt wakes the thread from its sleep, so it exits through the catch instead
            // of finishing the 100 ms.
            mThread.interrupt();
            mThread = null;
        }
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            while (!IsStop) {
                try {
                    if (tickable != null) {
                        Log.d(TAG, "TickReceiver TimerTask Tick");
                        tickable.tick();
                    }

                    Thread.sleep(100);
                    //超过15min，就关闭后台
                    if (System.currentTimeMillis() - startTime > 15 * 60 * 1000) {
                        IsStop = true;
                        // stopSelf leads to onDestroy, which runs stopKeepAlive on this
                        // already-ending loop.
                        stopSelf();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            Log.d(TAG, "HelperService mRunnable end");
        }
    };
}
