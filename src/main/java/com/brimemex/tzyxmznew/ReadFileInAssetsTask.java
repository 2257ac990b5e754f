/*
 * Streams one asset file to a static callback on a background task. Start cancels any running
 * read, reporting OnFail for it, and launches a new one; Stop does the same cancelling without
 * starting another. doInBackground reports the size from available(), then hands over the data in
 * 1 MB chunks with a 20 ms pause between them, and ends with CompleteContent or OnFail. Only one
 * task is tracked at a time, in the static Instance.
 */
package com.brimemex.tzyxmznew;

import com.brimemex.tzyxmznew.downloads.InnerAsyncTask;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;

public  class ReadFileInAssetsTask extends InnerAsyncTask<String, Long, Integer>
{
    private static  ReadFileInAssetsTask Instance;
    /**
     * Must be set before Start. doInBackground returns -1 without reading when it is null, but
     * Start and Stop call it without a null check.
     */
    private static ReadFileCallback callback;

    public interface ReadFileCallback
    {
        void ReceiveContentLength(int contentLength);
        void ReceiveData(BufferWrapper buffer, int len);
        void CompleteContent();
        void OnFail();
    }

    public static void Start(String path)
    {
        if (Instance != null)
        {
            if (Instance.getStatus() == Status.RUNNING)
            {
                Instance.cancel(true);
                callback.OnFail();
            }
            Instance = null;
        }

        Instance = new ReadFileInAssetsTask();
        Instance.execute(path);
    }

    public static void Stop()
    {
        if (Instance != null)
        {
            if (Instance.getStatus() == Status.RUNNING)
            {
                Instance.cancel(true);
                callback.OnFail();
            }
            Instance = null;
        }
    }

    public static void SetReadFileCallback(ReadFileCallback cb)
    {
        callback = cb;
    }

    private volatile boolean canceled = false;


    @Override
    protected Integer doInBackground(String... strings) {
        if (callback == null)
            return -1;
        String path = strings[0];
        try {
            InputStream is = UnityPlayer.currentActivity.getResources().getAssets().open(path);
            int size = is.available();
            callback.ReceiveContentLength(size);

            byte[] buffer = new byte[1024 * 1024];
            boolean success = true;
            BufferWrapper wrapper = new BufferWrapper();
            // The same buffer is reused for every chunk, so the callback must consume or copy the
            // first len bytes before it returns.
            wrapper.Buffer = buffer;
            int len = is.read(buffer);
            try
            {
                // Stops at end of stream, where read returns -1, or once onCancelled has set
                // canceled.
                while (len > 0 && !canceled)
                {
                    callback.ReceiveData(wrapper, len);
                    //控制接收的节奏
                    Thread.sleep(20);
                    len = is.read(buffer);
                }
            }
            catch (Exception e)
            {
                success = false;
            }

            is.close();
            // Once canceled is set, neither CompleteContent nor OnFail is sent from here; a cancel
            // through Start or Stop has already reported OnFail.
            if (canceled)
                return 0;

            if (success)
                callback.CompleteContent();
            else
                callback.OnFail();
        } catch (Exception e)
        {
            e.printStackTrace();
            callback.OnFail();
            return -1;
        }

        return 0;
    }

    @Override
    protected void onCancelled() {
        canceled = true;
        super.onCancelled();
    }

    /**
     * An inner class rather than a static one, so each wrapper keeps a reference to the task that
     * created it.
     */
    public class BufferWrapper
    {
        public  byte[] Buffer;
    }
}
