/*
 * Installs itself as the process-wide default uncaught-exception handler. For each crash it writes
 * the stack trace to a timestamped file under the app's external data directory, then passes the
 * exception to the handler that was the default before init. init both saves that earlier handler
 * and installs this one, so it must run before any crash can be recorded.
 */
package com.brimemex.tzyxmznew;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TZ_CrashHandler implements Thread.UncaughtExceptionHandler
{ 
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler; //在init时赋值；
    // CrashHandler实例
    private static TZ_CrashHandler sInstance;  //单例模式；  
    // 程序的Context对象
    private Context mContext;//在init中赋值；

    // 崩溃日志文件名前缀
    private static final String FILE_NAME = "Crash_AOS_";
    // 文件类型
    private static final String FILE_NAME_SUFFIX = ".Crash";
    // 使用Log
    private static final String TAG = "TZ_CrashHandler";
    // 日志开关
    private static final boolean DEBUG = true;
    /**
     * Cached after the first getCrashPath call, so the external storage path is resolved once.
     */
    private String mCrashPath = null;
    
    private TZ_CrashHandler() { }

    /**
     * The returned path ends in a slash, so a file name can be appended directly, as
     * dumpExceptionToSDCard does.
     */
    private final String getCrashPath() {
        if (mCrashPath != null && !mCrashPath.isEmpty())
            return mCrashPath;
        mCrashPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/"+NativeUtil.getPackageName()+"/files/crash/";
        return mCrashPath;
    }

    public static TZ_CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new TZ_CrashHandler();
        }
        return sInstance;
    }

    public void init(Context ctx) {
        // The current default is read before this object replaces it, so the system handler can
        // still be reached from uncaughtException.
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        mContext = ctx.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // 导出异常信息到SD卡中
            dumpExceptionToSDCard(ex);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs whether or not the file write succeeded, since an IOException from the dump is
        // caught above.
        ex.printStackTrace();
        // 如果系统提供了默认的异常处理器，则交给系统去结束程序
        if (mDefaultCrashHandler != null) {
            // 这里调用默认的异常处理器来处理exception
            mDefaultCrashHandler.uncaughtException(thread, ex);
        }
    }

    // 导出异常信息到SD卡
    private void dumpExceptionToSDCard(Throwable ex) throws IOException {
        File dir = new File(getCrashPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long current = System.currentTimeMillis();
        // The name has second resolution, so two crashes in the same second share a file name and
        // FileWriter overwrites the earlier one.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String time = sdf.format(new Date(current));
        File file = new File(getCrashPath()+FILE_NAME + time + FILE_NAME_SUFFIX);
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            ex.printStackTrace(pw);//运行时异常信息
            pw.close();
        } catch (Exception e) {
            Log.e(TAG, "dump crash info failed");
        }
    }
}
