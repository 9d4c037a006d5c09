/*
 * A serializable record of one audio or scripture download, used by the download thread, the tasks
 * and the tables. Identity is only file_type plus file_id, so two beans for the same file are
 * equal whatever their progress or state.
 */
package com.brarador.buddhas.tools;

import java.io.Serializable;

/**
 * 音频/经文下载记录（file_type 1 音频，2 经文；downloadState 取 ASDownState 的值）
 */
public class ASDownBean implements Serializable {
    public String file_id;
    public int file_type;
    public String file_name;
    public String extname;
    public long file_size;
    public String file_format_size;
    public String file_cover;
    public String file_url;
    public String file_anchor;
    public String file_introduction;
    public String file_date;
    public String local_path;
    public String book_encoding;
    /**
     * New beans start as STATE_NONE until the download code changes the state.
     */
    public int downloadState = ASDownState.STATE_NONE;
    public long currentSize;
    public long access_time;
    public boolean isLoader;
    public int is_loader;
    public int is_collect;
    public String play_num;
    public String time_str;
    public String time_int;
    public long seconds;
    public String create_time;
    public String read_time;

    // 等待队列按 file_type + file_id 找回同一任务
    @Override
    public boolean equals(Object o) {
        // A null file_id is equal only to another null file_id of the same type.
        if (!(o instanceof ASDownBean)) return false;
        ASDownBean other = (ASDownBean) o;
        return file_type == other.file_type && (file_id == null ? other.file_id == null : file_id.equals(other.file_id));
    }

    @Override
    public int hashCode() {
        // Example: type 2 with id "7" hashes "27". Equal beans always give the same string; type 1
        // with id "23" and type 12 with id "3" both give "123" but are not equal.
        return (file_type + "" + file_id).hashCode();
    }

    @Override
    public String toString() {
        return "ASDownBean{file_id=" + file_id + ", file_type=" + file_type + ", file_name=" + file_name
                + ", downloadState=" + downloadState + ", currentSize=" + currentSize + ", file_size=" + file_size
                + ", local_path=" + local_path + "}";
    }
}
