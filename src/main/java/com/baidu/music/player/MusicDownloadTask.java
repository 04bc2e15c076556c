package com.baidu.music.player;

import com.baidu.music.net.HttpHelper;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.FileUtil;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads mDownloadUrl into mTempFile. After resume(), a new run continues from mDownloadSize
 * using a Range header.
 */
public class MusicDownloadTask implements Runnable {

    private static final String TAG = "MusicDownloadTask";
    protected int priority = android.os.Process.THREAD_PRIORITY_DEFAULT;

    protected boolean mIsFinished;
    protected boolean mIsRunning;
    protected volatile boolean mIsCanceled;

    private String mDownloadUrl;
    protected long timeStamp;
    private static final int TIMEOUT = 60;
    /** 已下载大小 **/
    private long mDownloadSize;
    private long mContentSize;
    /** Expected total; -1 while unknown (before a reply, or while a reply gives no length). **/
    private long mSongSize = -1;
    private String mTempFile;
    private static final int BUFFER_SIZE = 1024 * 10;
    /** 是否是失败后的继续下载 **/
    private boolean mIsResume = false;

    private DefaultHttpClient mHttpClient;

    public static final String TAG_RANGE = "RANGE";

    protected MusicDownloadTaskListener listener;

    public MusicDownloadTask(String downloadUrl, String tempFile, MusicDownloadTaskListener listener) {
        this.mDownloadUrl = downloadUrl;
        this.listener = listener;
        this.mTempFile = tempFile;
        mIsCanceled = false;
    }

    /**
     * Only clears the cancel flag; it does not start anything.
     */
    public void startTask() {
        mIsCanceled = false;
    }

    /**
     * 取消当前下载任务，并删除当前临时文件
     */
    public boolean cancelTask() {
        // The temp file is deleted at once. A running download sees the flag at its next loop
        // check, and its finally block deletes the file again.
        mIsCanceled = true;
        FileUtil.deleteFile(mTempFile);
        return true;
    }

    /**
     * 当前下载任务是否被取消
     */
    public boolean isCancel() {
        return mIsCanceled;
    }

    /**
     * 设置下载监听，用于回调通知下载状态及进度信息
     */
    public void setListener(MusicDownloadTaskListener listener) {
        this.listener = listener;
    }

    /**
     * 线程下载任务
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // The lock is the class, so this check is serialized across all tasks. A task that is
        // running or finished returns without any callback.
        synchronized (MusicDownloadTask.class) {
            if (mIsRunning || mIsFinished) {
                return;
            }
            mIsRunning = true;
        }
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        
        // Returns before mIsRunning is cleared, so later run() calls on this task return
        // immediately.
        if (TextUtil.isEmpty(mDownloadUrl)) {
            if (null != listener && !mIsCanceled) {
                listener.taskFailed(this, new Exception(" url is null "));
            }
            return;
        }
        try {
            mIsFinished = false;
            download();
        } catch (Throwable ex) {
            // download() catches Exception itself, so only errors and exceptions from its finally
            // block reach here.
            if (listener != null) {
                if (mIsCanceled) {
                    listener.taskCancelled(this, ex);
                } else {
                    listener.taskFailed(this, ex);
                }
            }
        }

        // Cleared so a task that did not finish can be run again.
        mIsRunning = false;
    }

    /**
     * 当前下载任务是否已完成
     */
    public boolean isFinished() {
        return mIsFinished;
    }

    /** 重新开启下载标记 **/
    public void resume() {
        // On the next run a Range request is sent, taskStarted is skipped, and the existing temp
        // file is kept.
        mIsResume = true;
        mIsCanceled = false;
    }

