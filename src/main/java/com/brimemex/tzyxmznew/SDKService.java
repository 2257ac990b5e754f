/*
 * Bridges calls from Unity's C# side into Android code, and opens channels chosen by exact matches
 * on Build.MANUFACTURER. jniCall packs a function name and a JSON string into a Message for the
 * handler created in init; handleMessage passes them to onFuncCall, which runs the matching method
 * on the activity's UI thread. jniCallSync instead answers on the caller's thread and returns a
 * string. When the manufacturer equals the vivo constant, init connects a LocalSocket on one
 * HandlerThread and then starts a read loop on a second one. That loop forwards each chunk it
 * reads to Unity, while SendInfoToVivo writes JSON to the same socket from the first thread. The
 * static instance and activity are set by init and cleared by OnDestroy, so jniCall does nothing
 * before init and after OnDestroy.
 */
package com.brimemex.tzyxmznew;

import android.app.Activity;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
* SDK封装类
 一般功能（需要在UI线程中执行的功能）都放在SDKService中
 */


public class SDKService {
    public final static String TAG = "SDKService";

    /**
     * Created in init; jniCall treats a null handler as "not initialized" and drops the call.
     */
    public Handler handler = null;

    /**
     * The only message code handleMessage acts on; any other what value is ignored.
     */
    public final static int MSG_FUNC_CALL = 301;

    /**
     * Bundle keys shared by doCall, which writes them, and handleMessage, which reads them;
     * changing one side alone makes the other read null.
     */
    public final static String ParamJson = "paramJson";
    public final static String FunctionName = "FunctionName";

    // 华为sdk初始化结果
    private boolean isGameKitRegisterSucc = false;

    // 注册使用的句柄
    private Handler mGameKitHandler = null;
    private Runnable mGameKitRegisterRunnable = null;
    private Runnable mGameKitRunnable = null;
    private Runnable mGameKitUpdateGameInfoRunnable = null;
    /**
     * Started by InitGameKit and stopped with quitSafely in OnDestroy.
     */
    private HandlerThread mHWHandlerThread = null;

    // vivo的socket,还有需要的句柄
    private LocalSocket mVivoSendSocket = new LocalSocket();

    /**
     * Runs on mVivoHandlerThread; the connect task and every SendInfoToVivo write are posted here,
     * so writes queue behind the connect in post order.
     */
    private Handler mVivoHandler;
    /**
     * Set only inside the posted tasks, so OnDestroy has a stream to close only after a send or
     * listen task has run.
     */
    private OutputStream mVivoOutputStream = null;
    /**
     * Has its own thread because the listen task blocks in read while the socket is open; on
     * mVivoHandler it would hold up every queued send.
     */
    private Handler mVivoListenHandler;
    private InputStream mVivoInputStream = null;

    private Runnable mVivoConnectRunnable = null;
    private Runnable mVivoRunnable = null;
    private HandlerThread mVivoHandlerThread = null;
    private Runnable mVivoListenRunnable = null;
    private HandlerThread mVivoListenHandlerThread = null;

    /**
     * Static so the static jniCall path and the instance methods reach the same activity; null
     * after OnDestroy.
     */
    private static Activity mUnity3DActivity;
    private static SDKService mSDKServiceInstance;

    /**
     * Creates an instance lazily without calling init, so that instance has a null handler until
     * init runs on it.
     */
    public static SDKService getInstance() {
        if(null == mSDKServiceInstance ){
            mSDKServiceInstance = new SDKService();
        }
        return mSDKServiceInstance;
    }

