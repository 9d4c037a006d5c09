// Shared body of the ImageStore / ScriptStore / HtmlStore stand-ins of the Youzan web cache: an ordered key-to-file-length map saved to a file.
package com.youzan.spiderman.sync;

import com.youzan.spiderman.cache.CachePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

abstract class LengthStore {

    private final File mFile;
    private final LinkedHashMap<String, Long> mMap = new LinkedHashMap<>();

    LengthStore(String fileName) {
        mFile = new File(CachePaths.getCacheDir(), fileName);
    }

    public synchronized void load() {
        if (!mFile.exists()) return;
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(mFile)) {
            props.load(in);
        } catch (IOException e) {
            return;
        }
        mMap.clear();
        for (String key : props.stringPropertyNames()) {
            mMap.put(key, Long.valueOf(props.getProperty(key)));
        }
    }

    public synchronized void persist() throws IOException {
        Properties props = new Properties();
        for (Map.Entry<String, Long> e : mMap.entrySet()) {
            props.setProperty(e.getKey(), String.valueOf(e.getValue()));
        }
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            props.store(out, null);
        }
    }

    public synchronized Long get(String key) {
        return mMap.get(key);
    }

    public synchronized void put(String key, long length) {
        mMap.put(key, length);
    }

    public synchronized void restore(LinkedHashMap<String, Long> map) {
        mMap.clear();
        mMap.putAll(map);
    }
}
