/*
 * Every IDListener callback does nothing here, so a subclass overrides only the events it needs.
 * DLManager invokes all of them except onPrepare on the main thread.
 */
package com.brarador.buddhas.downloader.interfaces;

import java.io.File;

/**
 * IDListener 的空实现, 使用时只重写需要的回调
 */
public class SimpleDListener implements IDListener {

    @Override
    public void onStart(String fileName, String realUrl, int fileLength) {
    }

    @Override
    public void onProgress(int currSize, int totalSize, int progress) {
    }

    @Override
    public void onFinish(File file) {
    }

    @Override
    public void onStop(int currSize) {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onError(int code, String msg) {
    }
}
