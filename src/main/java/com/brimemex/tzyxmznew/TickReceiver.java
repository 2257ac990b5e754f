/*
 * Drives a Tickable callback from two sources. One is a Timer that the first Start call creates,
 * ticking every 250 ms. The other is an exact one-minute RTC_WAKEUP alarm that broadcasts back to
 * this receiver, whose onReceive re-arms the alarm and ticks once. SetTickable stores the callback
 * in a static field and also hands it to HelperService; while that field is null, neither source
 * ticks.
 */
package com.brimemex.tzyxmznew;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class TickReceiver extends BroadcastReceiver {
    public static interface Tickable {
        public void tick();
    }
    public static void SetTickable(Tickable tick) { tickable = tick; HelperService.SetTickable(tick); }
    private static Tickable tickable;
    private static Timer tickTimer;
    /**
     * Fixed request code; with FLAG_UPDATE_CURRENT each Start reuses the same PendingIntent, so
     * setExact replaces the pending alarm instead of adding another.
     */
    private static int id = 998;
 
    public static void Start() {//启动广播
        // Needs UnityPlayer.currentActivity to be set, as it supplies the alarm service and the
        // intent's context.
        AlarmManager alarmManager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        int interval = 1000 * 60;
        Intent intent = new Intent(UnityPlayer.currentActivity, TickReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+interval, pendingIntent);

        // Only the first Start creates the timer, so the Start calls from onReceive keep a single
        // 250 ms timer.
        if(tickTimer == null){
            tickTimer = new Timer();
            TimerTask tickTask = new TimerTask(){
                public void run(){
                    try {
                        if (tickable != null) {
                            Log.d("Unity", "TickReceiver TimerTask Tick");
                            tickable.tick();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            };
            // The first tick runs at once, then every 250 ms on the Timer's own thread, not the UI
            // thread.
            tickTimer.schedule(tickTask, 0, 250);//持续更新，间隔250ms;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {//广播接受者，安卓自动调用；
        // With no Tickable set, Start is not called, so the one-minute alarm is not re-armed and
        // the chain stops after this broadcast.
        if (tickable != null) {
            Log.d("Unity", "TickReceiver onReceive Tick");
            Start();
            tickable.tick();
        }
    }
}
