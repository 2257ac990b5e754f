/*
 * Static device queries. getCpuAbi returns the supported ABIs as a comma-separated list.
 * getCpuName reads a CPU name once from /proc/cpuinfo and caches it in a static field. getOpenGLES
 * returns the OpenGL ES version from the device configuration of the current Unity activity.
 * getApps returns the package names of launcher activities, leaving out any package whose name
 * contains "com.android".
 */
package com.brimemex.tzyxmznew;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class DeviceUtils {
    /**
     * Cache for getCpuName: null means the file has not been read yet, while "" means the file had
     * none of the recognised keys.
     */
    private static String cpuName;

    public static String getCpuAbi()
    {
        // Builds e.g. "arm64-v8a, armeabi-v7a" for two ABIs. The separator goes only between
        // entries, so one ABI gives no comma and no ABIs give "".
        StringBuffer abiNames = new StringBuffer();
        int count = Build.SUPPORTED_ABIS.length;
        for (int i = 0; i < count; i++) {
            abiNames.append(Build.SUPPORTED_ABIS[i]);
            if (i < count - 1) {
                abiNames.append(", ");
            }
        }

        return abiNames.toString();
    }

    public static String getCpuName()
    {
        FileReader fr;
        try {
            if (cpuName == null) {
                String mName = null;
                String mHardware = null;
                String mProcessor = null;
                fr = new FileReader("/proc/cpuinfo");
                BufferedReader reader = new BufferedReader(fr);
                String line;
                while ((line = reader.readLine()) != null) {
                    // Splits at the first colon and the whitespace after it, with a limit of 2 so
                    // values that contain colons stay whole. For example, "Hardware\t: Foo" gives
                    // the key "Hardware\t", which trim reduces to "Hardware".
                    String[] infos = line.split(":\\s+", 2);
                    // When a key repeats, the last line wins, since each match overwrites the
                    // earlier one.
                    if (infos.length >= 2 && "Hardware".equals(infos[0].trim())) {
                        mHardware = infos[1];
                    } else if (infos.length >= 2 && "Processor".equals(infos[0].trim())) {
                        mProcessor = infos[1];
                    } else if (infos.length >= 2 && "model name".equals(infos[0].trim())) {
                        mName = infos[1];
                    }
                }
                reader.close();
                // Priority is Hardware, then Processor, then model name, whatever order the lines
                // come in.
                if (mHardware != null) {
                    cpuName = mHardware;
                } else if (mProcessor != null) {
                    cpuName = mProcessor;
                } else if (mName != null) {
                    cpuName = mName;
                } else {
                    cpuName = "";
                }
            }

            return cpuName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static int getOpenGLES() {
        ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x30002 means ES 3.2.
        return info.reqGlEsVersion;
    }

    /**
     * 获取已安装的启动器应用包名
     *
     * @param context 上下文
     * @return 返回以逗号分隔的包名
     */
    public static String getApps(Context context) {
        PackageManager pManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> list = pManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        int count = list.size();
        String appNameStr = "";
        for (int i = 0; i < count; i++) {
            ResolveInfo resolveInfo = list.get(i);
            String packageStr = resolveInfo.activityInfo.name;
            String appstr = resolveInfo.loadLabel(pManager).toString();
            String pName = resolveInfo.activityInfo.packageName;
            // Skips a package whose name contains "com.android" anywhere, not only as a prefix.
            if (pName.indexOf("com.android") < 0) {
                // Deduplicates by substring search, so a name contained in one already listed,
                // e.g. "a.b" after "a.b.c", is skipped as well.
                if (appNameStr.indexOf(pName) < 0)
                    appNameStr += pName + ",";
            }
        }
        // Removes the trailing comma; with no matches the result stays "".
        if (!"".equals(appNameStr)) {
            appNameStr = appNameStr.substring(0, appNameStr.length() - 1);
        }
        return appNameStr;
    }
}
