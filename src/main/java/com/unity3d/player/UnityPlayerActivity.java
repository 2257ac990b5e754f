/*
 * Hosts the Unity player view in an Android activity and forwards lifecycle, focus, configuration,
 * intent and input events to it, while onDestroy tears down the receivers, listeners and service
 * binding that onCreate and onResume set up. Device state reaches the Unity side through
 * UnitySendMessage calls: notch size, keyboard and visible display height, coarse orientation,
 * permission results and screenshot notices. Battery readings are cached in batteryInfo instead.
 * Public methods wrap a download service binder, which arrives asynchronously after onResume binds
 * the service, and a Play asset pack helper that CreateAABDownloadData must create before the
 * asset pack getters dereference it. At startup a device model list decides a Vulkan on/off config
 * file, and an "internal" marker file switches onPause and onDestroy between pausing or destroying
 * the player and a fast-quit path.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.gson.Gson;
import com.brimemex.tzyxmznew.BaiduVoiceManager;
import com.brimemex.tzyxmznew.BatteryInfo;
import com.brimemex.tzyxmznew.GoogleAABDownloadDao;
import com.brimemex.tzyxmznew.NativeUtil;
import com.brimemex.tzyxmznew.ScreenShotListenManager;
import com.brimemex.tzyxmznew.TZ_CrashHandler;
import com.brimemex.tzyxmznew.ZXApplication;
import com.brimemex.tzyxmznew.downloads.DownloadService;
import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;

/**
 * The type Unity player activity.
 */
public class UnityPlayerActivity extends Activity implements OnNotchCallBack, IUnityPlayerLifecycleEvents {
    /**
     * The constant TAG.
     */
    public static final String TAG = "Unity";

    /**
     * The M unity player.
     */
    protected UnityPlayer mUnityPlayer;

    /**
     * The Notch height.
     */
    int notchHeight = 0;

