/*
 * Handles a download whose size is not yet known: it requests the URL to read the content length,
 * stores size, formatted size and save path in the download record, then creates an ASDownTask,
 * registers it in the shared map under file_type + file_id, and hands it to the executor. Any
 * failure, including a status other than 200, marks the record as an error and reports that
 * through the handler.
 */
package com.brarador.buddhas.tools;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 文件大小未知时先连接取大小，再把下载任务加入任务表和执行器
 */
public class ASConnectThread implements Runnable {
    private Context context;
    private Handler handler;
    private ConcurrentHashMap<String, ASDownTask> taskMap;
    private ThreadPoolExecutor executor;
    private ASDownBean bean;
    private String filePath;

    public ASConnectThread(Context context, Handler handler, ConcurrentHashMap<String, ASDownTask> taskMap,
                           ThreadPoolExecutor executor, ASDownBean bean, String filePath) {
        this.context = context;
        this.handler = handler;
        this.taskMap = taskMap;
        this.executor = executor;
        this.bean = bean;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        // Posted before connecting, so observers see the connecting state while the request is in
        // flight.
        ASDownTask.notifyState(handler, bean, ASDownState.STATE_CONNECTION);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(bean.file_url).openConnection();
            // Connect and read each time out after 15 seconds and then end in the error path.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new Exception("http " + code);
            // getContentLength gives -1 when the length is unknown; that -1 is stored, but the
            // formatted size is computed from 0.
            bean.file_size = conn.getContentLength();
            bean.file_format_size = ASFileUtils.convertFileSize(Math.max(bean.file_size, 0));
            bean.local_path = ASDownTask.getSaveFile(bean, filePath).getAbsolutePath();
            ASDataUtil.UpdateDownLoadById(context, bean);

            ASDownTask task = new ASDownTask(context, handler, bean, filePath);
            // For example, file_type 1 and file_id "42" give the key "142".
            taskMap.put(bean.file_type + bean.file_id, task);
            executor.execute(task);
        } catch (Exception e) {
            Log.e("ASConnectThread", "connect " + bean.file_url + " failed: " + e);
            bean.downloadState = ASDownState.STATE_ERROR;
            ASDataUtil.UpdateDownLoadById(context, bean);
            ASDownTask.notifyState(handler, bean, ASDownState.STATE_ERROR);
        } finally {
            // The probe connection is closed on both success and failure.
            if (conn != null) conn.disconnect();
        }
    }
}
