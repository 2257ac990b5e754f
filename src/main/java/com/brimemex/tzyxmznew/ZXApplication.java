/*
 * Application subclass that clears cached il2cpp libraries and data when a new app version first
 * runs or a launch-check flag is left behind, then registers an activity lifecycle listener and
 * sets up xCrash. On a Java, native or ANR crash, one shared callback adds the entries of
 * XCrashExtras as tombstone sections, can write the parsed tombstone as debug JSON, and then zips
 * it with zx.log and uploads the zip as a multipart POST to StatServerUrl. The tombstone is
 * deleted only after an upload succeeds. At startup it also sends a client-login ping and, on a
 * background thread, uploads any tombstones left from earlier runs. onCreate must set
 * ApplicationInstance before initXCrash runs, because every static helper reads the context
 * through it.
 */
package com.brimemex.tzyxmznew;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.wellevia.global.bridge.application.GlobalUnityApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import xcrash.ICrashCallback;
import xcrash.TombstoneManager;
import xcrash.TombstoneParser;
import xcrash.XCrash;

public class ZXApplication extends GlobalUnityApplication {
    /**
     * Key/value pairs written as extra sections into each tombstone by the crash callback, which
     * reads them while synchronized on this map, so other writers should lock the same map.
     * initXCrash fills UUID, RawVersion and version.
     */
    public static HashMap<String, String> XCrashExtras = new HashMap<>();
    /**
     * When true, each crash also overwrites tombstones/debug.json with the parsed tombstone before
     * the upload.
     */
    public static boolean XCrashDebugModeEnabled = false;

    /**
     * IsApplicationBackground treats zero as background; nothing in this file changes the count.
     */
    public static int ActivityCount = 0;
    static final String TAG = "Unity";

    static final String BuglyAppId = "YOUR_BUGLY_APP_ID";

    // Crash/statistics server for the startup report and postCrashReport; a run may point it elsewhere.
    public static String StatServerUrl = System.getProperty("zx.stat.server", "https://skyeye.example:8112");

    private static ActivityLifecycleListener activityLifecycleListener = null;

    /**
     * Set in onCreate; initXCrash, debug and sendThenDeleteCrashLog read their context through it,
     * so they must not run before onCreate has assigned it.
     */
    private static ZXApplication ApplicationInstance = null;

