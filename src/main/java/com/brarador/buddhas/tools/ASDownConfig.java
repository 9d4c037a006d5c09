/*
 * Keeps one shared download-settings object. Callers read the concurrent download limit from it,
 * which is fixed at three.
 */
package com.brarador.buddhas.tools;

/**
 * 下载配置
 */
public class ASDownConfig {
    private static final ASDownConfig config = new ASDownConfig();
    //同时下载的最大任务数
    private int max_download_tasks = 3;

    public static ASDownConfig getConfig() {
        return config;
    }

    public int getMax_download_tasks() {
        return max_download_tasks;
    }
}
