/*
 * Byte range of one copy loop. start advances by each chunk written, and isStop is polled between
 * reads.
 */
package com.brarador.buddhas.downloader;

/**
 * 一个下载线程负责的字节区间 [start, end]
 */
class DLThreadInfo {
    String id;
    int start;
    int end;
    boolean isStop;

    DLThreadInfo(String id, int start, int end) {
        this.id = id;
        this.start = start;
        this.end = end;
    }
}
