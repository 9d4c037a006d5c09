// Stand-in for the Youzan web cache's CachePaths: where cached files live (under the process temp dir, the app cache dir on Android).
package com.youzan.spiderman.cache;

import java.io.File;

public class CachePaths {

    public static File getCacheDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "spiderman");
        dir.mkdirs();
        return dir;
    }

    public static String getHtmlContentPath() {
        return new File(getCacheDir(), "html_content").getAbsolutePath();
    }
}
