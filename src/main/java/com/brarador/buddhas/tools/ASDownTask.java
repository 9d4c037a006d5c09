/*
 * Downloads one file over HTTP on the calling thread and resumes from the length of any partial
 * file already saved. It reports progress by posting the same mutable bean to a Handler, with the
 * state as the message's what. cancle sets a volatile flag that the read loop checks after every
 * read. A cancelled task exits without posting anything, leaving state handling to the receiver.
 */
package com.brarador.buddhas.tools;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到 filePath 目录，已有部分文件时从断点续传；状态和进度通过 handler 发给 ASDownService
 */
public class ASDownTask implements Runnable {
    private static final String TAG = "ASDownTask";
    //进度消息的最小间隔
    private static final long NOTIFY_INTERVAL = 500;

    private Context context;
    private Handler handler;
    private ASDownBean bean;
    private String filePath;
    /**
     * Volatile because cancle is called from another thread while run loops on the download
     * thread.
     */
    private volatile boolean isCancel = false;

    public ASDownTask(Context context, Handler handler, ASDownBean bean, String filePath) {
        this.context = context;
        this.handler = handler;
        this.bean = bean;
        this.filePath = filePath;
    }

    //取消后线程静默退出，状态由 ASDownService 处理
    public void cancle() {
        isCancel = true;
    }

    /**
     * Writes the state into the bean before posting, so the message's what and bean.downloadState
     * always agree.
     */
    static void notifyState(Handler handler, ASDownBean bean, int state) {
        bean.downloadState = state;
        handler.sendMessage(handler.obtainMessage(state, bean));
    }

    /**
     * The extension comes from bean.extname, else it is guessed from the URL, and it is omitted
     * when both are empty. For example, type 2, id 15 and a URL ending in .mp3 give 2_15.mp3. The
     * directory is created as a side effect.
     */
    static File getSaveFile(ASDownBean bean, String filePath) {
        String ext = !TextUtils.isEmpty(bean.extname) ? bean.extname : MimeTypeMap.getFileExtensionFromUrl(bean.file_url);
        File dir = new File(filePath);
        dir.mkdirs();
        return new File(dir, bean.file_type + "_" + bean.file_id + (TextUtils.isEmpty(ext) ? "" : "." + ext));
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            File file = getSaveFile(bean, filePath);
            bean.local_path = file.getAbsolutePath();
            // The bytes already on disk become the resume offset.
            long start = file.exists() ? file.length() : 0;
            // Reports the file as complete with no request at all, but only when the expected size
            // is known (above zero) and already reached.
            if (bean.file_size > 0 && start >= bean.file_size) {
                bean.currentSize = bean.file_size;
                notifyState(handler, bean, ASDownState.STATE_DOWNLOADED);
                return;
            }
            conn = (HttpURLConnection) new URL(bean.file_url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Requests the rest of the file; start 1000 sends bytes=1000-.
            if (start > 0) conn.setRequestProperty("Range", "bytes=" + start + "-");
            int code = conn.getResponseCode();
            // A 200 means the server sent the full body despite the Range header, so the offset
            // drops to 0. A 206 keeps the offset, and any other code goes to the error path.
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0; //服务器不支持断点，从头下载
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new Exception("http " + code);
            }
            // Content length counts only this response's bytes, so the total is start plus length.
            // For example, start 1000 and length 4000 give 5000. A length of -1, meaning unknown,
            // leaves file_size unchanged.
            long length = conn.getContentLength();
            if (length > 0) {
                bean.file_size = start + length;
                bean.file_format_size = ASFileUtils.convertFileSize(bean.file_size);
            }
            bean.currentSize = start;
            notifyState(handler, bean, ASDownState.STATE_DOWNLOADING);

            // setLength cuts the file back to start (to zero after a 200), so stale bytes past the
            // offset never survive, and writing continues from there.
            raf = new RandomAccessFile(file, "rw");
            raf.setLength(start);
            raf.seek(start);
            is = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int len;
            long lastNotify = System.currentTimeMillis();
            while ((len = is.read(buffer)) != -1) {
                // Returns before writing the buffer just read and without posting any state.
                if (isCancel) return;
                raf.write(buffer, 0, len);
                bean.currentSize += len;
                long now = System.currentTimeMillis();
                if (now - lastNotify >= NOTIFY_INTERVAL) {
                    lastNotify = now;
                    notifyState(handler, bean, ASDownState.STATE_DOWNLOADING);
                }
            }
            if (isCancel) return;
            // Without a content length, the final size is whatever was actually read.
            if (bean.file_size <= 0) bean.file_size = bean.currentSize;
            notifyState(handler, bean, ASDownState.STATE_DOWNLOADED);
        } catch (Exception e) {
            Log.e(TAG, "download " + bean.file_url + " failed: " + e);
            // A cancel that surfaces as an exception, such as a closed stream, also exits
            // silently.
            if (isCancel) return;
            bean.downloadState = ASDownState.STATE_ERROR;
            // Stores the error state through ASDataUtil before posting it to the handler.
            ASDataUtil.UpdateDownLoadById(context, bean);
            notifyState(handler, bean, ASDownState.STATE_ERROR);
        } finally {
            try {
                if (is != null) is.close();
                if (raf != null) raf.close();
            } catch (Exception ignored) {
            }
            // Disconnect sits outside the inner try so it runs even when closing a stream throws.
            if (conn != null) conn.disconnect();
        }
    }
}
