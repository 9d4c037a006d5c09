/*
 * Tracks which images, scripts and HTML pages are cached by keeping three stores that map a hash
 * key to a file length, and writes those stores out on request. Loading, saving and persisting all
 * run as tasks on one worker thread, so they execute one at a time in the order they were queued.
 * init queues a load; once the load finishes, initialized lets saves through and a ready event is
 * posted. Every save or restore sets dirty, flush queues a persist only while dirty is set, and
 * the flushing flag makes saves and restores skip their work while a persist is running.
 */
package com.youzan.spiderman.sync;

import com.youzan.spiderman.event.EventBus;
import com.youzan.spiderman.cache.CachePaths;
import com.youzan.spiderman.cache.CacheUrl;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheManager {

    private static CacheManager instance = null;
    private boolean initialized = false;
    private boolean dirty = false; // true when the cache has changed since the last flush
    private boolean flushing = false; // true while a flush is running

    private ScriptStore scriptStore = ScriptStore.getInstance();
    private ImageStore imageStore = ImageStore.getInstance();
    private HtmlStore htmlStore = HtmlStore.getInstance();
    /**
     * A single worker thread means a save or flush queued after init never starts before the load
     * task has finished.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public void init() {
        // initialized is only set by the load task on the worker thread, so a second call made
        // before that task runs queues a second load.
        if (!initialized) {
            loadStores();
        }
    }

    private void loadStores() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                imageStore.load();

                scriptStore.load();

                htmlStore.load();

                // Must be set before dispatchReady, which posts nothing unless initialized is
                // true.
                initialized = true;
                dispatchReady();
            }
        });
    }

    public void flush() {
        flushPending();
    }

    public void dispatchReady() {
        // Besides posting the event, this marks the cache dirty so the next flush persists the
        // freshly loaded stores.
        if (initialized) {
            EventBus.getInstance().post(new CacheReadyEvent());
            dirty = true;
        }
    }

    public void save(final CacheUrl cacheUrl, final File file) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Skipped entirely before loading completes or during a persist; a URL that is
                // neither image nor script is ignored.
                if (initialized && !flushing) {
                    if (cacheUrl.isImg()) {
                        saveImage(cacheUrl.getMd5(), file);
                    } else if (cacheUrl.isScript()) {
                        saveScript(cacheUrl.getMd5(), file);
                    }
                }
            }
        });
    }

    public void saveHtml(final String hash) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (initialized && !flushing) {
                    // The length recorded is that of the shared HTML content file at the moment
                    // the task runs, not a file named by the hash.
                    File contentFile = new File(CachePaths.getHtmlContentPath());
                    storeHtml(hash, contentFile);
                }
            }
        });
    }

    private void saveScript(String fileNameMd5, File file) {
        dirty = true;
        // Only the first length recorded for a key is kept, yet dirty is set even when the key
        // already exists.
        if (scriptStore.get(fileNameMd5) == null) {
            scriptStore.put(fileNameMd5, file.length());
        }
    }

    private void saveImage(String fileNameMd5, File file) {
        dirty = true;
        if (imageStore.get(fileNameMd5) == null) {
            imageStore.put(fileNameMd5, file.length());
        }
    }

    private void storeHtml(String htmlHash, File file) {
        dirty = true;
        if (htmlStore.get(htmlHash) == null) {
            htmlStore.put(htmlHash, file.length());
        }
    }

    void restoreScripts(LinkedHashMap<String, Long> map) {
        // Unlike saves, restores run on the caller's thread rather than the worker, and are
        // dropped while a persist is in progress.
        if (!flushing) {
            dirty = true;
            scriptStore.restore(map);
        }
    }


    void restoreImages(LinkedHashMap<String, Long> map) {
        if (!flushing) {
            dirty = true;
            imageStore.restore(map);
        }
    }

    void restoreHtml(LinkedHashMap<String, Long> map) {
        if (!flushing) {
            dirty = true;
            htmlStore.restore(map);
        }
    }

    private void flushPending() {
        if (dirty) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The stores persist in order image, script, HTML; an exception in one skips
                    // the later ones, and finally always clears flushing.
                    if (initialized) {
                        flushing = true;
                        try {
                            imageStore.persist();

                            scriptStore.persist();

                            htmlStore.persist();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            flushing = false;
                        }
                    }
                }
            });
            // Cleared on the caller's thread right after queuing, so any change made afterwards
            // sets it again and makes the next flush persist.
            dirty = false;
        }
    }

}
