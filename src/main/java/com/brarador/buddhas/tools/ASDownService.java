/*
 * Runs as a started Service that keeps a download list: each start intent carries a bean and
 * either a delete flag or a request routed by the bean's current state. Running tasks live in
 * mTaskMap, keyed by file_type joined to file_id, and their count is capped by ASDownConfig's
 * maximum. Extra beans wait in mWaitingQueue. Tasks report back through handler, which frees the
 * slot, starts the next waiting bean, records finished files through ASDBHelper and broadcasts
 * every update. Each request is written to the ASDataUtil store before it is acted on.
 */
package com.brarador.buddhas.tools;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.brarador.buddhas.App;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 管理下载任务
 */
public class ASDownService extends Service {
    private String TAG = getClass().getName();
    //正在运行的任务
    private ConcurrentHashMap<String, ASDownTask> mTaskMap = new ConcurrentHashMap<>();


    //下载执行器
    private ThreadPoolExecutor downLoadExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    //等待中的任务
    private LinkedBlockingDeque<ASDownBean> mWaitingQueue = new LinkedBlockingDeque<>();

    /**
     * Intent extra keys read by onStartCommand: the bean, the save path, and a boolean that, when
     * true, means delete.
     */
    public static final String KEY_DOWNLOAD_ENTRY = "key_download_entry";
    public static final String KEY_SAVE_FILE = "key_save_file";
    public static final String KEY_OPERATING_STATE = "key_operating_state";

    /**
     * Overwritten by every start intent, and set to null when the extra is absent; tasks built
     * afterwards use the latest value.
     */
    private String filePath;

