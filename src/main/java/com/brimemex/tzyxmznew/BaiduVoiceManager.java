/*
 * Connects a speech recognizer to Unity. The constructor stores the activity and publishes the
 * instance. Init must run before any other call, because it builds the Handler and the
 * MyRecognizer that the other methods use. startRecord passes the stored credentials and model ids
 * to the recognizer. Recognizer events come back as Messages on the handler, and handleMsg parses
 * each one as JSON and forwards it by event name to methods on the Unity object "Boot". Release
 * frees the recognizer through the static instance and then clears it.
 */
package com.brimemex.tzyxmznew;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduVoiceManager {
    private static final String TAG = "BaiduVoice";
    /**
     * Set by the constructor, so the static Release reaches the most recently built manager.
     */
    public static BaiduVoiceManager mInstance = null;

    protected Handler handler;

    protected MyRecognizer myRecognizer;

    private Activity u3dActivity;
    // 此处appId，apiKey及secretKey的值需要用户自己修改
    private String appId = "";
    private String apiKey = "";
    private String secretKey = "";
    /**
     * Defaults used by startRecord unless SetSdkKeys replaces them; sent as "pid" and "lm_id".
     */
    private int pid = 1537;
    private int lmid = 13167;

    protected boolean enableOffline = false;

    public BaiduVoiceManager(Activity u3dActivity) {
        mInstance = this;
        this.u3dActivity = u3dActivity;
    }

    public void Init() {
        // Built with no Looper argument, so it binds to the looper of the thread that calls Init,
        // and handleMsg runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMsg(msg);
            }
        };

        // The listener posts recognizer events to this handler, which leads them into handleMsg.
        MessageStatusRecogListener recogListener = new MessageStatusRecogListener(handler);
        myRecognizer = new MyRecognizer(u3dActivity, recogListener);
    }

    /**
     * Only stores the values; they apply from the next startRecord, not to a recording already
     * running.
     */
    public void SetSdkKeys(String appId, String apiKey, String secretKey, int pid, int lmid)
    {
        this.appId = appId;
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.pid = pid;
        this.lmid = lmid;
    }

    protected void handleMsg(Message msg) {

        // msg.obj must be JSON text with an "event" field. Events other than the four below are
        // dropped silently, and a malformed payload or a missing key is only printed.
        if (msg.obj != null) {
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                String event = jsonObject.getString("event");
                if (event.equals("asr.partial.final")) {
                    UnityPlayer.UnitySendMessage("Boot", "OnBaiduVoiceFinalResult", jsonObject.getString("ret"));
                    // After the final result, Unity also gets the path of the PCM file that
                    // startRecord asked the recognizer to write; the path is built the same way
                    // there.
                    UnityPlayer.UnitySendMessage("Boot", "OnBaiduVocieAudioData", u3dActivity.getExternalCacheDir().getPath() + "/outfile.pcm");
                } else if (event.equals("asr.partial")) {
                    UnityPlayer.UnitySendMessage("Boot", "OnBaiduVociePartialResult", jsonObject.getString("ret"));
                } else if (event.equals("asr.error")) {
                    UnityPlayer.UnitySendMessage("Boot", "OnBaiduVocieError", jsonObject.getString("ret"));
                } else if (event.equals("asr.volume")) {
                    // Both volume values are joined into one string, e.g. "40" and "1234" become
                    // "40|1234".
                    UnityPlayer.UnitySendMessage("Boot", "OnBaiduVocieVolumeChange", jsonObject.getString("volumepercent") + "|" + jsonObject.getString("volume"));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "baidu voice handle msg fail.");
        }
    }

    public void startRecord() {
        final Map<String, Object> params = new HashMap<String, Object>();
        final String outfilePath = u3dActivity.getExternalCacheDir().getPath() + "/outfile.pcm";
        params.put("accept-audio-data", true);
        params.put("disable-punctuation", false);
        params.put("accept-audio-volume", true);
        params.put("vad", "touch");
        params.put("outfile", outfilePath);
        params.put("accept-audio-volume", true);
        params.put("appid", appId);
        params.put("key", apiKey);
        params.put("secret", secretKey);
        params.put("pid", pid);

        params.put("lm_id", lmid);

        // 日志中隐藏密钥
        Map<String, Object> logParams = new HashMap<String, Object>(params);
        logParams.put("key", "***");
        logParams.put("secret", "***");
        Log.i(TAG, "设置的start输入参数：" + logParams);

        myRecognizer.start(params);
    }

    public void stopRecord() {
        myRecognizer.stop();
    }

    public void cancelRecord() {
        myRecognizer.cancel();
    }

    /**
     * Static so it can be called without a reference. It returns early when no manager exists, and
     * clearing mInstance makes a second call a no-op. Init must have run first, since myRecognizer
     * is used directly.
     */
    public static void Release() {
        if (mInstance == null)
            return;
        mInstance.myRecognizer.release();
        mInstance = null;
    }
}
