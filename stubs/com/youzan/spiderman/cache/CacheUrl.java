// Stand-in for the Youzan web cache's CacheUrl: a cached resource URL, its kind (image or script) and its md5 key.
package com.youzan.spiderman.cache;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class CacheUrl {

    private final String mPath;
    private final String mMd5;

    public CacheUrl(String url) {
        String path = url.split("[?#]", 2)[0].toLowerCase(Locale.US);
        mPath = path;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            mMd5 = String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isImg() {
        return mPath.endsWith(".png") || mPath.endsWith(".jpg") || mPath.endsWith(".jpeg")
                || mPath.endsWith(".gif") || mPath.endsWith(".webp");
    }

    public boolean isScript() {
        return mPath.endsWith(".js");
    }

    public String getMd5() {
        return mMd5;
    }
}
