/*
 * Declares insert, delete, update and query operations on DLInfo task records, keyed by a string
 * task id.
 */
package com.brarador.buddhas.downloader;

/**
 * @Description:   任务数据操作接口
 */
interface ITaskDAO {

    void insertTaskInfo(DLInfo taskInfo) ;

    void deleteTaskInfo(String  taskId);

    void updateTaskInfo(DLInfo taskInfo);

    DLInfo queryTaskInfo(String taskId);

}
