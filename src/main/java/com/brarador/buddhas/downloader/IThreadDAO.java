/*
 * Declares storage operations for DLThreadInfo records: single records by id, plus listing and
 * deleting every record that belongs to one task id.
 */
package com.brarador.buddhas.downloader;

import java.util.List;

/**
 * @Description:  线程数据接口
 */
interface IThreadDAO {
    void insertThreadInfo(DLThreadInfo threadInfo);

    void deleteThreadInfo(String id);

    void updateThreadInfo(DLThreadInfo threadInfo);

    DLThreadInfo queryThreadInfo(String id);

    List<DLThreadInfo> queryAllThreadInfo(String taskId);

    void deleteAllThreadInfo(String taskId);


}
