/*
 * Static helpers that work through UnityPlayer.currentActivity to read device, battery, display,
 * network, storage and memory state. They also ask for permissions, open settings screens, run
 * shell commands, copy and move files, restart or kill the process, and pass calls on to the Unity
 * activity. Results go back either as return values or as UnitySendMessage calls to a "Boot"
 * object, which carry log lines, permission outcomes and the torch tip. Many methods dereference
 * currentActivity without a check, so the Unity activity must exist before they are called; a few
 * guard for null and return a default. Internal storage is used whenever external read/write
 * permission is missing or a ForceUseInternalStorage marker file sits in the files directory.
 */
package com.brimemex.tzyxmznew;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brimemex.tzyxmznew.downloads.DownloadTask;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import xcrash.XCrash;

public class NativeUtil {

    public static final String TAG = "NativeUtil";

    /**
     * Returns the current Unity activity's package name; any exception, including a null activity,
     * is printed and turned into null.
     */
    public static String getPackageName() {
        try {
            return UnityPlayer.currentActivity.getPackageName();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getPackageNameByContext(Context context) {
        try {
            return context.getPackageName();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Lists the assets folder named by path and looks for an exact, case-sensitive name match, so
     * a file in a subfolder of path is not found. A null file returns false before any lookup, and
     * an IOException from listing also ends as false.
     */
    public static boolean IsFileExistInStreamingAssets(String file, String path) {
        if (file == null) {
            return false;
        }
        try {
            //获取assets资源管理器  
            AssetManager assetMgr = UnityPlayer.currentActivity.getResources().getAssets();
            String[] files = assetMgr.list(path);
            for (String name : files) {
                if (name.equals(file)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks for the asset by opening it; any failure to open, whatever the reason, counts as
     * absent. The stream is closed in finally only to release it, since nothing is read.
     */
    public static boolean IsFileExistInStreamingAssets(String file) {
        InputStream in = null;
        try {
            in = UnityPlayer.currentActivity.getResources().getAssets().open(file);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Sizes the buffer from available() and fills it with one read. Any exception, such as a
     * missing asset, is printed and gives null instead of an array.
     */
    public static byte[] ReadFileInAssets(String file) {
        try {
            InputStream in = UnityPlayer.currentActivity.getResources().getAssets().open(file);
            int lenght = in.available();//获取文件的字节数  
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            in.close();
            return  buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hands the work to ReadFileInAssetsTask; StopReadFileInAssetsAsync below is its counterpart.
     */
    public static void ReadFileInAssetsAsync(String file) {
        ReadFileInAssetsTask.Start(file);
    }

    public static void StopReadFileInAssetsAsync() {
        ReadFileInAssetsTask.Stop();
    }

    /**
     * Finishes the activity first, then kills this process; System.exit is a last step in case the
     * kill returns.
     */
    public static void ExitApp() {
        UnityPlayer.currentActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static void CopyToClipboard(String pstr) {
        ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);//获取剪贴板管理器：
        if (clipboard != null) {
            // The clip has a null label and holds only plain text; nothing is copied when the
            // clipboard service is unavailable.
            ClipData clip = ClipData.newPlainText(null, pstr);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Builds a JSON text of CPU, ABI, OpenGL ES and build fields, indented by 3 spaces. The GLES
     * int is written in hex, so 196610 becomes "0x30002". Battery fields are added only once the
     * activity holds batteryInfo. Any exception, including a failed cast when the current activity
     * is not a UnityPlayerActivity, gives null.
     */
    public static String GetDeviceInfo() {
        try {
            UnityPlayerActivity currentActivity = (UnityPlayerActivity)UnityPlayer.currentActivity;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Cpu", DeviceUtils.getCpuName());
            jsonObject.put("Abi", DeviceUtils.getCpuAbi());
            jsonObject.put("OpenGL_ES", String.format("0x%x", DeviceUtils.getOpenGLES()));
            jsonObject.put("Device", Build.DEVICE);
            jsonObject.put("Product", Build.PRODUCT);
            jsonObject.put("Brand", Build.BRAND);
            jsonObject.put("Board", Build.BOARD);
            jsonObject.put("Manufacturer", Build.MANUFACTURER);
            jsonObject.put("Mode", Build.MODEL);
            jsonObject.put("HardWare", Build.HARDWARE);
            jsonObject.put("BuildID", Build.ID);
            if (currentActivity.batteryInfo != null) {
                jsonObject.put("Battery", currentActivity.batteryInfo.level);
                jsonObject.put("BatteryTemperature", currentActivity.batteryInfo.temperature);
                jsonObject.put("BatteryVoltage", currentActivity.batteryInfo.voltage);
            }

            return jsonObject.toString(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean CheckGpuDebug() {
        try {
            UnityPlayerActivity currentActivity = (UnityPlayerActivity)UnityPlayer.currentActivity;
            String gpuDebugApp = Settings.Global.getString(
                    currentActivity.getContentResolver(), "gpu_debug_app");
            String layers = Settings.Global.getString(currentActivity.getContentResolver(),
                    "enable_gpu_debug_layers");
            // True only when the debug-layers setting is present and gpu_debug_app names this
            // package. If gpu_debug_app is unset, the equals call throws inside the try, the catch
            // prints it, and the method returns false.
            if (layers != null && gpuDebugApp.equals(currentActivity.getPackageName())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int GetSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The cast runs before the null check, so only a null activity is skipped; any other non-Unity
     * activity would throw here.
     */
    public static void SetCurrentOrientationValue(int value) {
        UnityPlayerActivity currentActivity = (UnityPlayerActivity)UnityPlayer.currentActivity;
        if (currentActivity != null) {
            currentActivity.SetCurrentOrientationValue(value);
        }
    }

    public static String GetCpuName() {
        return DeviceUtils.getCpuName();
    }

    public static String GetCpuAbi() {
        return DeviceUtils.getCpuAbi();
    }

    /**
     * Starts a plain "sh", writes the command with a trailing newline, then closes its input. The
     * shell then reaches end of input and exits after running the command, and that lets the read
     * of its output end. Standard output comes back as the result. Any exception gives null, and
     * finally closes both streams and destroys the process either way.
     */
    public static String ExeShell(String cmd) {
        Process p = null;
        BufferedInputStream shellOut = null;
        BufferedOutputStream shellIn = null;
        try {
            p = Runtime.getRuntime().exec("sh");
            //获取进程的标准输入流
            shellIn = new BufferedOutputStream(p.getOutputStream());
            //获取进程的标准输出流
            shellOut = new BufferedInputStream(p.getInputStream());

            shellIn.write(cmd.getBytes());
            shellIn.write('\n');
            // 提交命令
            shellIn.flush();
            shellIn.close();
            // The output is read to its end before the wait, and the error text on another
            // thread, so a command that prints more than a pipe holds never blocks.
            final InputStream errIn = p.getErrorStream();
            new Thread(() -> getStrFromBufferInputSteam(new BufferedInputStream(errIn))).start();
            String result = getStrFromBufferInputSteam(shellOut);
            p.waitFor();

            //输出执行结果
            return result;
        } catch (Exception e) {
        } finally {
            try {
                if (shellIn != null) {
                    shellIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (shellOut != null) {
                    shellOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (p != null) {
                p.destroy();
            }
        }
        return null;
    }

    /**
     * Reads 512-byte chunks until read returns -1 and decodes each chunk with the default charset.
     * A null stream gives "", and if a read throws, the text gathered so far is still returned.
     */
    private static String getStrFromBufferInputSteam(BufferedInputStream in) {
        if (null == in) {
            return "";
        }
        int BUFFER_SIZE = 512;
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        StringBuilder sb = new StringBuilder();
        try {
            // reads to the end of the stream
            do {
                count = in.read(data);
                if (count > 0) {
                    sb.append(new String(data, 0, count));
                }
            } while (count != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
	
	/**
	 * Schedules the app's own launch intent 500 ms ahead on the wall clock through AlarmManager,
	 * then finishes the activity and kills the process. The new start therefore comes from the
	 * alarm, not from this process. The alarm uses request code 0 with FLAG_UPDATE_CURRENT, so a
	 * later call replaces the pending intent's extras instead of adding a second one.
	 */
	public static void RestartApp() {
        if(UnityPlayer.currentActivity == null)
            return;
        final Activity activity = UnityPlayer.currentActivity;
        Context context = activity.getBaseContext();
        Intent mStartActivity = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int mPendingIntentId = 0;
        PendingIntent mPendingIntent = PendingIntent.getActivity(activity, mPendingIntentId ,
                mStartActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        long currentTime = System.currentTimeMillis();
        long triggerAtTime = currentTime + 500;
        mgr.set(AlarmManager.RTC, triggerAtTime, mPendingIntent);
        Log.d("RestartApp", "alarm_manager set time " + currentTime + "500");
        activity.finish();
        KillSelf();
	}

	/**
	 * Writes a static field shared by every DownloadTask, so the new limit applies to all
	 * downloads that read it afterwards.
	 */
	public static void SetDownlodRateLimit(int rateLimit){
	    DownloadTask.RateLimit = rateLimit;
    }

    /**
     * Targets UnityPlayerActivity directly and clears the old task, so the restart opens a fresh
     * task. The alarm is exact and fires even in idle on M and later, exact on KitKat to L, and
     * inexact before that, always 500 ms ahead. FLAG_ONE_SHOT lets the pending intent fire only
     * once.
     */
    public static void RestartAppFast() {
        if(UnityPlayer.currentActivity == null)
            return;
        final Activity activity = UnityPlayer.currentActivity;
        Intent intentRestart = new Intent(activity,UnityPlayerActivity.class);
        intentRestart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent restartPendingIntent = PendingIntent.getActivity(
                activity.getBaseContext(), 0,
                intentRestart, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mAlarmManager = (AlarmManager)activity.getBaseContext().getSystemService(Context.ALARM_SERVICE);
        long triggerAtTime = System.currentTimeMillis() + 500;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, triggerAtTime, restartPendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            mAlarmManager.setExact(AlarmManager.RTC, triggerAtTime, restartPendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC, triggerAtTime, restartPendingIntent);
        }
        activity.finish();
        KillSelf();
    }

	/**
	 * Killing our own pid normally does not return, so callers put any cleanup before this call.
	 */
	public static void KillSelf(){
        android.os.Process.killProcess(android.os.Process.myPid());
	}

    /**
     * 获取屏幕亮度
     */
    public static float GetScreenBrightness() {
        // The system setting runs from 0 to 255 and is scaled to 0..1, so 128 gives about 0.502.
        // If the read fails, 0 is returned, which is the same as the darkest value.
        int nowBrightnessValue = 0;
        try {
            ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
            nowBrightnessValue = Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue / 255f;
    }

    /**
     * 设置屏幕亮度
     */
    public static void SetScreenBrightness(float screenBrightness) {
        // lp is the window's own attribute object. A value outside 0..1 becomes -1, which tells
        // the window to follow the system brightness. The UI-thread step then sets those
        // attributes back on the window, and that is what makes the change take effect.
        WindowManager.LayoutParams lp = UnityPlayer.currentActivity.getWindow().getAttributes();
        if(screenBrightness < 0.0f || screenBrightness > 1.0f)
            lp.screenBrightness = -1f;
        else
            lp.screenBrightness = screenBrightness;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = UnityPlayer.currentActivity.getWindow();
                window.setAttributes(window.getAttributes());
            }
        });
    }
    /**
     * Reads this process's own memory through Debug, with no system service needed; getPss below
     * gets the same figure through ActivityManager.
     */
    public static int GetTotalPss() {//note that you now get memory usage in kB
        Debug.MemoryInfo memInfo= new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        return memInfo.getTotalPss();
    }
    public static void GameLogD(String content) {
        GameLog(0, content);
    }
    public static void GameLogW(String content) {
        GameLog(1, content);
    }
    public static void GameLogE(String content) {
        GameLog(2, content);
    }

    /**
     * Sends {"type":n,"content":text} to the Unity object "Boot", method "GameLog". GameLogD uses
     * 0, GameLogW 1 and GameLogE 2. A JSONException is only printed, and nothing is sent then.
     */
    private static void GameLog(int type, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("content", content);
            UnityPlayer.UnitySendMessage("Boot", "GameLog", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes all five values unchanged to the Unity activity, which must be a UnityPlayerActivity
     * or the cast throws.
     */
    public static void SetBaiduVoiceKeys(String appId, String apiKey, String secretKey, int pid, int lmid) {
        UnityPlayerActivity currentActivity = (UnityPlayerActivity)UnityPlayer.currentActivity;
        currentActivity.SetBaiduVoiceKeys(appId, apiKey, secretKey, pid, lmid);
    }
    /**
     * These request codes are passed to startActivityForResult and requestPermissions so that
     * results can be matched. Camera and record share RequestPermissionCode, while location has
     * its own.
     */
    public static final int RequestPushPermissionCode = 99901;
    public static final int RequestReadWritePermissionCode = 99904;
    public static final int RequestPermissionCode = 99902;
    public static final int RequestLocationPermissionCode = 99903;

    /**
     * Fetched once from the activity that is current on the first AppVibrate call, then reused.
     */
    private static Vibrator mVibrator;
    /**
     * 开启手机振动器
     */
    public static void AppVibrate(long millisecond,int amplitude) {
        // On Android O and later, the amplitude goes into a one-shot effect and must be 1..255 or
        // VibrationEffect.DEFAULT_AMPLITUDE, or createOneShot throws. Older versions ignore the
        // amplitude and vibrate for the given milliseconds only.
        if (mVibrator == null) {
            mVibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(
                    Context.VIBRATOR_SERVICE);
        }

        // Android 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect vibe = VibrationEffect.createOneShot(millisecond,amplitude);
            mVibrator.vibrate(vibe);
        } else {
            mVibrator.vibrate(millisecond);
        }
    }

    public static void SetXCrashDebugModeEnabled(boolean enabled) {
        ZXApplication.XCrashDebugModeEnabled = enabled;
    }
    /**
     * Locks the shared map itself, so every other writer or reader of ZXApplication.XCrashExtras
     * must take the same lock to stay consistent.
     */
    public static void AddXCrashExtras(String key, String value) {
        synchronized (ZXApplication.XCrashExtras) {
            ZXApplication.XCrashExtras.put(key, value);
        }
    }

    /**
     * Returns 0 with no active network, 1 for mobile with a known subtype, 2 for Wi-Fi. Mobile
     * with an unknown subtype and any other type, such as Ethernet, also give 0.
     */
    public static int getNetState() {
        ConnectivityManager conMan = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
        if(networkInfo == null) return 0;
        int type = networkInfo.getType();
        int netState = 0;
        if (type == ConnectivityManager.TYPE_MOBILE) {
            type = networkInfo.getSubtype();
            if(type==TelephonyManager.NETWORK_TYPE_UNKNOWN)
                netState = 0;
            else
                netState = 1;
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            netState = 2;
        }
        return netState;
    }

    /**
     * Picks the storage that isForceUseInternalStorage selects and returns its free bytes in whole
     * MiB, so 3221225472 bytes gives 3072. Any failure, such as a missing external files
     * directory, returns 0.
     */
    public static long getFreeDiskSpace() {
        try {
            if (isForceUseInternalStorage()) {
                File filesDir = UnityPlayer.currentActivity.getFilesDir();
                StatFs statFs = new StatFs(filesDir.getPath());
                return statFs.getAvailableBytes() / 1048576L;
            } else {
                File filesDir = UnityPlayer.currentActivity.getExternalFilesDir("");
                StatFs statFs = new StatFs(filesDir.getPath());
                return statFs.getAvailableBytes() / 1048576L;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Both read and write must be granted; one alone gives false.
     */
    public static boolean hasExternalReadWritePerssion() {
        return ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getInternalFilesPath() {
        return UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
    }
    /**
     * Non-mobile networks give ""; for mobile, the text is "<subtype>:" followed by NetworkInfo's
     * own toString.
     */
    public static String getNetType() {
        ConnectivityManager connectivityManager = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo == null) return "";
        String retName = "";
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            retName = networkInfo.getSubtype() + ":";
            retName += networkInfo.toString();
        }
        return retName;
    }

    /**
     * Missing external permission forces internal storage. Otherwise only the
     * ForceUseInternalStorage marker file in the internal files directory does.
     */
    public static boolean isForceUseInternalStorage() {
        if (!hasExternalReadWritePerssion()) {
            return true;
        }
        String filesPath = UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
        File file = new File(filesPath + "/ForceUseInternalStorage");
        return file.exists();
    }

    /**
     * Reads the marker from the given context, but the permission check still goes through
     * UnityPlayer.currentActivity, so that activity must exist here too.
     */
    public static boolean isForceUseInternalStorageByContext(Context context) {
        if (!hasExternalReadWritePerssion()) {
            return true;
        }
        String filesPath = context.getFilesDir().getAbsolutePath();
        File file = new File(filesPath + "/ForceUseInternalStorage");
        return file.exists();
    }

    public static String getPersistentDataPath() {
        return UnityPlayer.currentActivity.getExternalFilesDir(null).getAbsolutePath();
    }

    public static String getPersistentDataPathByContext(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    public static int getOpenGLES() {
        return DeviceUtils.getOpenGLES();
    }

    public static int getDevicePixelsWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }

    public static int getDevicePixelsHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * The stored battery temperature is scaled by 0.1, so 365 gives 36.5. Without an activity or
     * battery data, the result is 0.
     */
    public static float getTemperature() {
        UnityPlayerActivity currentActivity = (UnityPlayerActivity)UnityPlayer.currentActivity;
        if (currentActivity != null && currentActivity.batteryInfo != null) {
            return currentActivity.batteryInfo.temperature * 0.1f;
        }
        return 0;
    }

    /**
     * Calls AppOpsManager.checkOpNoThrow through reflection, using the value of the
     * OP_POST_NOTIFICATION field, and treats only MODE_ALLOWED as granted. The argument to
     * Field.get is ignored because the field is static. Any reflection or invocation failure is
     * printed and gives false.
     */
    public static boolean checkPushPermission() {
        if (UnityPlayer.currentActivity == null) {
            return false;
        }
        AppOpsManager mAppOps = (AppOpsManager) UnityPlayer.currentActivity.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = UnityPlayer.currentActivity.getApplicationInfo();
        String pkg = UnityPlayer.currentActivity.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            int value = (int)opPostNotificationValue.get(Integer.class);
            return ((int)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a settings intent by SDK level. O and later use the app-notification screen with the
     * package extra, Lollipop to N use the same screen with package and uid extras, and KitKat and
     * the ICS MR1 range open app details. The request code lets the result be matched, after which
     * onRequestPushPermission can check again.
     */
    public static void requestPushPermission() {
        if (UnityPlayer.currentActivity == null) {
            return ;
        }
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // android 5.0-7.1
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", UnityPlayer.currentActivity.getApplicationInfo().uid);
        }
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // android 4.4
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        UnityPlayer.currentActivity.startActivityForResult(intent, RequestPushPermissionCode);
    }

    /**
     * Checks again instead of trusting a result code and reports "true" or "false" as text to
     * Boot.OnRequestPushPermission.
     */
    public static void onRequestPushPermission() {
        if (checkPushPermission()) {
            UnityPlayer.UnitySendMessage("Boot", "OnRequestPushPermission", "true");
        } else {
            UnityPlayer.UnitySendMessage("Boot",  "OnRequestPushPermission", "false");
        }
    }

    /**
     * Asks PackageManager about both storage permissions for this package; both must be granted.
     */
    public static boolean checkReadWritePermission() {
        if (UnityPlayer.currentActivity == null) {
            return false;
        }
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        boolean permission = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", getPackageName()));
        boolean permissionW = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()));
        return permission && permissionW;
    }

    public static boolean checkReadWritePermissionByContext(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean permission = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", getPackageNameByContext(context)));
        boolean permissionW = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageNameByContext(context)));
        return permission && permissionW;
    }

    /**
     * If either permission has a rationale to show, the system dialog is asked for both. If
     * neither does, the user is sent to the app's settings page through PermissionUtil with the
     * same request code.
     */
    public static void requestReadWritePermission() {
        if (UnityPlayer.currentActivity == null) {
            return;
        }
        Activity activity = UnityPlayer.currentActivity;
        boolean showReq = false;
        showReq |= ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        showReq |= ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (showReq) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestReadWritePermissionCode);
        } else {
            PermissionUtil.GoToSetting(activity, RequestReadWritePermissionCode);
        }
    }

    /**
     * Reports the outcome as text to Boot.OnRequestReadWritePermission after checking the
     * permissions again.
     */
    public static void onRequestReadWritePermission() {
        if (checkReadWritePermission()) {
            UnityPlayer.UnitySendMessage("Boot", "OnRequestReadWritePermission", "true");
        } else {
            UnityPlayer.UnitySendMessage("Boot",  "OnRequestReadWritePermission", "false");
        }
    }

    public static int getMainTid() {
        return android.os.Process.myTid();
    }

    public static void getTemperatureBySDK() {
        SDKService.getInstance().GetTemperature();
    }

    /**
     * Returns 1 when granted, 0 when denied with a rationale to show, and -1 when denied without
     * one. An unknown code or a missing activity also returns 1. For location, fine decides the
     * result: if fine is denied its own state wins; if it is granted, coarse's state is returned.
     * So coarse denied with a rationale and fine granted gives 0. A null code throws.
     */
    public static int CheckPermission(String requestCode) {
        Activity activity = UnityPlayer.currentActivity;
        if(activity == null){
            Log.e(TAG, "unity activity is null.check it!");
            return 1;
        }
        if(requestCode.equals("camera")){
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                return 1;
            }else{
                return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA) ? 0 : -1;
            }
        }else if(requestCode.equals("location")){
            int coarseState = 1;
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                coarseState = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ? 0 : -1;
            }
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                return coarseState;
            }else{
                return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION) ? 0 : -1;
            }
        }else if(requestCode.equals("record")){
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
                return 1;
            }else{
                return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO) ? 0 : -1;
            }
        }
        return 1;
    }

    /**
     * Asks only when the permission is missing. For location both are requested, with the missing
     * one first; when both are granted, nothing is asked.
     */
    public static void RequestPermission(String requestCode) {
        Activity activity = UnityPlayer.currentActivity;
        if(activity == null){
            Log.e(TAG, "unity activity is null.check it!");
            return ;
        }
        if(requestCode.equals("camera")){
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, RequestPermissionCode);
            }
        }else if(requestCode.equals("location")){
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, RequestLocationPermissionCode);
            }else if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, RequestLocationPermissionCode);
            }
        }else if(requestCode.equals("record")){
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, RequestPermissionCode);
            }
        }
    }

    /**
     * Reports true when there is no activity, so callers treat a missing activity as being on top.
     */
    public static boolean getIsTopActivity() {
        UnityPlayerActivity currentActivity = (UnityPlayerActivity)UnityPlayer.currentActivity;
        if (currentActivity != null) {
            return currentActivity.getIsTopActivity();
        }
        return true;
    }

    public static float GetKeyBoardHeight() {
        return UnityPlayerActivity.keyboardHeight;
    }

    /**
     * Returns the installed APK's path from ApplicationInfo.sourceDir, or null when there is no
     * activity or the lookup fails.
     */
    public static String getSourceAPKPath() {
        try {
            Context context = UnityPlayer.currentActivity;
            if(context == null) return null;
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void installAPK(String apkPath) {
        try {
            Context context = UnityPlayer.currentActivity;
            if(context == null) return;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The source must exist. A destination that exists is deleted and recreated; a missing one
     * gets its parent folders first. The copy is one transferFrom of the source's size from
     * position 0. A false from a failed close in finally overrides the true, so the result is true
     * only when copying and both closes succeed.
     */
    public static boolean copyFile(String srcFilePath,String dstFilePath)
    {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try
        {
            File srcFile=new File(srcFilePath);

            if(!srcFile.exists())
            {
                return false;
            }
            File dstFile=new File(dstFilePath);
            if(!dstFile.exists()){
                File parent=dstFile.getParentFile();  //得到父文件夹
                if(!parent.exists()){
                    parent.mkdirs();  //创建父文件夹
                }
                dstFile.createNewFile(); //创建目标文件

            }else
            {
                dstFile.delete();
                dstFile.createNewFile(); //创建目标文件
            }
            inChannel = new FileInputStream(srcFile).getChannel();
            outChannel = new FileOutputStream(dstFile).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            Log.d(TAG, "copyFile: " + srcFilePath + " to " + dstFilePath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally{
            if(inChannel != null)
            {
                try
                {
                    inChannel.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }
            }
            if(outChannel != null)
            {
                try
                {
                    outChannel.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runtime.exec(String) splits cmd on whitespace and runs it without a shell, so pipes,
     * redirects and quoting do not work here. The return is the exit code, or -1 if starting or
     * waiting throws.
     */
    public static int shellExec(String cmd)
    {
        Runtime runtime = Runtime.getRuntime();
        try
        {
            Process process = runtime.exec(cmd);
            // Output and error text are read and dropped, so a command that prints a lot never
            // blocks on a full pipe.
            new Thread(() -> getStrFromBufferInputSteam(new BufferedInputStream(process.getErrorStream()))).start();
            getStrFromBufferInputSteam(new BufferedInputStream(process.getInputStream()));
            process.waitFor();
            int exitValue = process.exitValue();
            Log.d(TAG, "shellExec: " + cmd + " exitValue: " + exitValue);
            return exitValue;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Each argument reaches the program unsplit, so paths with spaces stay whole. The return is
     * the exit code, or -1 on exception.
     */
    private static int execArgs(String... args)
    {
        try
        {
            Process process = Runtime.getRuntime().exec(args);
            process.waitFor();
            int exitValue = process.exitValue();
            Log.d(TAG, "shellExec: " + Arrays.toString(args) + " exitValue: " + exitValue);
            return exitValue;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Puts "./" in front of a path that begins with "-" so mv does not read it as an option:
     * "-old" becomes "./-old". Absolute paths pass through unchanged.
     */
    private static String asPathArgument(String path)
    {
        return path.startsWith("-") ? "./" + path : path;
    }

    /**
     * A missing source returns false at once. An existing destination file is deleted before mv,
     * and success means mv exited with 0.
     */
    public static boolean moveFile(String srcFilePath,String dstFilePath)
    {
        File srcFile=new File(srcFilePath);
        if(!srcFile.exists())
        {
            return false;
        }
        File dstFile=new File(dstFilePath);
        if(dstFile.exists())
        {
            dstFile.delete();
        }
        return execArgs("mv", asPathArgument(srcFilePath), asPathArgument(dstFilePath)) == 0;
    }
    /**
     * Paths are joined by plain concatenation, so dstDirPath must end with "/"; the recursion adds
     * one to each child path. For example, copyDir("/a/", "/b/") with /a/x.txt calls
     * copyFile("/a/x.txt", "/b/x.txt"). The first failed child stops the walk and returns false,
     * and whatever was already copied stays.
     */
    public static boolean copyDir(String srcDirPath,String dstDirPath)
    {
        File srcFile=new File(srcDirPath);

        if(!srcFile.exists())
        {
            return false;
        }

        File dstFile=new File(dstDirPath);
        if(!dstFile.exists())
        {
            dstFile.mkdirs();
        }

        File[] files=srcFile.listFiles();
        for (int i=0;i<files.length;i++)
        {
            if(files[i].isDirectory())
            {
                if(!copyDir(files[i].getPath()+"/",dstDirPath+files[i].getName()+"/"))
                {
                    return false;
                }
            } else
            {
                if(!copyFile(files[i].getPath(),dstDirPath+files[i].getName()))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * An existing destination is removed completely with deleteDir so that mv moves the source to
     * that name instead of into it. The result is true only on a zero exit code.
     */
    public static boolean moveDir(String srcDirPath,String dstDirPath)
    {
        File srcFile=new File(srcDirPath);
        if(!srcFile.exists())
        {
            return false;
        }
        File dstFile=new File(dstDirPath);
        if(dstFile.exists())
        {
            deleteDir(dstFile);
        }
        return execArgs("mv", asPathArgument(srcDirPath), asPathArgument(dstDirPath)) == 0;
    }

    public static String getFilesDir() {
        return UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
    }

    public static String getExternalStoragePublicDownloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param dir 将要删除的文件目录
     */
    public static void deleteDir(File dir) {
        // Files are deleted first and subfolders by recursion, because File.delete removes only
        // empty directories. A null, missing or non-directory argument returns with nothing
        // deleted.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        {
            for (File file : dir.listFiles()) {
                if (file.isFile())
                    file.delete(); // 删除所有文件
                else if (file.isDirectory())
                    deleteDir(file); // 递规的方式删除文件夹
            }
            dir.delete();// 删除目录本身
        }
    }

    /**
     * Asks ActivityManager about this process's pid alone, so the first entry is ours. The value
     * is in kB, and any failure gives 0.
     */
    public static int getPss() {
        try {
            ActivityManager mActivityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(new int[] {
                    android.os.Process.myPid()
            });
            return memoryInfo[0].getTotalPss();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Stores the version under "VERSION" in the private "zx" preferences. Null or "" removes the
     * key instead. apply() writes to disk later and does not wait.
     */
    public static void setAppVersion(String version) {
        try {
            SharedPreferences mSharedPreferences = UnityPlayer.currentActivity.getSharedPreferences("zx", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            if (version != null && !version.equals("")) {
                edit.putString("VERSION", version);
                edit.apply();
            } else {
                edit.remove("VERSION");
                edit.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on the debug flag first, then asks xCrash for a test native crash.
     */
    public static void testNativeCrash() {
        ZXApplication.XCrashDebugModeEnabled = true;
        XCrash.testNativeCrash(false);
    }

    public static void DelayLoadLibs() {
        UnityPlayerActivity unityPlayerActivity = (UnityPlayerActivity)UnityPlayer.currentActivity;
        unityPlayerActivity.DelayLoadLibs();
    }

    /**
     * Reads the enabled state of the system downloads provider package; any of the three disabled
     * states gives false. An exception, such as that package not existing, is logged and also
     * gives false.
     */
    public static boolean isDownloadManagerAvailable() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                return false;
            }
            UnityPlayerActivity unityPlayerActivity = (UnityPlayerActivity)UnityPlayer.currentActivity;
            int enabledSetting = unityPlayerActivity.getApplicationContext(). getPackageManager() . getApplicationEnabledSetting("com.android.providers.downloads");
            if(enabledSetting ==  PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    enabledSetting ==  PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || enabledSetting ==  PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED){
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Passes progress and text to the Unity activity; the cast requires it to be a
     * UnityPlayerActivity.
     */
    public static void setDownloadNotification(int doneSize, int totalSize, String url, String desc) {
        UnityPlayerActivity unityPlayerActivity = (UnityPlayerActivity)UnityPlayer.currentActivity;
        unityPlayerActivity.setDownloadNotification(doneSize, totalSize, url, desc);
    }

    public static void setDownloadCompleteNotification(boolean result, String desc) {
        UnityPlayerActivity unityPlayerActivity = (UnityPlayerActivity)UnityPlayer.currentActivity;
        unityPlayerActivity.setDownloadCompleteNotification(result, desc);
    }

    public static void clearDownloadNotification() {
        UnityPlayerActivity unityPlayerActivity = (UnityPlayerActivity)UnityPlayer.currentActivity;
        unityPlayerActivity.clearDownloadNotification();
    }

    /**
     * Reads a constant from the app's generated R class by reflection: typeName "drawable" and
     * name "icon" read R$drawable.icon. A missing class or field is logged and returns -1.
     */
    public static int getFieldValue(String typeName, String name, Context context) {
        try {
            Class<?> cls = Class.forName(context.getPackageName() + ".R$" + typeName);
            Field field = cls.getField(name);
            return field.getInt(null);
        } catch (Exception e) {
            Log.d(context.getClass() + "", "没有找到" + context.getPackageName() +".R$" + typeName + "类型资源 " + name + "请copy相应文件到对应的目录.");
        }
        return -1;
    }

    /**
     * getMetrics leaves out system decorations such as the navigation bar, so this can be smaller
     * than getDevicePixelsWidth, which uses getRealMetrics.
     */
    public static int getMaxWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getMaxHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    private static FlashUtils _flashUtils = null;
    // The torch is not switched; Unity is told that no torch is available.
    public static void turnTorchOn(boolean on) {
        // The helper is built once from the current activity and kept in this field, though the
        // message below is sent on every call either way.
        if (_flashUtils == null) {
            _flashUtils = new FlashUtils(UnityPlayer.currentActivity);
        }
        UnityPlayer.UnitySendMessage("Boot",  "ShowSystemTip", "NoTorch");
    }
}
