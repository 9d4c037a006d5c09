/*
 * Turns download and delete requests into service intents. getInstance returns one cached manager
 * per folder name, and each manager fixes its save path once, in its constructor. Both down and
 * delete send the bean, that save path and a delete flag to ASDownService through startService;
 * they differ only in the flag.
 */
package com.brarador.buddhas.tools;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载入口：每个分类（"musics"、"books"）一个实例，文件存到应用外部文件目录下的同名子目录
 */
public class ASDownManager {
    /**
     * Keyed by folder name. A later getInstance with the same folder returns the first manager,
     * and any context it passes is ignored.
     */
    private static final Map<String, ASDownManager> managers = new HashMap<>();

    private Context context;
    private String savePath;

    private ASDownManager(Context context, String folder) {
        this.context = context.getApplicationContext();
        File root = this.context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so internal files
        // storage is used instead.
        if (root == null) root = this.context.getFilesDir();
        File dir = new File(root, folder);
        // The mkdirs result is ignored because a directory that already exists is fine here.
        dir.mkdirs();
        savePath = dir.getAbsolutePath();
    }

    /**
     * Synchronized because HashMap is not thread-safe. Without it, two concurrent callers could
     * each build and store a manager for the same folder.
     */
    public static synchronized ASDownManager getInstance(Context context, String folder) {
        ASDownManager manager = managers.get(folder);
        if (manager == null) {
            manager = new ASDownManager(context, folder);
            managers.put(folder, manager);
        }
        return manager;
    }

    //按 bean.downloadState 开始/暂停/继续下载
    public void down(ASDownBean bean) {
        send(bean, false);
    }

    //取消并删除下载任务
    public void delete(ASDownBean bean) {
        send(bean, true);
    }

    private void send(ASDownBean bean, boolean isDelete) {
        Intent intent = new Intent(context, ASDownService.class);
        intent.putExtra(ASDownService.KEY_DOWNLOAD_ENTRY, bean);
        intent.putExtra(ASDownService.KEY_SAVE_FILE, savePath);
        intent.putExtra(ASDownService.KEY_OPERATING_STATE, isDelete);
        context.startService(intent);
    }
}