    @Override
    public void onCreate() {
        super.onCreate();

        ApplicationInstance = this;

        // Cache cleanup runs before crash capture is set up, so a failure during cleanup is not
        // reported through xCrash.
        checkFirstRunDeleteCache();

        activityLifecycleListener = new ActivityLifecycleListener();
        this.registerActivityLifecycleCallbacks(activityLifecycleListener);

        Log.d(TAG, "start init crash module.");
        initXCrash();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Uses a marker file named after the version name inside the libs directory, e.g. version
     * 1.2.0 gives files/ScriptOnly/il2cpp/libs/1.2.0.ver. A missing marker wipes the libs
     * directory and the external il2cpp directory, recreates both the directory and the marker,
     * and drops VERSION from the zx preferences. An existing marker together with LaunchCheckFlag
     * triggers the same wipe and deletes the flag, but leaves the preferences alone. Any
     * exception, including a null from getExternalFilesDir, is printed and the cleanup is skipped.
     */
    public void checkFirstRunDeleteCache() {
        try {
            String filesPath = this.getFilesDir().getAbsolutePath();

            String externalStoragePersistentDataPath = this.getExternalFilesDir(null).getAbsolutePath();

            String ver = this.getAppVersionName();
            File versionMarker = new File(filesPath + "/ScriptOnly/il2cpp/libs/" + ver + ".ver");
            if (!versionMarker.exists()) {
                // Remove cached libs on first run of this version
                File libsDir = new File(filesPath + "/ScriptOnly/il2cpp/libs/");
                NativeUtil.deleteDir(libsDir);

                // Remove cached il2cpp data
                File il2cppDir = new File(externalStoragePersistentDataPath + "/il2cpp/");
                NativeUtil.deleteDir(il2cppDir);

                // The marker lives inside the directory just deleted, so the directory must be
                // recreated first or createNewFile throws.
                libsDir.mkdirs();
                versionMarker.createNewFile();
                SharedPreferences prefs = getSharedPreferences("zx", Context.MODE_PRIVATE);
                // Only the new-version branch clears this preference; the launch-flag branch keeps
                // it.
                prefs.edit().remove("VERSION").apply();
                Log.d(TAG, "Delete Cache Files");
            } else {
                File launchFlag = new File(externalStoragePersistentDataPath + "/LaunchCheckFlag");
                if (launchFlag.exists()) {
                    File libsDir = new File(filesPath + "/ScriptOnly/il2cpp/libs/");
                    NativeUtil.deleteDir(libsDir);

                    // Remove cached il2cpp data
                    File il2cppDir = new File(externalStoragePersistentDataPath + "/il2cpp/");
                    NativeUtil.deleteDir(il2cppDir);

                    libsDir.mkdirs();
                    versionMarker.createNewFile();
                    // The flag is removed last, so if an earlier step throws, the flag stays and
                    // the wipe is retried on the next launch.
                    launchFlag.delete();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void initXCrash() {
        // A null ID becomes an empty string, so the map entry and the login query never carry
        // null.
        String uuid = Settings.System.getString(ApplicationInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (uuid == null) {
            uuid = "";
        }
        XCrashExtras.put("UUID", uuid);

        // One callback serves Java, native and ANR crashes. Extras are appended before the upload
        // parses the file, so they appear in the JSON that is sent. Uploads from here never bundle
        // backup logs.
        final ICrashCallback xCrashCallback = new ICrashCallback() {
            @Override
            public void onCrash(String logPath, String emergency) {
                Log.d(TAG, "log path: " + ((logPath != null) ? (logPath) : "(null)") + ", emergency: " + ((emergency != null) ? (emergency) : "(null)"));

                // append some custom file sections to the tombstone file
                synchronized (XCrashExtras) {
                    for (HashMap.Entry<String, String> entry : XCrashExtras.entrySet()) {
                        TombstoneManager.appendSection(logPath, entry.getKey(), entry.getValue());
                    }
                }

                if (XCrashDebugModeEnabled) {
                    debug(logPath, emergency);
                }

                sendThenDeleteCrashLog(logPath, emergency, false);
            }
        };

        Log.d(TAG, "xCrash SDK init: start");
        // initialize xCrash SDK
        String version = "";
        try {
            PackageInfo pi = ApplicationInstance.getBaseContext().getPackageManager().getPackageInfo(ApplicationInstance.getBaseContext().getPackageName(), 0);
            XCrashExtras.put("RawVersion", pi.versionName);
            version = pi.versionName;

            // Read the game version from the AppVersion file first
            try {
                String PersistentDataPath = NativeUtil.getPersistentDataPathByContext(ApplicationInstance.getApplicationContext());
                File file = new File(PersistentDataPath + "/AppVersion");
                if (file.exists()) {
                    String result = ReadFile(file);
                    if (result != null && result.length() > 0) {
                        JSONObject json = new JSONObject(result);
                        version = json.getString("AppVersion");
                        Log.e(TAG, "AppVersion " + version);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Read Version File Failed " + ex.getMessage());
            }

            XCrashExtras.put("version", version);
            // The ping is sent only when the package lookup succeeded.
            sendClientStartup(version, uuid);
        } catch (Exception e) {
            Log.e(TAG, "xCrash SDK init version failed");
            e.printStackTrace();
        }
        // Rethrow lets the system still handle each crash after the callback. Each crash kind
        // keeps at most 10 logs, with 3 placeholder files of 512 KB each.
        XCrash.init(ApplicationInstance, new XCrash.InitParameters()
                .setAppVersion(version)
                .setJavaRethrow(true)
                .setJavaLogCountMax(10)
                .setJavaCallback(xCrashCallback)
                .setNativeRethrow(true)
                .setNativeLogCountMax(10)
                .setNativeDumpAllThreads(true)
                .setNativeCallback(xCrashCallback)
                .setAnrRethrow(true)
                .setAnrLogCountMax(10)
                .setAnrCallback(xCrashCallback)
                .setPlaceholderCountMax(3)
                .setPlaceholderSizeKb(512)
                .setLogFileMaintainDelayMs(1000));
        Log.d(TAG, "xCrash SDK init: end");

        // get all java, native and ANR tombstones
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] tombstones = TombstoneManager.getAllTombstones();
                boolean first = true;
                for (File tombstone : tombstones) {
                    sendThenDeleteCrashLog(tombstone.getAbsolutePath(), null, first);
                    first = false;
                }
            }
        }).start();
    }

    /**
     * Joins lines without separators. It returns an empty string for an empty file and null on any
     * failure, and the caller skips both.
     */
    private static String ReadFile(File file) {
        String result = "";
        try {
            FileInputStream instream = new FileInputStream(file);
            DataInputStream in = new DataInputStream(instream);
            String tempString = null;
            while ((tempString = in.readLine()) != null) {
                result += tempString;
            }
            in.close();
            instream.close();
            Log.d(TAG, "ReadFile Content " + result);

            return result;
        } catch (Exception e) {
            Log.e(TAG, "ReadFile Failed");
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Makes up to four attempts (i from 3 down to 0) and stops at the first HTTP 200. A non-200
     * reply or an exception retries at once with no delay. Only a 2-second connect timeout is set,
     * and the response body is never read.
     */
    private static void sendClientStartup(final String fVersion, final String fUUID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 3; i >= 0; i--) {
                    try {
                        String urlStr = StatServerUrl +
                                "/api/GameUserApi/GameClientLogin?versiontype=0&packtype=android" +
                                String.format("&appVersion=%s&uuid=%s", fVersion, fUUID);
                        URL url = new URL(urlStr);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(2 * 1000);// 设置连接超时时间
                        conn.setRequestMethod("GET");// 设置请求方式
                        int respCode = conn.getResponseCode();
                        conn.disconnect();
                        Log.d(TAG, "Send GameClientLogin Resp " + respCode);
                        if (respCode == 200) {
                            break;
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Send GameClientLogin Failed");
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Overwrites debug.json each time, so only the latest crash remains. mkdir creates only the
     * last path level. Errors are logged, not thrown, so the upload still runs.
     */
    private static void debug(String tombstonePath, String emergency) {
        FileWriter output = null;
        try {
            String PersistentDataPath = NativeUtil.getPersistentDataPathByContext(ApplicationInstance.getApplicationContext());
            File dir = new File(PersistentDataPath + "/tombstones/");
            if (!dir.isDirectory()) {
                dir.mkdir();
            }
            File debugFile = new File(PersistentDataPath + "/tombstones/debug.json");
            debugFile.createNewFile();

            output = new FileWriter(debugFile, false);
            JSONObject tombstone = new JSONObject(TombstoneParser.parse(tombstonePath, emergency));
            output.write(tombstone.toString());
        } catch (Exception ex) {
            Log.d(TAG, "debug failed", ex);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Builds one zip in memory. It holds the parsed tombstone as JSON, the current zx.log and,
     * when withBackup is set, every existing zx_backup_0 to zx_backup_9.log. All entries share an
     * unpadded time prefix, e.g. 14:05:09 gives 14_5_9_ followed by the epoch millis. The zip is
     * stored in uploads under the same prefix with .zip.
     */
    private static void sendThenDeleteCrashLog(String tombstonePath, String emergency, boolean withBackup) {
        try {
            String data = new JSONObject(TombstoneParser.parse(tombstonePath, emergency)).toString();

            HashMap<String, byte[]> uploads = new HashMap<>();
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            int second = now.get(Calendar.SECOND);
            long milliseconds = now.getTimeInMillis();
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                ZipOutputStream zipOut = new ZipOutputStream(baos);
                zipOut.putNextEntry(new ZipEntry(String.format("%d_%d_%d_%d.json", hour, minute, second, milliseconds)));
                zipOut.write(data.getBytes(Charset.defaultCharset()));
                String PersistentDataPath = NativeUtil.getPersistentDataPathByContext(ApplicationInstance.getApplicationContext());
                Log.i(TAG, "sendThenDeleteCrashLog " + withBackup);
                String zxLogPath = PersistentDataPath + "/Logs/zx.log";
                File zxLog = new File(zxLogPath);
                FileInputStream fis = null;
                // A missing zx.log is only logged; the zip still carries the JSON entry.
                if (zxLog.exists()){
                    try
                    {
                        fis = new FileInputStream(zxLog);
                        byte[] buf = new byte[1024];
                        zipOut.putNextEntry(new ZipEntry(String.format("%d_%d_%d_%d.log", hour, minute, second, milliseconds)));
                        int len;
                        while((len = fis.read(buf)) != -1)
                        {
                            zipOut.write(buf, 0, len);
                        }
                    } catch (Exception ex){
                        Log.e(TAG, "read zxlog failed", ex);
                    }
                    finally {
                        if (fis != null){
                            fis.close();
                        }
                    }
                } else {
                    Log.e(TAG, "zxlog not exist"+ PersistentDataPath + "/Logs/zx.log");
                }

                //打包多个备份日志
                if (withBackup){
                    for (int i = 0; i < 10; i++){
                        String backupPath =  PersistentDataPath + String.format("/Logs/zx_backup_%d.log", i);
                        File zxLogOld = new File(backupPath);
                        if (zxLogOld.exists()){
                            try
                            {
                                fis = new FileInputStream(zxLogOld);
                                byte[] buf = new byte[1024];
                                zipOut.putNextEntry(new ZipEntry(String.format("%d_%d_%d_%d_backup_%d.log", hour, minute, second, milliseconds, i)));
                                int len;
                                while((len = fis.read(buf)) != -1)
                                {
                                    zipOut.write(buf, 0, len);
                                }
                            } catch (Exception ex){
                                Log.d(TAG, "read zxlog failed", ex);
                            }
                            finally {
                                if (fis != null){
                                    fis.close();
                                }
                            }
                        }
                        
                    }
                }
                
                // close writes the zip's central directory, so toByteArray must come after it. If
                // any step above throws, uploads stays empty and an empty multipart request is
                // still posted; a 200 reply to it still deletes the tombstone.
                zipOut.closeEntry();
                zipOut.close();
                uploads.put(String.format("%d_%d_%d_%d.zip", hour, minute, second, milliseconds), baos.toByteArray());
            } catch (Exception ex) {
                Log.d(TAG, "read zxlog failed", ex);
            }

            if (baos != null) {
                baos.close();
            }

            // Android forbids network calls on the main thread, so there the upload runs on its
            // own thread with a 5-second wait. The tombstone is deleted only if getResult reports
            // true afterwards.
            if (isMainThread()) {
                PostCrashReportFiles p = new PostCrashReportFiles(uploads);
                p.start();
                p.join(5000);
                if (p.getResult()) {
                    TombstoneManager.deleteTombstone(tombstonePath);
                }
            } else {
                if (postCrashReport(uploads)) {
                    TombstoneManager.deleteTombstone(tombstonePath);
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "debug failed", ex);
        }
    }

    /**
     * Builds the multipart body by hand. The boundary is dashes plus the current millis, and each
     * map entry becomes one part whose filename is prefixed with a month_day/Crash/AOS/ folder,
     * e.g. 7 March gives 03_07/Crash/AOS/. An empty map sends only the closing boundary. It
     * returns true only for HTTP 200, and any exception gives false.
     */
    public static boolean postCrashReport(HashMap<String, byte[]> logFiles) {
        try {
            Calendar now = Calendar.getInstance();
            String boundary = "----------------------------" + now.getTimeInMillis();
            String boundaryMessage = "--" + boundary + "\r\n";
            String endBoundary = "--" + boundary + "--" + "\r\n";

            String urlString = StatServerUrl +
                    "/api/Files?versiontype=0&token=" +
                    "YOUR_UPLOAD_TOKEN";

            // 上传文件的服务器访问地址
            URL url = new URL(urlString);

            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);
            // 设置请求方式为post
            httpUrlConnection.setRequestMethod("POST");
            // 设置请求参数不使用缓存
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.connect();

            OutputStream outputStream = httpUrlConnection.getOutputStream();
            // Calendar.MONTH counts from zero, hence the +1, and %02d pads both fields to two
            // digits.
            String folder = String.format("%02d_%02d/Crash/AOS/",
                    now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
            for (HashMap.Entry<String, byte[]> entry : logFiles.entrySet()) {
                // Headers and boundaries use the platform default charset, and the zip bytes are
                // written unchanged.
                outputStream.write(boundaryMessage.getBytes());
                String partHeader = String.format("Content-Disposition:form-data;filename=\"%s\"\r\nContent-" +
                        "Type:%s\r\n\r\n", folder + entry.getKey(), "txt");
                outputStream.write(partHeader.getBytes());
                outputStream.write(entry.getValue());
                outputStream.write("\r\n".getBytes());
            }
            outputStream.write(endBoundary.getBytes());
            outputStream.flush();
            outputStream.close();
            int respCode = httpUrlConnection.getResponseCode();
            if (respCode != 200) {
                Log.d(TAG, "postCrashReport failed respCode:" + respCode);
                return false;
            }
        } catch (Exception ex) {
            Log.d(TAG, "postCrashReport failed", ex);
            return false;
        }
        return true;
    }

    /**
     * Falls back to Unknown so the version marker name is never null. A lookup failure therefore
     * shares one marker across versions.
     */
    public String getAppVersionName() {
        String versionName = null;
        try {
            versionName = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            Log.e(TAG, "GetAppVersion Exception:" + ex);
        }

        if (versionName == null) {
            versionName = "Unknown";
        }

        return versionName;
    }

    /**
     * Logs the count and returns true only when ActivityCount is exactly zero.
     */
    public static boolean IsApplicationBackground() {
        Log.d(TAG, "IsApplicationBackground ActivityCount:" + ActivityCount);
        return ActivityCount == 0;
    }
}
