/*
 * Downloads one URL to a local file on a background thread, resuming from the bytes the file
 * already holds. doInBackground first fetches the remote length. It then requests the rest with a
 * Range header, writes chunks while keeping to RateLimit bytes per second, and publishes
 * percentage, done bytes and total after each chunk. onProgressUpdate copies those into public
 * fields that the service's binder polls. onPostExecute turns the result code into status and
 * calls the static callback shared by all tasks.
 */
package com.brimemex.tzyxmznew.downloads;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends InnerAsyncTask<String, Long, Integer> {
    /**
     * The number of bytes allowed in each one-second window, which also caps each read at 1024
     * bytes. It is static, so a change applies to every task, including one already running.
     */
    public static int RateLimit = 268435455;
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILED = 1;
    public static final int TYPE_PAUSED = 2;
    public static final int TYPE_CANCELED = 3;

    public static void setCallback(DownloadTaskCallback callback) {
        DownloadTask.callback = callback;
    }

    public DownloadTask.Status status;
    private boolean isCanceled;
    public int lastProgress;
    public long doneSize;
    public long totalSize;
    public String error;
    /**
     * Static and shared by all tasks. It is called once per finished task, after status is set.
     */
    public static DownloadTaskCallback callback;

    public DownloadTask() {
        this.status = DownloadTask.Status.None;
        this.isCanceled = false;
    }

    @Override
    protected void onPreExecute() {
        this.status = DownloadTask.Status.Downloading;
    }

    @Override
    protected Integer doInBackground(String... params) {
        InputStream inStream = null;
        RandomAccessFile savedFile = null;

        try {
            this.error = "";
            long pos = 0L;
            String downloadUrl = params[0];
            String localPath = params[1];
            File localFile = new File(localPath);
            File parent = localFile.getParentFile();
            if(!parent.exists()) {
                parent.mkdir();
            }

            // Existing bytes are treated as an earlier partial download to resume from.
            if(localFile.exists()) {
                pos = localFile.length();
            }

            // Makes a separate full GET only to read the length, then closes the body without
            // reading it.
            long contentLength = this.getContentLength(downloadUrl);
            if(contentLength == 0L) {
                this.error = "File Length 0";
                return TYPE_FAILED;
            }

            // A local file longer than the remote one cannot be a prefix of it, so it is deleted
            // and the download starts again from 0.
            if(pos > contentLength) {
                localFile.delete();
                Log.d("Unity", "DownloadTask Delete Old File " + downloadUrl + " " + localPath + " " + contentLength + " " + 0);
                pos = 0L;
            }

            Log.d("Unity", "DownloadTask " + downloadUrl + " " + localPath + " " + contentLength + " " + pos);
            // Reports the resume point before any body is read. For example, 512 of 2048 bytes
            // gives 25.
            this.publishProgress(pos * 100L / contentLength, pos, contentLength);
            // A file already at full length counts as success, with no second request.
            if(pos == contentLength) {
                return TYPE_SUCCESS;
            }

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().addHeader("RANGE", "bytes=" + pos + "-").url(downloadUrl).build();
            Response response = client.newCall(request).execute();
            if(response == null) {
                this.error = "No Response";
                return TYPE_FAILED;
            }
            // An error page is not part of the file.
            if(!response.isSuccessful()) {
                this.error = "HTTP " + response.code();
                response.close();
                return TYPE_FAILED;
            }
            // A server that ignores the Range header sends the whole file with 200, so it is
            // written from the start.
            if(response.code() != 206) {
                pos = 0L;
            }

            inStream = response.body().byteStream();
            savedFile = new RandomAccessFile(localFile, "rw");
            // Writing starts at pos and overwrites instead of appending, so a 200 response
            // rewrites the file from byte 0.
            savedFile.seek(pos);
            byte[] buffer = new byte[1024];
            long readBytes = 0L;
            // End of the current one-second rate-limit window
            long periodEnd = System.currentTimeMillis() + 1000L;
            // Bytes still allowed in the current window
            long remainingBytes = RateLimit;

            while(true) {
                int read;
                // End of stream counts as success, and the byte count is not compared with
                // contentLength.
                if((read = inStream.read(buffer, 0, Math.min(1024, RateLimit))) == -1) {
                    response.body().close();
                    return TYPE_SUCCESS;
                }

                // Cancel is checked only after a successful read, so the chunk just read is
                // dropped and nothing more is written.
                if(this.isCanceled) {
                    this.error = "Canceled";
                    response.body().close();
                    return TYPE_CANCELED;
                }

                readBytes += read;
                savedFile.write(buffer, 0, read);
                // The count includes the resumed pos, so the reported progress carries on from
                // where the earlier file ended.
                long downloaded = readBytes + pos;
                this.publishProgress(downloaded * 100L / contentLength, downloaded, contentLength);
                long now = System.currentTimeMillis();
                // An expired window is reset without sleeping.
                if(now > periodEnd) {
                    periodEnd = now + 1000L;
                    remainingBytes = RateLimit;
                } else {
                    // For example, with RateLimit 2048, two 1024-byte reads in one window bring
                    // this to 0, and the thread sleeps until the window ends.
                    remainingBytes -= read;
                    if(remainingBytes <= 0L) {
                        Thread.sleep(periodEnd - now);
                        periodEnd = System.currentTimeMillis() + 1000L;
                        remainingBytes = RateLimit;
                    }
                }
            }
        } catch (SocketException socketException) {
            socketException.printStackTrace();
            this.error = "SocketException";
        } catch (Exception exception) {
            exception.printStackTrace();
            this.error = exception.getMessage();
            Log.d("Unity", "DownlaodTask Timeout");
        } finally {
            try {
                if(inStream != null) {
                    inStream.close();
                }

                if(savedFile != null) {
                    savedFile.close();
                }
            } catch (Exception closeException) {
                closeException.printStackTrace();
            }

        }

        return TYPE_FAILED;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // The values are percentage, done bytes and total, in the order publishProgress sends
        // them.
        int progress = values[0].intValue();
        this.doneSize = values[1];
        this.totalSize = values[2];
        // The percentage only rises, so getProgress never goes backwards within a task.
        if(progress > this.lastProgress) {
            this.lastProgress = progress;
        }

        this.status = DownloadTask.Status.Downloading;
    }

    @Override
    protected void onPostExecute(Integer status) {
        // TYPE_SUCCESS and any unlisted code fall through to Success.
        switch(status) {
        case TYPE_FAILED:
            this.status = DownloadTask.Status.Failed;
            break;
        case TYPE_PAUSED:
            this.status = DownloadTask.Status.Pause;
            break;
        case TYPE_CANCELED:
            this.status = DownloadTask.Status.Cancel;
            break;
        default:
            this.status = DownloadTask.Status.Success;
        }

        // Callback exceptions are printed and caught, so they never escape this method.
        try {
            if(callback != null) {
                callback.downloadCompleted();
            }
        } catch (Exception callbackException) {
            callbackException.printStackTrace();
        }

    }

    public void cancelDownload() {
        this.isCanceled = true;
    }

    /**
     * Returns 0 when the request fails, and the caller treats that as a failure.
     */
    private long getContentLength(String downloadUrl) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(downloadUrl).build();
        Response response = client.newCall(request).execute();
        if(response != null && response.isSuccessful()) {
            long contentLength = response.body().contentLength();
            response.body().close();
            return contentLength;
        } else {
            if(response != null) {
                response.close();
            }
            return 0L;
        }
    }

    public interface DownloadTaskCallback {
        void downloadCompleted();
    }

    public enum Status {
        None,
        Downloading,
        Pause,
        Cancel,
        Success,
        Failed
    }
}