    //线程操作更改UI
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ASDownBean downEntry = (ASDownBean) msg.obj;
            int state = msg.what;
            switch (state) {
                // Each of these four states ends a task, so its slot is released and the head of
                // the waiting queue, if any, goes through downNone, which queues it again if the
                // map is still full.
                case ASDownState.STATE_ERROR:
                case ASDownState.STATE_DELETE:
                case ASDownState.STATE_DOWNLOADED:
                case ASDownState.STATE_PAUSED:
                    Log.e("Message", "---> " + downEntry.toString());
                    mTaskMap.remove(downEntry.file_type + downEntry.file_id);
                    ASDownBean itemBean = mWaitingQueue.poll();
                    if (itemBean != null) {
                        downNone(itemBean);
                    }
                    break;
                case ASDownState.STATE_CONNECTION:
                case ASDownState.STATE_DOWNLOADING:
                    break;
            }
            // Tested on the bean's own downloadState, not msg.what; type 1 moves the record from
            // the music loader table to local music and type 2 does the same for books, each with
            // its own census code.
            if (downEntry.downloadState == ASDownState.STATE_DOWNLOADED) {// 下载完成
                if (downEntry.file_type == 1) {
                    ASDBHelper.getInstance().deleteMusicLoader(downEntry);
                    ASDBHelper.getInstance().saveMusicLocal(downEntry);
                    CensusLoader.getInstance().setAppCensusData(14, downEntry.file_id);
                } else if (downEntry.file_type == 2) {
                    ASDBHelper.getInstance().deleteLoaderBook(downEntry);
                    ASDBHelper.getInstance().saveBookLocal(downEntry);
                    CensusLoader.getInstance().setAppCensusData(15, downEntry.file_id);
                }
            }
            Log.e("ASDownService", "currentSize: " + downEntry.currentSize);
            // Sent for every message, including connection and progress states, so listeners
            // always get the bean as it is now.
            Intent intent = new Intent("ASDOWN_ITEM_UPDATE");
            intent.putExtra("ITEM_BEAN", downEntry);
            sendBroadcast(intent);
        }
    };

    /**
     * Safe to call from any thread; the handling happens later on the handler's thread.
     */
    private void notifyDownloadStateChanged(ASDownBean entry, int state) {
        Message message = handler.obtainMessage();
        message.obj = entry;
        message.what = state;
        handler.sendMessage(message);
    }

    /**
     * //判断下载任务
     */
    public void download(ASDownBean downLoadEntry) {
        // The stored row is updated if one exists for this bean, otherwise inserted, before any
        // action is taken.
        ASDownBean downLoad = ASDataUtil.getDownLoadById(getApplicationContext(), downLoadEntry);
        if (downLoad != null) {// 不为空，已存在
            ASDataUtil.UpdateDownLoadById(getApplicationContext(), downLoadEntry);
        } else {
            ASDataUtil.insertDown(getApplicationContext(), downLoadEntry);
        }
        // The state is the one the caller currently holds, so each call moves it on: downloading
        // is cancelled, paused is requeued, none is started, waiting is dequeued and marked
        // paused, error is restarted, and downloaded only shows a toast.
        switch (downLoadEntry.downloadState) {
            case ASDownState.STATE_DOWNLOADING:
                downLoading(downLoadEntry);
                break;
            case ASDownState.STATE_PAUSED:
                downPaused(downLoadEntry);
                break;
            case ASDownState.STATE_NONE:
                downNone(downLoadEntry);
                break;
            case ASDownState.STATE_WAITING:
                downWaiting(downLoadEntry);
                break;
            case ASDownState.STATE_ERROR:
                downError(downLoadEntry);
                break;
            case ASDownState.STATE_DOWNLOADED:
                Toast.makeText(App.getGlobalContext(), downLoadEntry.file_name + "->下载完毕", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "IBinder");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // The system may restart the service with a null intent, in which case nothing is done.
        if (intent != null) {
            ASDownBean downloadEntry = (ASDownBean) intent.getSerializableExtra(KEY_DOWNLOAD_ENTRY);
            filePath = intent.getStringExtra(KEY_SAVE_FILE);
            if (downloadEntry != null) {
                boolean isDelete = intent.getBooleanExtra(KEY_OPERATING_STATE, false);
                if (isDelete) {
                    deleteDownTask(downloadEntry);
                } else {
                    download(downloadEntry);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    //删除下载任务
    public void deleteDownTask(ASDownBean downEntry) {
        try {
            // The running task is removed and cancelled; if none was running, the bean is taken
            // out of the waiting queue by equals.
            ASDownTask task = mTaskMap.remove(downEntry.file_type + downEntry.file_id);
            if (task != null) {
                task.cancle();
            } else {
                mWaitingQueue.remove(downEntry);
            }
            // The DELETE message still reaches handleMessage, which starts the next waiting bean
            // and broadcasts the deletion.
            downEntry.downloadState = ASDownState.STATE_DELETE;
            ASDataUtil.DeleteDownLoadById(getApplicationContext(), downEntry);
            notifyDownloadStateChanged(downEntry, ASDownState.STATE_DELETE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //被添加到下载队列
    private void downNone(ASDownBean downLoadEntry) {
        // A bean that already has a running task is ignored.
        for (Map.Entry<String, ASDownTask> entry : mTaskMap.entrySet()) {
            if (entry.getKey().equals(downLoadEntry.file_type + downLoadEntry.file_id)) {
                return;
            }
        }
        // Example: with a limit of 3 and 3 running tasks, a fourth bean is queued, saved and
        // announced as STATE_WAITING instead of started.
        if (mTaskMap.size() >= ASDownConfig.getConfig().getMax_download_tasks()) {
            mWaitingQueue.offer(downLoadEntry);
            downLoadEntry.downloadState = ASDownState.STATE_WAITING;
            ASDataUtil.UpdateDownLoadById(getApplicationContext(), downLoadEntry);
            notifyDownloadStateChanged(downLoadEntry, ASDownState.STATE_WAITING);
        } else {
            // A size of zero or less is treated as unknown, so ASConnectThread gets the map and
            // executor along with the bean; the task is only registered here when the size is
            // already known.
            if (downLoadEntry.file_size <= 0) {
                //先开启线程连接取文件大小
                ASConnectThread connectTask = new ASConnectThread(getApplicationContext(), handler, mTaskMap, downLoadExecutor, downLoadEntry, filePath);
                downLoadExecutor.execute(connectTask);
            } else {
                //直接加入下载任务
                ASDownTask dTask = new ASDownTask(getApplicationContext(), handler, downLoadEntry, filePath);
                mTaskMap.put(downLoadEntry.file_type + downLoadEntry.file_id, dTask);
                downLoadExecutor.execute(dTask);
            }
        }
    }

    //移出等待队列并暂停下载
    private void downWaiting(ASDownBean downLoadEntry) {
        // Whether the bean was queued or running, it ends up paused, so both the queue and the map
        // are cleared of it.
        mWaitingQueue.remove(downLoadEntry);
        Log.e("Edwin", "mWaitingQueue size = " + mWaitingQueue.size());
        //查询是否有执行中的任务
        ASDownTask task = mTaskMap.get(downLoadEntry.file_type + downLoadEntry.file_id);
        if (task != null) {
            task.cancle();
        }
        mTaskMap.remove(downLoadEntry.file_type + downLoadEntry.file_id);
        // The PAUSED message makes handleMessage start the next waiting bean.
        downLoadEntry.downloadState = ASDownState.STATE_PAUSED;
        ASDataUtil.UpdateDownLoadById(getApplicationContext(), downLoadEntry);
        notifyDownloadStateChanged(downLoadEntry, ASDownState.STATE_PAUSED);
    }

    //被添加到下载队列中
    private void downPaused(ASDownBean downEntry) {
        // The bean is no longer PAUSED when downNone either queues it or starts it.
        downEntry.downloadState = ASDownState.STATE_WAITING;
        downNone(downEntry);
    }

    //停止下载并删除下载队列
    private void downLoading(ASDownBean downLoadEntry) {
        // Cancels and removes the running task, or drops the bean from the queue; no state is
        // saved or broadcast here.
        ASDownTask task = mTaskMap.get(downLoadEntry.file_type + downLoadEntry.file_id);
        if (task != null) {
            task.cancle();
            mTaskMap.remove(downLoadEntry.file_type + downLoadEntry.file_id);
        } else {
            mWaitingQueue.remove(downLoadEntry);
        }
    }

    //出错时重新下载
    private void downError(ASDownBean downEntry) {
        Log.i("Edwin", "删除本地文件文件 Id = " + downEntry.file_type + downEntry.file_id);
        // The bean is saved with its ERROR state first; download then saves it again as NONE and
        // sends it through downNone.
        ASDataUtil.UpdateDownLoadById(getApplicationContext(), downEntry);
        downEntry.downloadState = ASDownState.STATE_NONE;
        download(downEntry);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }
}