    /**
     * The Notch width.
     */
    int notchWidth = 0;
    /**
     * Mirrors the latest window focus flag, including the forced true from onCreate;
     * getIsTopActivity reports it.
     */
    private boolean isInTopView = false;
    /**
     * The constant keyboardHeight.
     */
    public static int keyboardHeight = 0;
    /**
     * The constant CurDisplayHeight.
     */
    public static int CurDisplayHeight = 0;
    /**
     * The Battery info.
     */
    public BatteryInfo batteryInfo;
    /**
     * The Is visiable for last.
     */
    boolean isVisiableForLast = false;
    /**
     * The On global layout listener.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;

    public UnityPlayerActivity() {
        Log.d(TAG, "UnityPlayerActivity()");
    }

    // Unity has been unloaded: move the task to the background
    @Override
    public void onUnityPlayerUnloaded() {
        // moveTaskToBack(true) sends the whole task to the background even when this is not the
        // root activity, and the process stays alive.
        moveTaskToBack(true);
    }

    // Unity has quit: kill the process
    @Override
    public void onUnityPlayerQuitted() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // Setup activity layout
    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate Begin");

        // requestWindowFeature has to run before any content is added, or the platform throws;
        // here it runs even before super.onCreate.
        UnityPlayerActivity.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        try {
            // The "LaunchCheckFlag" marker is created only when NativeUtil reports read/write
            // permission, and an existing file is left alone. Any failure, such as a null external
            // files directory, is only logged.
            if (NativeUtil.checkReadWritePermissionByContext(getApplicationContext())) {
                String cacheDirInfo = getExternalFilesDir(null).getAbsolutePath();
                String filePath = cacheDirInfo + "/" + "LaunchCheckFlag";
                File file = new File(filePath);
                if (!file.exists())
                    file.createNewFile();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        setVulkan();

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // SetNotchFit and CreateAABDownloadData read mContext later, so it is set here before
        // either can run.
        mContext = this;
        TZ_CrashHandler crashHandler = TZ_CrashHandler.getInstance();

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so batteryReceiver usually gets the
        // current state right after registration instead of waiting for the next change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Registers the headset receiver only for the manufacturers matched in
        // RigisterHeadsetPlugReceiver; the false call in onDestroy undoes exactly the same case.
        RigisterHeadsetPlugReceiver(true);
        // Init crash handler object
        crashHandler.init(this);

        // Calls the focus handler directly so the notch query and bar hiding run at startup;
        // mUnityPlayer must already exist, because the handler forwards to it.
        onWindowFocusChanged(true);

        setLocked();

        setSoftInputFlag();

        // Init BaiduVoice
        mBaiduManager = new BaiduVoiceManager(UnityPlayerActivity.this);
        mBaiduManager.Init();
        // Returns early without registering when the static keyboardHeight is already positive.
        addOnSoftKeyBoardVisibleListener();

        SetOrientationEventListener(true);

        listenerScreenShot();
        hideStatusBar();

        Log.d(TAG, "onCreate End");
    }

    private void hideStatusBar() {
        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        int option = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // The system clears SYSTEM_UI_FLAG_HIDE_NAVIGATION on user interaction, which is why
        // onWindowFocusChanged calls this again on each focus gain.
        decorView.setSystemUiVisibility(option);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void DelayLoadLibs() {
        Log.d(TAG, "DelayLoadLibs");
        Log.d(TAG, "DelayLoadLibs End");
    }

    // Quit Unity
    @CallSuper
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy ");
        // The notification is cleared while the binder is still reachable, before the service may
        // be stopped below.
        clearDownloadNotification();
        // Stops the download service only when no binder was obtained or the binder reports idle,
        // so a download in progress keeps running after the activity is gone. Either way the
        // service is unbound once.
        if (downloadBinder == null || downloadBinder.idle()) {
            if (downloadServiceIntent != null) {
                unbindService(downloadServiceConnection);
                stopService(downloadServiceIntent);
                downloadServiceIntent = null;
            }
        }
        if (this.downloadServiceIntent != null) {
            unbindService(downloadServiceConnection);
        }
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two must stay matched.
        unregisterReceiver(batteryReceiver);
        RigisterHeadsetPlugReceiver(false);

        SetOrientationEventListener(false);

        BaiduVoiceManager.Release();
        // The player is destroyed only when the "internal" marker file exists; otherwise only
        // NativeUtil.KillSelf follows, after super.onDestroy.
        if (isInternalVersion()) {
            mUnityPlayer.destroy();
        }
        onGlobalLayoutListener = null;
        super.onDestroy();
        NativeUtil.KillSelf();
    }

    @CallSuper
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @CallSuper
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL is forwarded; every other trim level, including the
        // background ones, is ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @CallSuper
    @Override
    public void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    // The important thing here is that you implement pause and resume in relation to the Unity player.
    @CallSuper
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause isFinishing:" + isFinishing());
        super.onPause();

        // A non-finishing pause always pauses the player. When finishing, the player is paused
        // only if the internal marker exists; otherwise the download notification is cleared and
        // Boot gets OnApplicationFastQuit, with no pause.
        if (!isFinishing()) {
            mUnityPlayer.pause();
        } else {
            if (isInternalVersion()) {
                mUnityPlayer.pause();
            } else {
                //如果用户直接关闭进程
                clearDownloadNotification();
                UnityPlayer.UnitySendMessage("Boot", "OnApplicationFastQuit", "");
                Log.d(TAG, "Unity Application Fast Quit");
            }
        }
    }

    @CallSuper
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        try {
            // downloadServiceIntent doubles as a bound flag: the service is started and bound only
            // on the first resume, and onDestroy nulls the intent again. Starting it as well as
            // binding lets it keep running after unbindService until stopService. downloadBinder
            // arrives later in onServiceConnected, so download calls right after the first resume
            // see null.
            if (downloadServiceIntent == null) {
                downloadServiceIntent = new Intent(this, DownloadService.class);
                startService(downloadServiceIntent);
                bindService(downloadServiceIntent, downloadServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        mUnityPlayer.resume();
    }

    @CallSuper
    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @CallSuper
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop ");
        super.onStop();
    }

    @CallSuper
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @CallSuper
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        Log.d(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
        UnityPlayer.UnitySendMessage("Boot", "OnAndroidConfigurationChanged", "");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged " + hasFocus);
        isInTopView = hasFocus;
        // Notch measurement and bar hiding happen only on focus gain; a loss just updates
        // isInTopView and forwards to the player.
        if (hasFocus) {
            NotchFit.fit(this, NotchScreenType.FULL_SCREEN, this);
            hideStatusBar();
        }
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        // To support deep linking, we need to make sure that the client can get access to
        // the last sent intent. The clients access this through a JNI api that allows them
        // to get the intent set on launch. To update that after launch we have to manually
        // replace the intent with the one caught here.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Of these codes, only RequestReadWritePermissionCode is handled here and in
        // onRequestPermissionsResult as well, so NativeUtil.onRequestReadWritePermission can be
        // reached from either callback.
        if (requestCode == NativeUtil.RequestPushPermissionCode) {
            NativeUtil.onRequestPushPermission();
        } else if (requestCode == NativeUtil.RequestReadWritePermissionCode) {
            NativeUtil.onRequestReadWritePermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not passed on. Boot learns only which request finished: "none" for
        // the general code and "location" for the location code.
        if (requestCode == NativeUtil.RequestPermissionCode) {
            UnityPlayer.UnitySendMessage("Boot", "OnRequestPermissionCallBack", "none");
        } else if (requestCode == NativeUtil.RequestLocationPermissionCode) {
            UnityPlayer.UnitySendMessage("Boot", "OnRequestPermissionCallBack", "location");
        } else if (requestCode == NativeUtil.RequestReadWritePermissionCode) {
            NativeUtil.onRequestReadWritePermission();
        }
    }

    // Low Level Keyboard Input
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Whether a key counts as handled is whatever injectEvent returns; nothing is passed to
        // super.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent...");
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        // ACTION_MULTIPLE events (a repeated key or a character string) skip normal dispatch and
        // go to the player directly. Other key events go through super, which reaches onKeyDown
        // and onKeyUp above.
        if (action == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {
        return mUnityPlayer.injectEvent(ev);
    }

    //针对刘海屏手机的屏幕适配
    @Override
    public void onNotchReady(NotchProperty notchProperty) {
        notchHeight = notchProperty.getNotchHeight();
        notchWidth = notchProperty.getNotchWidth();
        // Formatted as "height|width"; for example, a notch 90 px tall and 400 px wide is sent as
        // "90|400" to OnGetNotchHeight on UGUIRoot.
        String notchSize = notchHeight + "|" + notchWidth;
        Log.d(TAG, "onNotchReady " + notchSize);
        // 传递给IL2CPP端
        UnityPlayer.UnitySendMessage("UGUIRoot", "OnGetNotchHeight", notchSize);
    }

    @SuppressWarnings("unused")
    public void CheckNotchFit() {
        // Resends the cached values without measuring again; before any onNotchReady it sends
        // "0|0".
        String notchSize = notchHeight + "|" + notchWidth;
        Log.d(TAG, "CheckNotchFit " + notchSize);
        UnityPlayer.UnitySendMessage("UGUIRoot", "OnGetNotchHeight", notchSize);
    }

    public void SetNotchFit() {
        // NotchFit.fit runs on the UI thread of the current Unity activity. mContext is this
        // activity, which implements OnNotchCallBack, so the result comes back through
        // onNotchReady.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotchFit.fit(mContext, NotchScreenType.FULL_SCREEN, (OnNotchCallBack) mContext);
            }
        });
    }

    private static final String ZXPreference = "ZXPreference";
    /**
     * The Gson.
     */
    private Gson gson = new Gson();
    /**
     * Assigned in onServiceConnected; onServiceDisconnected leaves it as it is.
     */
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * The Download service intent.
     */
    private Intent downloadServiceIntent = null;
    private ServiceConnection downloadServiceConnection = new ServiceConnection() {
        /**
         * Callback method which is called when service is connected.
         * @param name
         * @param service
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // get running service reference using binder
            downloadBinder = (DownloadService.DownloadBinder) service;
            Log.e("ServiceConnection", "service启动正常。");
        }

        /**
         * callback method call when service is disconnected from the activity.
         * @param name
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Start download.
     *
     * @param url        the url
     * @param filePath   the file path
     * @param foreground whether to download in the foreground
     */
    @SuppressWarnings("unused")
    public void startDownload(String url, String filePath, boolean foreground) {
        Log.d("Download", "startDownload 调用");
        // Without a connected binder the request is only logged and dropped; nothing is queued for
        // later.
        if (downloadBinder != null) {
            downloadBinder.setForegroundDownlaod(foreground);
            downloadBinder.startDownload(url, filePath);
        } else {
            Log.d("Download", "startDownload 失败");
        }
    }

    /**
     * Cancel download.
     */
    @SuppressWarnings("unused")
    public void cancelDownload() {
        if (downloadBinder != null) {
            // Foreground mode is switched off before the cancel reaches the service.
            downloadBinder.setForegroundDownlaod(false);
            downloadBinder.cancelDownload();
        }
    }

    /**
     * Sets download notification.
     *
     * @param doneSize  the done size
     * @param allSize   the all size
     * @param costBytes the cost bytes
     * @param costTime  the cost time
     */
    @SuppressWarnings("unused")
    public void setDownloadNotification(int doneSize, int allSize, String costBytes, String costTime) {
        if (downloadBinder != null) {
            downloadBinder.setDownloadNotification(doneSize, allSize, costBytes, costTime);
        }
    }

    /**
     * Sets download complete notification.
     *
     * @param succeed the succeed
     * @param filePath the file path
     */
    @SuppressWarnings("unused")
    public void setDownloadCompleteNotification(boolean succeed, String filePath) {
        // The completion notification is posted only while ZXApplication reports the app in the
        // background; in the foreground this returns without touching the binder.
        if (!ZXApplication.IsApplicationBackground()) {
            return;
        }
        if (downloadBinder != null) {
            downloadBinder.setDownloadCompleteNotification(succeed, filePath);
        }
    }

    /**
     * Clear download notification.
     */
    @SuppressWarnings("unused")
    public void clearDownloadNotification() {
        if (downloadBinder != null) {
            downloadBinder.clearDownloadNotification();
        }
    }

    /**
     * Gets download progress.
     *
     * @return the download progress
     */
    @SuppressWarnings("unused")
    public float getDownloadProgress() {
        // Like the other getters here, this returns a fixed fallback when no binder is connected
        // yet: 0 for progress and sizes, 2 for status, and "No DownloadBinder" for the error.
        if (downloadBinder != null) {
            return downloadBinder.getProgress();
        }
        return 0;
    }

    /**
     * Gets download done size.
     *
     * @return the download done size
     */
    @SuppressWarnings("unused")
    public float getDownloadDoneSize() {
        if (downloadBinder != null) {
            return downloadBinder.getDoneSize();
        }
        return 0;
    }

    /**
     * Gets download total size.
     *
     * @return the download total size
     */
    @SuppressWarnings("unused")
    public float getDownloadTotalSize() {
        if (downloadBinder != null) {
            return downloadBinder.getTotalSize();
        }
        return 0;
    }

    /**
     * Gets download status.
     *
     * @return the download status
     */
    @SuppressWarnings("unused")
    public int getDownloadStatus() {
        if (downloadBinder != null) {
            return downloadBinder.getStatus();
        }
        return 2;
    }

    /**
     * Gets download error.
     *
     * @return the download error
     */
    @SuppressWarnings("unused")
    public String getDownloadError() {
        if (downloadBinder != null) {
            return downloadBinder.getError();
        }
        return "No DownloadBinder";
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // batteryInfo is created lazily, so it stays null until the first battery broadcast
            // arrives; readers must allow for null.
            if (batteryInfo == null) {
                batteryInfo = new BatteryInfo();
            }
            batteryInfo.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // A missing temperature or voltage extra leaves Integer.MIN_VALUE, which no real
            // reading uses, while a missing level reads as 0.
            batteryInfo.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);
            batteryInfo.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, Integer.MIN_VALUE);
        }
    };
    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // State 0 sets normal mode with the speakerphone on, and state 1 sets communication
            // mode with it off; any other state value changes nothing. The null check covers the
            // time after RigisterHeadsetPlugReceiver(false) has cleared mAudioManager.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int headSetState = intent.getIntExtra("state", 0);
                if (mAudioManager == null) {
                    Log.e(TAG, "mAudioManager is null.");
                    return;
                }
                if (headSetState == 0)//拔掉通知
                {
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    mAudioManager.setSpeakerphoneOn(true);
                } else if (headSetState == 1)//插入通知
                {
                    mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    mAudioManager.setSpeakerphoneOn(false);
                }
            }
        }
    };

    private void RigisterHeadsetPlugReceiver(boolean isBind) {
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer is lowercased, so any capitalization of the two names matches. Other
        // devices register nothing, and the false call likewise skips unregistering on them.
        if ("huawei".equals(manufacturer.toLowerCase()) || "honor".equals(manufacturer.toLowerCase())) {
            if (isBind) {
                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                registerReceiver(headsetPlugReceiver, intentFilter);
            } else {
                unregisterReceiver(headsetPlugReceiver);
                mAudioManager = null;
            }
        } else {
            Log.d(TAG, "curr manufacturer is not huawei." + manufacturer.toLowerCase());
        }
    }

    // 获取版本号(内部版本号)
    private int getVersionCode() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pi;

        // Stays 0 when the package lookup throws NameNotFoundException.
        int versioncode = 0;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            versioncode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    /**
     * Gets app version name.
     *
     * @return the app version name
     */
    public String getAppVersionName() {
        String versionName = null;
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo packageInfo;
            packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception ex) {
            Log.e(TAG, "GetAppVersion Exception:" + ex);
        }

        // A failed lookup and a null versionName both yield "Unknown", so callers never get null.
        return versionName == null ? "Unknown" : versionName;
    }

    private Activity mContext = null;

    /**
     * -1 means no value has been reported back yet; the orientation listener drops values equal to
     * this field.
     */
    private int lastOrientationValue = -1;
    private OrientationEventListener mOrientationListener = null;

    private AudioManager mAudioManager = null;

    /**
     * Clears four window flags so this window does not show over the lock screen, turn the screen
     * on, dismiss the keyguard, or let the lock screen activate while it keeps the screen on.
     */
    private void setLocked() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        params.flags &= (~WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        params.flags &= (~WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        params.flags &= (~WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.setAttributes(params);
    }

    /**
     * Gets is top activity.
     *
     * @return the is top activity
     */
    public boolean getIsTopActivity() {
        return isInTopView;
    }

    private void setSoftInputFlag() {
    }

    /**
     * Add on soft key board visible listener.
     */
    public void addOnSoftKeyBoardVisibleListener() {
        // keyboardHeight is static, so once any instance in the process has measured a keyboard,
        // later calls register no listener.
        if (keyboardHeight > 0) {
            return;
        }
        final View decorView = getWindow().getDecorView().getRootView();
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int displayHight = visibleFrame.bottom - visibleFrame.top;
                int hight = decorView.getHeight();
                boolean isVisible = false;
                // The keyboard counts as shown when the visible frame is under 80% of the decor
                // height. For example, a decor of 2400 and a frame of 1500 give 0.625, so it is
                // shown. A zero decor height makes the ratio NaN or infinite, the comparison
                // fails, and the keyboard counts as hidden.
                double minScreen = 0.8; //屏幕最小不能小于window的0.8,过小判断可能不准
                if ((double) displayHight / hight < minScreen) {
                    isVisible = true;
                }
                int statusBarHeight = 0;
                try {
                    // The status bar height is read by reflection from the internal dimen class;
                    // if that fails it stays 0, and the keyboard height below then includes the
                    // bar.
                    Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                    Object dimen = dimenClass.newInstance();
                    int statusBarResId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());

                    statusBarHeight = UnityPlayerActivity.this.getApplicationContext().getResources().getDimensionPixelSize(statusBarResId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The height is recomputed only on a hidden-to-visible transition, so later
                // layouts while the keyboard stays open keep the first value. Continuing the
                // example with an 80 px status bar: 2400 - 1500 - 80 = 820.
                if (isVisible && isVisible != isVisiableForLast) {
                    keyboardHeight = hight - displayHight - statusBarHeight;
                    Log.i(TAG, "keyboardHeight：" + keyboardHeight);
                }
                // Sent on every layout pass, even when unchanged and even while the keyboard is
                // hidden; in that case it carries the last measured height rather than 0.
                UnityPlayer.UnitySendMessage("Boot", "OnKeyBoardHeightChanged", "" + keyboardHeight);
                // The display height is sent only when it differs from the static
                // CurDisplayHeight, which is shared by all instances.
                if (CurDisplayHeight != displayHight) {
                    CurDisplayHeight = displayHight;
                    UnityPlayer.UnitySendMessage("Boot", "OnDisplayHeightChanged", "" + CurDisplayHeight);
                }
                isVisiableForLast = isVisible;
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Is internal Version boolean.
     *
     * @return the boolean
     */
    public boolean isInternalVersion() {
        // Returns true only with read/write permission and an "internal" file in the external
        // files directory. A missing permission, a null directory or any exception gives false. It
        // is checked afresh on every call.
        try {
            if (NativeUtil.checkReadWritePermissionByContext(getApplicationContext())) {
                String cacheDirInfo = getExternalFilesDir(null).getAbsolutePath();
                String filePath = cacheDirInfo + "/" + "internal";
                File file = new File(filePath);

                return file.exists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean waitForWifiConfirmationShown = false;

    /**
     * Sets current orientation value.
     *
     * @param orientationValue the orientation value
     */
    public void SetCurrentOrientationValue(int orientationValue) {
        // The listener never writes this field, so it changes only here and through the reset to
        // -1 when the listener is disabled.
        lastOrientationValue = orientationValue;
    }

    private BaiduVoiceManager mBaiduManager = null;

    /**
     * Sets baidu voice keys.
     *
     * @param appID     the app id
     * @param apiKey    the api key
     * @param secretKey the secret key
     * @param pid       the pid
     * @param lmid      the lmid
     */
    public void SetBaiduVoiceKeys(String appID, String apiKey, String secretKey, int pid, int lmid) {
        // Does nothing only while mBaiduManager is still null, that is, before onCreate has
        // created it.
        if (mBaiduManager != null) {
            mBaiduManager.SetSdkKeys(appID, apiKey, secretKey, pid, lmid);
        }
    }

    /**
     * Sets orientation event listener.
     *
     * @param yesOrNo the yes or no
     */
    public void SetOrientationEventListener(boolean yesOrNo) {
        if (yesOrNo) {
            int rate = SensorManager.SENSOR_DELAY_NORMAL;
            mOrientationListener = new OrientationEventListener(this, rate) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // orientation是当前方向角，可以计算出当前是横屏还是竖屏，以及坚屏正反以及横屏正反
                    // 将方向角定义为正北为0度，正东为90度，正南为180度，正西为270度
                    // -1 is Unknow
                    if (orientation == -1) {
                        return;
                    }

                    int val = 0;
                    // Angles map to a value only within 10 degrees of each axis, with exclusive
                    // bounds. For example, 95 gives 1 and 180 gives 2, while 45 or exactly 10 fall
                    // in a dead zone and are dropped, so nothing is sent while the device is
                    // tilted between positions.
                    if (orientation > 350 || orientation < 10) {
                        val = 0; //"Portrait";
                    } else if (orientation > 80 && orientation < 100) {
                        val = 1; //"LandscapeLeft";
                    } else if (orientation > 170 && orientation < 190) {
                        val = 2; //"PortraitUpsideDown";
                    } else if (orientation > 260 && orientation < 280) {
                        val = 3; //"LandscapeRight";
                    } else {
                        return;
                    }

                    // Duplicates are judged only against lastOrientationValue. Until the receiving
                    // side reports the value back through SetCurrentOrientationValue, every sensor
                    // event in the same band sends it again.
                    if (val == lastOrientationValue) {
                        return;
                    }
                    UnityPlayer.UnitySendMessage("Boot", "OnOrientationEventListener", "" + val);
                }
            };

            // On devices that cannot detect orientation, the listener is created but never
            // enabled, so no events are sent.
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            } else {
                Log.d(TAG, "can't detect orientation.");
            }
        } else {
            if (mOrientationListener != null) {
                mOrientationListener.disable();
                // After the reset, the first value from a new listener is always sent, since every
                // value it sends is 0 to 3.
                lastOrientationValue = -1;
            }
        }
    }

    protected void listenerScreenShot() {
        ScreenShotListenManager manager = ScreenShotListenManager.newInstance(this);
        // Listening starts whatever the permission. Only the init message and the callback depend
        // on WRITE_EXTERNAL_STORAGE being granted; without it, no listener is set here.
        manager.startListen();
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
            UnityPlayer.UnitySendMessage("Boot", "OnOSLog", "screen shot init success.");
            //设置监听
            manager.setListener(
                    new ScreenShotListenManager.OnScreenShotListener() {
                        @Override
                        public void onShot(String imagePath) {
                            Log.d(TAG, "screen shot listen result,picture path:" + imagePath);
                            UnityPlayer.UnitySendMessage("Boot",
                                    "OnOSLog",
                                    "screen shot call back..." + "path:" + imagePath);
                        }
                    }

            );
        }
    }

    private void setVulkan() {
        boolean isOpen = false;
        try {
            String cacheDirInfo = getExternalFilesDir(null).getAbsolutePath();
            try {
                String filePath = cacheDirInfo + "/" + "vulkanrenderer";
                InputStream vulkanrendererStream;
                File file = new File(filePath);
                // An external "vulkanrenderer" file in the external files directory takes
                // precedence over the bundled asset of the same name.
                if (!file.exists()) {
                    vulkanrendererStream = getResources().getAssets().open("vulkanrenderer");
                } else {
                    vulkanrendererStream = new FileInputStream(file);
                }

                InputStreamReader inputStreamReader = new InputStreamReader(vulkanrendererStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                HashSet<String> modeList = new HashSet<String>();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Each line is trimmed and stripped of commas and double quotes, so an entry
                    // such as  "ABC-123", becomes ABC-123 and must equal Build.MODEL exactly.
                    line = line.trim();
                    line = line.replace(",", "");
                    line = line.replace("\"", "");
                    Log.d(TAG, "Mode:" + line);
                    modeList.add(line);
                }

                bufferedReader.close();
                inputStreamReader.close();
                vulkanrendererStream.close();

                Log.d(TAG, "Build.MODEL:" + Build.MODEL);

                isOpen = modeList.contains(Build.MODEL);

                // ForceOpen enables Vulkan for any model, and ForceClose is checked last, so it
                // wins when both appear.
                if (modeList.contains("ForceOpen")) {
                    isOpen = true;
                }

                if (modeList.contains("ForceClose")) {
                    isOpen = false;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

            // Reached even when reading failed, so a read error writes isVulkanOpen=0. Only a
            // failure in the outer block, such as getting the external directory, leaves no file.
            String filePath = cacheDirInfo + "/" + "vulkanRenderer.config";
            File configFile = new File(filePath);
            // With append set to false, each launch overwrites the previous config.
            FileWriter fileWriter = new FileWriter(configFile, false);
            fileWriter.write(isOpen ? "isVulkanOpen=1" : "isVulkanOpen=0");
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * Show exit msg box.
     *
     * @param title     the title
     * @param content   the content
     * @param okTxt     the confirm button text
     * @param cancelTxt the cancel button text
     */
    public static void ShowExitMsgBox(String title, String content, String okTxt, String cancelTxt) {
        // Builds and shows the dialog on the calling thread from UnityPlayer.currentActivity;
        // unlike SetNotchFit, nothing here posts to the UI thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        AlertDialog dialog = builder.create();
        dialog.setTitle(title);
        dialog.setMessage(content);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, okTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "BUTTON_POSITIVE onClick exit");
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "BUTTON_NEGATIVE onClick cancel");
                // Cancelling only dismisses the dialog; the app keeps running.
                dialog.dismiss();
                Log.i(TAG, "BUTTON_NEGATIVE onClick cancel End");
            }
        });
        dialog.show();
    }

    /**
     * Created once by CreateAABDownloadData; the asset pack getters below dereference it directly,
     * so they need that call first.
     */
    private GoogleAABDownloadDao AABDao = null;
    private String APKIndexType = "AABModel";

    /**
     * Create aab download data.
     *
     * @param assetPackName the asset pack name
     */
    public void CreateAABDownloadData(String assetPackName) {
    	Log.d("fastTestAssetPackStatus", "成功获取Unity传入参数" + assetPackName);
        //全局不存在当前对象的话需要创建
        if (this.AABDao == null) {
            // Only the first call creates the helper; later calls with another name keep the
            // existing one, which CheckAABDataCreated detects by comparing patchName.
            Log.d("fastTestAssetPackStatus", "AABDao为空，需要初始化" + assetPackName);
            this.AABDao = new GoogleAABDownloadDao(assetPackName, getApplicationContext(), mContext);
        }
    }

    /**
     * Check aabdata created boolean.
     *
     * @param assetPackName the asset pack name
     * @return the boolean
     */
    public boolean CheckAABDataCreated(String assetPackName) {
        Log.d("fastTestAssetPackStatus", "检查当前下载状态");

        if (this.AABDao == null) {
            return false;
        }
        // For a helper created with "packA", "packA" gives true and "packB" false; before any
        // creation it is false.
        return assetPackName.equals(this.AABDao.patchName);
    }

    /**
     * Get fast follow patch progress string.
     *
     * @param assetPackName the asset pack name
     * @return the string
     */
    public String GetFastFollowPatchProgress(String assetPackName) {
        // assetPackName appears only in the log; the progress comes from the helper's own pack and
        // is serialized with the shared Gson instance.
        Log.d("fastTestAssetPackStatus", "开始获取当前下载进度" + gson.toJson(this.AABDao.downloadProgress) + assetPackName);
        return gson.toJson(this.AABDao.downloadProgress);
    }

    /**
     * Get patch size string.
     *
     * @param assetPackName the asset pack name
     * @return the string
     */
    public String GetPatchSize(String assetPackName) {
        Log.d("fastTestAssetPackStatus", "开始获取下载资源大小" + assetPackName);
        // Returns null while the helper has no asset pack manager; otherwise downloadSize goes out
        // as JSON.
        if (this.AABDao.assetPackManager == null) {
            Log.d("fastTestAssetPackStatus", "当前资源大小没有初始化" + assetPackName);
            return null;
        }
        Log.d("fastTestAssetPackStatus", "资源大小获取成功" + gson.toJson(this.AABDao.downloadSize));
        return gson.toJson(this.AABDao.downloadSize);
    }

    /**
     * Get fast follow patch status string.
     *
     * @param assetPackName the asset pack name
     * @return the string
     */
    public String GetFastFollowPatchStatus(String assetPackName) {
        Log.d("fastTestAssetPackStatus", "开始获取当前下载状态" + assetPackName);
        return gson.toJson(this.AABDao.downloadStatus);
    }

    /**
     * Get absolute asset path string.
     *
     * @param assetPackName the asset pack name
     * @return the string
     */
    public String GetAbsoluteAssetPath(String assetPackName) {
        Log.d("fastTestAssetPackStatus", "开始获取当前下载包的路劲" + assetPackName);
        // Unlike the other getters, this queries the manager by the name passed in. A null
        // location, meaning the pack is not available on the device, returns null.
        AssetPackLocation assetPackLocation = this.AABDao.assetPackManager.getPackLocation(assetPackName);
        if (assetPackLocation == null) {
            Log.d("fastTestAssetPackStatus", "当前下载包路劲获取成功失败");
            return null;
        }
        Log.d("fastTestAssetPackStatus", "当前下载包路劲获取成功" + assetPackLocation.assetsPath());

        return assetPackLocation.assetsPath();
    }

    /**
     * Request fast follow patch.
     *
     * @param assetPackName the asset pack name
     */
    public void RequestFastFollowPatch(String assetPackName) {
        // The Task that fetch returns is not kept, so the outcome of the request is not observed
        // here.
        this.AABDao.assetPackManager.fetch(Collections.singletonList(assetPackName));
        Log.d("fastTestAssetPackStatus", "下载资源没有安装，重新请求资源");
    }

    /**
     * Check apk index file boolean.
     *
     * @return the boolean
     */
    public boolean CheckApkIndexFile() {
        Log.d("fastTestAssetPackStatus", "检查是否为AAB模式");
        // True only when APKIndexType differs from "AABModel"; the field starts at that value and
        // no method in this class assigns it.
        return !APKIndexType.equals("AABModel");
    }
}