    // 游戏 入口
    public void init(Activity unityActivity) {

        Log.d(TAG, "SDKService Init.");
        // Makes this object the one jniCall dispatches to, replacing any instance getInstance
        // built earlier.
        mSDKServiceInstance = this;
        mUnity3DActivity = unityActivity;

        // The no-argument Handler binds to the Looper of the thread calling init, so init must run
        // on a thread that has one; queued calls are handled there and then reposted to the UI
        // thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Catching Throwable keeps an exception from onFuncCall, such as a null activity,
                // from escaping handleMessage onto the Looper's thread.
                try {
                    switch (msg.what) {
                        case MSG_FUNC_CALL:
                            Bundle b = msg.getData();
                            String funcName = b.getString(FunctionName);
                            String paramJson = b.getString(ParamJson);
                            onFuncCall(funcName, paramJson);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        // The manufacturer checks are exact, case-sensitive matches against different strings, so
        // at most one of these two setups runs on a device.
        if (isHuaweiDevice()) {
            InitGameKit();
        }
        if (isVivoDevice()) {
            ConnectVivoSocket();
        }
    }

    /**
     * Each step is null-guarded, so this works whether or not the Huawei or vivo setup ran; all
     * steps share one try, so an exception from any close skips the rest, including clearing the
     * static fields.
     */
    public void OnDestroy() {
        try{
            if (mHWHandlerThread != null)
            {
                mHWHandlerThread.quitSafely();
            }

            if(isXiaomiDevice())
            {
                unRegisterMiThermalChangedListener();
            }

            if (mVivoOutputStream != null)
            {
                mVivoOutputStream.close();
            }
            if (mVivoInputStream != null)
            {
                mVivoInputStream.close();
            }
            if (mVivoSendSocket != null)
            {
                mVivoSendSocket.close();
            }
            if (mVivoHandlerThread != null)
            {
                mVivoHandlerThread.quitSafely();
            }
            if (mVivoListenHandlerThread != null)
            {
                if (mVivoListenRunnable != null)
                {
                    // removeCallbacks only drops a pending post of the listen task; it does not
                    // stop a read loop that is already running.
                    mVivoListenHandler.removeCallbacks(mVivoListenRunnable);
                }
                mVivoListenHandlerThread.quitSafely();
            }

            // With these cleared, later jniCall calls return early instead of queuing work.
            mSDKServiceInstance = null;
            mUnity3DActivity = null;
            Log.i(TAG, "-------SDKService Destory end.");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only queues the call, so it returns to C# before the named method has run.
     */
    public static void jniCall(String funcName, String paramJson){
        Log.i(TAG, "jniCall:"+ funcName +", paramJson:"+paramJson);
        if( null == mSDKServiceInstance || null == mSDKServiceInstance.handler){
            Log.e(TAG, "SDKService instance is null.");
            return;
        }
        mSDKServiceInstance.doCall(funcName,paramJson);//接收函数名和参数（json）
    }

    private void doCall(String funcName, String paramJson) {
        Message msg = new Message();
        msg.what = MSG_FUNC_CALL;
        Bundle b = new Bundle();
        b.putString(ParamJson, paramJson);
        b.putString(FunctionName, funcName);
        msg.setData(b);
        // sendMessage appends to the handler's queue, so calls run in the order jniCall received
        // them.
        handler.sendMessage(msg);
    }

    /*
    在UI线程中按函数名调用，未知的函数名只记录错误
     */
    public void onFuncCall(final String func, final String paramJson) {
        // A known name calls its method; names outside this list are logged as errors. If
        // OnDestroy has already cleared the activity, runOnUiThread throws, and handleMessage's
        // catch logs the exception.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                switch (func) {
                    case "updateGameInfo_HWGameKit": updateGameInfo_HWGameKit(paramJson); break;
                    case "getAppInfo_HWGameKit": getAppInfo_HWGameKit(); break;
                    case "XMUpdateGameInfo": XMUpdateGameInfo(paramJson); break;
                    case "registerMiThermalChangedListener": registerMiThermalChangedListener(); break;
                    case "unRegisterMiThermalChangedListener": unRegisterMiThermalChangedListener(); break;
                    case "SendInfoToVivo": SendInfoToVivo(paramJson); break;
                    default:
                        Log.e(TAG, "error jni call: func="+ func);
                }
            }
        };
        //调用了runOnUiThread方法
        mUnity3DActivity.runOnUiThread(runnable);//主线程执行，run方法
    }

    /*----------------下面的是可以从c#调用activity中的函数----begin---------*/

    public static String jniCallSync(String funcName, String paramJson) {
        // Runs on the caller's thread and returns straight to C#. Only "testRet" is matched; any
        // other name, e.g. "foo", returns "Miss Match Function Name:foo".
        Log.e(TAG, "----jniCall：" + funcName + " " + paramJson);

        if("testRet".equals(funcName)){
            // getInstance here can create an instance even when init never ran, since testRet
            // needs no initialized state.
            return getInstance().testRet(paramJson);
        }

        return  "Miss Match Function Name:"+funcName;//没有找到函数方法
    }

    /**测试方法-----------begin------*/
    public String testRet(String paramJson){
        return "i am test function.";
    }

    private void parseParamJson(String paramJson){
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            String msg = jsonObject.getString("msg");
            int code = jsonObject.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**测试方法---------------end------------*/


    public static void sendJsonToUnity() {
        try {
            JSONObject objSend = new JSONObject();
            objSend.put("code", "-1");
            objSend.put("msg", "fail");
            Log.d(TAG, "Send message to Unity3D: " + objSend.toString());
            // Sends the fixed object with code "-1" (a string, not a number) and msg "fail" to
            // method OnDefineFunction on the Unity GameObject named AndroidListener.
            UnityPlayer.UnitySendMessage("AndroidListener", "OnDefineFunction", objSend.toString());//通过名称在C#中对方法进行调用
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void InitGameKit()
    {
        // 初始化信息 初始化handler
        mHWHandlerThread = new HandlerThread("GameKitHandlerThread");
        mHWHandlerThread.start();
        // The handler is bound to the new thread's Looper, so the thread must be started before
        // getLooper is called.
        mGameKitHandler = new Handler(mHWHandlerThread.getLooper());

        // 注册游戏
        registerGame_HWGameKit();
    }

    // --------------
    /**
     * 连接vivo
     */
    private void ConnectVivoSocket() {
        // Vivo 的 初始化
        mVivoHandlerThread = new HandlerThread("VivoHandlerThread");
        mVivoHandlerThread.start();
        mVivoHandler = new Handler(mVivoHandlerThread.getLooper());

        // listen
        mVivoListenHandlerThread = new HandlerThread("mVivoListenHandlerThread");
        mVivoListenHandlerThread.start();
        mVivoListenHandler = new Handler(mVivoListenHandlerThread.getLooper());
        mVivoConnectRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A LocalSocketAddress built from a name alone uses the abstract namespace;
                    // the listen loop is started only after connect succeeds, so a failed connect
                    // leaves nothing reading.
                    mVivoSendSocket.connect(new LocalSocketAddress("perfsdkmon"));
                    ListenVivoCallback();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mVivoHandler.removeCallbacks(mVivoConnectRunnable);
            }
        };
        if (mVivoHandler != null) {
            mVivoHandler.post(mVivoConnectRunnable);
        }
    }

    public void SendInfoToVivo(final String paramJson)
    {
        mVivoRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    mVivoOutputStream = mVivoSendSocket.getOutputStream();
                    if (mVivoOutputStream != null)
                    {
                        // getBytes uses the platform default charset, and the bytes are written
                        // with no length prefix or delimiter between payloads.
                        mVivoOutputStream.write(paramJson.getBytes());
                        mVivoOutputStream.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mVivoHandler.removeCallbacks(mVivoRunnable);
            }
        };
        if (mVivoHandler != null)
        {
            mVivoHandler.post(mVivoRunnable);
        }
    }

    /**
     * Posts one task that blocks reading for the life of the connection; read returns -1 only at
     * end of stream, which ends the loop and leaves the listen thread idle.
     */
    public void ListenVivoCallback()
    {
        mVivoListenRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    mVivoInputStream = mVivoSendSocket.getInputStream();
                    int n;
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();//缓冲区
                    // Each read takes at most 502 bytes and is forwarded on its own, so a longer
                    // message reaches Unity as several calls, and one read may hold parts of two
                    // messages.
                    byte[] buffer = new byte[502];
                    Log.d("PerfSdkListen", "parseJson ");

                    while ((n = mVivoInputStream.read(buffer)) != -1)
                    {
                        Log.d("PerfSdkListen", "PerfSdkListen socket read n= " + n);
                        outStream.write(buffer, 0, n);//缓冲区写数据
                        String result = new String(outStream.toByteArray());//转字符串
                        // Resetting after each chunk keeps the buffer to one read's bytes, so each
                        // UnitySendMessage carries only new data.
                        outStream.reset();//清空缓存区
                        Log.d(TAG, "PerfSdkListen socket read n string= " + result);
                        UnityPlayer.UnitySendMessage("AndroidListener", "OnListenVivoCallback", result);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        if (mVivoListenHandler != null)
        {
            mVivoListenHandler.post(mVivoListenRunnable);
        }
    }

    public boolean isVivoDevice(){
        Log.d(TAG, "CURR MANUFACTURER:"+Build.MANUFACTURER);

        // equals is case-sensitive, so only a manufacturer reported exactly as "vivo" takes the
        // socket path.
        return Build.MANUFACTURER.equals(MANUFACTURER_VIVO);
    }

    public boolean isHuaweiDevice(){
        return Build.MANUFACTURER.equals(MANUFACTURER_HUAWEI);
    }

    public boolean isXiaomiDevice() { return Build.MANUFACTURER.equals(MANUFACTURER_XIAOMI); }

    public void XMUpdateGameInfo(String paramJson)
    {

    }

    public void getAppInfo_HWGameKit()
    {

    }

    public void registerGame_HWGameKit()
    {

    }

    // ----------------下面的是可以从c#调用activity中的函数----end---------
    public void GetTemperature()
    {

    }

    public void updateGameInfo_HWGameKit(String paramJson)
    {

    }

    // 注册小米温度变化监听
    public void registerMiThermalChangedListener()
    {

    }

    // 解除对小米设备温度变化监听
    public void unRegisterMiThermalChangedListener()
    {

    }

    // 手机厂商（Build.MANUFACTURER）
    private static final String MANUFACTURER_HUAWEI = "Huawei";//华为
    /**
     * Compared with Build.MANUFACTURER using exact equals; only the Huawei, Xiaomi and vivo values
     * are read in this class.
     */
    private static final String MANUFACTURER_MEIZU = "Meizu";//魅族
    private static final String MANUFACTURER_XIAOMI = "Xiaomi";//小米
    private static final String MANUFACTURER_SONY = "Sony";//索尼
    private static final String MANUFACTURER_OPPO = "OPPO";
    private static final String MANUFACTURER_LG = "LG";
    private static final String MANUFACTURER_VIVO = "vivo";
    private static final String MANUFACTURER_SAMSUNG = "samsung";//三星
    private static final String MANUFACTURER_LENOVO = "LENOVO";//联想
    private static final String MANUFACTURER_ZTE = "ZTE";//中兴
    private static final String MANUFACTURER_YULONG = "YuLong";//酷派
    private static final String MANUFACTURER_LETV = "Letv";


}