    private void download() throws Exception {
        LogUtil.v(TAG, "download() ---> begin");

        HttpGet httpRequest = new HttpGet(mDownloadUrl);
        if (mIsResume) {
            // For example, with 300,000 bytes already written this is "bytes=300000-".
            String range = "bytes=" + mDownloadSize + "-";
            httpRequest.setHeader(TAG_RANGE, range);
        } else {
            // A fresh run starts the file over.
            mDownloadSize = 0;
            if (null != listener) {
                listener.taskStarted(this);
            }
        }

        InputStream is = null;
        RandomAccessFile file = null;
        try {
            mHttpClient = HttpHelper.createHttpClient(TIMEOUT, true);
            HttpResponse httpResponse = mHttpClient.execute(httpRequest);
            HttpEntity resEntity = httpResponse.getEntity();
            int responseStatusCode = httpResponse.getStatusLine().getStatusCode();
            // -1 when the server sends no length, for example with a chunked reply.
            long size = resEntity.getContentLength();

            // 403 and 405 set the cancel flag, so the finally block deletes the temp file. Any
            // other error reply fails the run and keeps the file for a later resume.
            if (responseStatusCode == HttpStatus.SC_FORBIDDEN) {
                httpRequest.abort();
                if (null != listener) {
                    listener.taskFailed(this, new Throwable("get forbidden url,can't get content!!"));
                }
                mIsCanceled = true;
                return;
            } else if (responseStatusCode == HttpStatus.SC_METHOD_NOT_ALLOWED) {
                httpRequest.abort();
                if (null != listener) {
                    listener.taskFailed(this, new Throwable("get unvailable url,can't get content!!"));
                }
                mIsCanceled = true;
                return;
            } else if (responseStatusCode != HttpStatus.SC_OK && responseStatusCode != HttpStatus.SC_PARTIAL_CONTENT) {
                httpRequest.abort();
                onError(new Throwable("http status " + responseStatusCode + ", can't get content!!"));
                return;
            }
            if (mIsResume && responseStatusCode == HttpStatus.SC_OK) {
                // The server ignored the Range header and sends the whole file: it is written from
                // the start.
                mDownloadSize = 0;
            }
            mContentSize = size;
            // Total = bytes already held + bytes in this response. For example, 300,000 + 700,000
            // = 1,000,000. Unknown (-1) when the reply gives no length.
            mSongSize = size < 0 ? -1 : mDownloadSize + mContentSize;

            is = httpResponse.getEntity().getContent();
            if (mIsCanceled) {
                return;
            }

            File f = new File(mTempFile);
            if (f.exists()) {
                // A fresh download discards the old file; a resumed one keeps it and appends at
                // mDownloadSize.
                if (!mIsResume) {
                    f.delete();
                }
            }
            file = new RandomAccessFile(mTempFile, "rw");
            if (!mIsResume && mContentSize >= 0) {
                // Preallocated to the full response length, e.g. 700,000 bytes. The length is left
                // unchanged on resume, and when the reply gives no length.
                file.setLength(mContentSize);
            }

            byte[] buf = new byte[BUFFER_SIZE];
            LogUtil.v(TAG, "download() ---> writeFile");
            synchronized (this) {
                int count;
                // Stops on cancel or end of stream. taskCompleted fires only when read returns -1
                // after every expected byte; an earlier end fails the run. Each chunk is written at
                // mDownloadSize, so writes continue where an earlier attempt stopped.
                while (!mIsCanceled && (mSongSize < 0 || mSongSize >= mDownloadSize)) {
                    count = is.read(buf);
                    if (count >= 0) {
                        file.seek(mDownloadSize);
                        file.write(buf, 0, count);
                        mDownloadSize += count;
                        if (null != listener) {
                            listener.taskProgress(this, mDownloadSize, mSongSize);
                        }
                    } else {
                        if (mSongSize < 0) {
                            // The reply gave no length: the end of the stream is the end of the file.
                            mSongSize = mDownloadSize;
                            if (null != listener) {
                                listener.taskProgress(this, mDownloadSize, mSongSize);
                            }
                        }
                        if (mDownloadSize < mSongSize) {
                            throw new IOException("connection closed after " + mDownloadSize + " of " + mSongSize + " bytes");
                        }
                        if (null != listener) {
                            listener.taskCompleted(this, null);
                        }
                        break;
                    }
                }
            }
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            httpRequest.abort();
            onError(ex);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            httpRequest.abort();
            onError(ex);
        } catch (IOException ex) {
            ex.printStackTrace();
            httpRequest.abort();
            onError(ex);
        } catch (Exception ioex) {
            ioex.printStackTrace();
            httpRequest.abort();
            onError(ioex);
        } finally {
            if (null != file) {
                file.close();
            }
            try {
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Finished once the written bytes reach the expected total.
            if (mSongSize >= 0 && mDownloadSize >= mSongSize) {
                mIsFinished = true;
            }

            if (isCancel()) {
                FileUtil.deleteFile(mTempFile);
            }
        }
        LogUtil.v(TAG, "download() ---> end");
    }

    private void onError(Throwable ex) {
        if (null != listener) {
            listener.taskFailed(this, ex);
        }
    }

    /**
     * 下载状态监听接口
     */
    public interface MusicDownloadTaskListener {

        /**
         * 当前任务开始时回调
         */
        void taskStarted(MusicDownloadTask task);

        /**
         * 返回当前任务下载进度信息
         * 
         * @param task
         *            Task instance.
         * @param downloadSize
         *            downloaded size
         * @param totalSize
         *            totalsize
         */
        void taskProgress(MusicDownloadTask task, long downloadSize, long totalSize);

        /**
         * 任务下载成功完成时回调
         * 
         * @param task
         *            Task instance.
         * @param result
         *            The data download
         */
        void taskCompleted(MusicDownloadTask task, Object result);

        /**
         * 任务下载失败出错时回调
         * 
         * @param task
         *            Task instance.
         * @param error
         *            The error occurred.
         */
        void taskFailed(MusicDownloadTask task, Throwable error);

        /**
         * 任务被取消需要停止时回调
         */
        void taskCancelled(MusicDownloadTask task, Object result);

    }

}
