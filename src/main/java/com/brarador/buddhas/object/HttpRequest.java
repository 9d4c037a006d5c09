/*
 * Singleton dispatcher that wraps each GET, POST or upload call in an HttpSubtask, gives it the
 * main-looper Handler and queues its runnable on a shared pool of three threads. Every method
 * returns the task right after queueing it, without waiting for the request. Results reach callers
 * through the ResultListener passed in, which each task receives at construction.
 */
package com.brarador.buddhas.object;

import android.os.Handler;
import android.os.Looper;

import com.brarador.buddhas.App;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpRequest {

    /**
     * Created on the first getInstance call, then reused for every request, so all requests share
     * one pool and one Handler.
     */
    static HttpRequest instance;
    final Handler mHandler;
    final ExecutorService executor;

    private HttpRequest() {
        // Bound to the main looper, so anything posted through it runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        // At most three tasks run at once; further tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(3);
    }

    public static HttpRequest getInstance() {
        if (null == instance){
            instance = new HttpRequest();
        }
        return instance;
    }

    public HttpSubtask executeGet(String url, ResultListener listener) {
        // The first argument is 1 in both GET methods, 2 in both POST methods and 7 in
        // executeNowPost. This overload passes no App and id 0.
        HttpSubtask task  = new HttpSubtask(1, null, 0, url, false, null, listener);
        // Set after construction but before execute, so the Handler is in place when the runnable
        // starts on a pool thread.
        task.mHandler = mHandler;
        executor.execute(task.runnable);
        return task;
    }

    public HttpSubtask executeGet(App app, int id, String url, ResultListener listener) {
        HttpSubtask task  = new HttpSubtask(1, app, id, url, false, null, listener);
        task.mHandler = mHandler;
        executor.execute(task.runnable);
        return task;
    }

    public HttpSubtask executePost(boolean isLogin, String url, JSONObject jsonObject,
        ResultListener listener) {
        HttpSubtask task = new HttpSubtask(2,null, 0, url, isLogin, jsonObject,
            listener);
        task.mHandler = mHandler;
        executor.execute(task.runnable);
        return task;
    }

    public HttpSubtask executePost(App app, int id, boolean isLogin, String url, JSONObject jsonObject,
            ResultListener listener) {
        HttpSubtask task = new HttpSubtask(2,app, id, url, isLogin, jsonObject,
                listener);
        task.mHandler = mHandler;
        executor.execute(task.runnable);
        return task;
    }

    public HttpSubtask executeNowPost(boolean isLogin, String url, JSONObject jsonObject,
        ResultListener listener) {
        // Uses a shorter constructor that takes no App or id.
        HttpSubtask task = new HttpSubtask(7, url, isLogin, jsonObject, listener);
        task.mHandler = mHandler;
        executor.execute(task.runnable);
        return task;
    }

    public HttpSubtask uploadFile(String url, Map<String, String> params, Map<String, File> files,
        ResultListener listener) {
        // Each upload variant picks its constructor by argument types: a map of files, a list of
        // paths with a flag, or a list of paths plus one extra path.
        HttpSubtask task = new HttpSubtask(url, params, files, listener);
        task.mHandler = mHandler;
        executor.execute(task.runnable);
        return task;
    }

    public HttpSubtask uploadFiles(boolean isUpDateFile, String url, Map<String, String> params,
        List<String> filePaths, ResultListener listener) {
        HttpSubtask task = new HttpSubtask(isUpDateFile, url, params, filePaths, listener);
        task.mHandler = mHandler;
        executor.execute(task.runnable);
        return task;
    }

    public HttpSubtask uploadFileOther(String url, Map<String, String> params,
                                       List<String> filePaths,String norFilePath, ResultListener listener) {
        HttpSubtask task = new HttpSubtask(url, params, filePaths,norFilePath, listener);
        task.mHandler = mHandler;
        executor.execute(task.runnable);
        return task;
    }

    /**
     * Receives either the response text or an error text for a task.
     */
    public interface ResultListener {

        void onRightResult(String result);

        void onErrorResult(String error);

    }
}
