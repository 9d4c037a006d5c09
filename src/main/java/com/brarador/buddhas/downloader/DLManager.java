/*
 * Downloads one file per URL on a cached thread pool and reports to an IDListener on the main
 * thread. dlStart validates the request and registers the task in mTasks, keyed by URL. download
 * opens the connection and streams the body into a .tmp file through runThread, which is renamed
 * on success. TaskListener turns byte counts into posted progress, stop and finish callbacks. Each
 * end path removes the task from mTasks, after which the same URL can be started again. dlCancel
 * only raises stop flags that the copy loop polls.
 */
package com.brarador.buddhas.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brarador.buddhas.downloader.interfaces.IDListener;
import com.brarador.buddhas.utils.RegHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载管理: 每个url一个任务, 回调在主线程
 */
public class DLManager {

    private static DLManager instance;

    private final Context mContext;
    private final Map<String, DLInfo> mTasks = new ConcurrentHashMap<>();
    private final ExecutorService mPool = Executors.newCachedThreadPool();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private DLManager(Context context) {
        // Keeps the application context so the singleton does not hold on to the Activity that
        // first created it.
        mContext = context.getApplicationContext();
    }

    public static synchronized DLManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLManager(context);
        }
        return instance;
    }

    /**
     * Checks run in order: the URL must start with http, must not already be in mTasks, the
     * network must be up, and the directory must exist or be creatable. Each failure posts onError
     * and registers nothing.
     */
    public void dlStart(String url, String dirPath, String fileName, final IDListener listener) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            error(listener, DLError.ERROR_INVALID_URL, "url无效: " + url);
            return;
        }
        if (mTasks.containsKey(url)) {
            error(listener, DLError.ERROR_REPEAT_URL, "任务已在下载: " + url);
            return;
        }
        if (!RegHelper.isNetwork(mContext)) {
            error(listener, DLError.ERROR_NOT_NETWORK, "网络未连接");
            return;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            error(listener, DLError.ERROR_CREATE_FILE, "无法创建目录: " + dirPath);
            return;
        }
        final DLInfo info = new DLInfo(url, new File(dir, fileName), listener);
        mTasks.put(url, info);
        // onPrepare runs synchronously on the caller's thread, while every later callback, errors
        // included, is posted to the main thread.
        listener.onPrepare();
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        });
    }

    public void dlCancel(String url) {
        DLInfo info = mTasks.get(url);
        if (info != null) {
            // Sets both flags because the thread info may not exist yet. download copies
            // info.isStop into the thread it creates, so an early cancel still stops the copy.
            info.isStop = true;
            if (info.thread != null) info.thread.isStop = true;
        }
    }

    private void error(final IDListener listener, final int code, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(code, msg);
            }
        });
    }

    private void download(final DLInfo info) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(info.baseUrl).openConnection();
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(30 * 1000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                mTasks.remove(info.baseUrl);
                error(info.listener, DLError.ERROR_CANNOT_GET_URL, "HTTP " + code);
                return;
            }
            // After getResponseCode the connection URL reflects any redirect that was followed,
            // and that is what onStart reports as realUrl.
            info.realUrl = conn.getURL().toString();
            info.totalBytes = conn.getContentLength();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    info.listener.onStart(info.file.getName(), info.realUrl, info.totalBytes);
                }
            });
            info.thread = new DLThreadInfo(info.file.getName(), 0, info.totalBytes - 1);
            info.thread.isStop = info.isStop;
            runThread(info.thread, conn.getInputStream(), new File(info.file.getPath() + ".tmp"), new TaskListener(info));
        } catch (Exception e) {
            mTasks.remove(info.baseUrl);
            // Also catches I/O failures thrown from the copy loop, so a broken stream ends as
            // ERROR_OPEN_CONNECT and frees the URL.
            error(info.listener, DLError.ERROR_OPEN_CONNECT, e.toString());
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    // 读取一个区间写入文件, 通过 IDLThreadListener 报告
    private void runThread(DLThreadInfo thread, InputStream in, File out, IDLThreadListener listener) throws Exception {
        FileOutputStream fos = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // The flag is checked only after a read returns, so a stop takes effect with the
                // next chunk. That chunk is discarded along with the partial .tmp file.
                if (thread.isStop) {
                    fos.close();
                    out.delete();
                    listener.onStop(thread);
                    return;
                }
                fos.write(buffer, 0, len);
                thread.start += len;
                listener.onProgress(len);
            }
        } finally {
            fos.close();
            in.close();
        }
        listener.onFinish(thread);
    }

    private class TaskListener implements IDLThreadListener {
        private final DLInfo info;
        private int lastPercent = -1;

        TaskListener(DLInfo info) {
            this.info = info;
        }

        @Override
        public void onStop(DLThreadInfo threadInfo) {
            mTasks.remove(info.baseUrl);
            final int curr = info.currentBytes;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    info.listener.onStop(curr);
                }
            });
        }

        @Override
        public void onFinish(DLThreadInfo threadInfo) {
            mTasks.remove(info.baseUrl);
            File tmp = new File(info.file.getPath() + ".tmp");
            // Removes any previous file at the target path so the rename can replace it. If
            // renaming still fails, the task ends with ERROR_CREATE_FILE instead of onFinish.
            info.file.delete();
            if (!tmp.renameTo(info.file)) {
                error(info.listener, DLError.ERROR_CREATE_FILE, "无法保存文件: " + info.file);
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    info.listener.onFinish(info.file);
                }
            });
        }

        @Override
        public void onProgress(int size) {
            info.currentBytes += size;
            final int curr = info.currentBytes;
            final int total = info.totalBytes;
            // Uses long arithmetic so curr * 100 cannot overflow int on large files; for example,
            // 5,000 of 20,000 bytes gives 25. Only a change of percent is posted, and starting
            // from -1 makes the first chunk always report. With an unknown length the percent
            // stays 0, so it is posted once.
            final int percent = total > 0 ? (int) (curr * 100L / total) : 0;
            if (percent == lastPercent) return;
            lastPercent = percent;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    info.listener.onProgress(curr, total, percent);
                }
            });
        }
    }
}
