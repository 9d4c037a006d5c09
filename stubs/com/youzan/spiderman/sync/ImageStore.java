// Stand-in for the Youzan web cache's ImageStore: cached image entries, key to file length.
package com.youzan.spiderman.sync;

public class ImageStore extends LengthStore {

    private static final ImageStore INSTANCE = new ImageStore();

    private ImageStore() {
        super("image.store");
    }

    public static ImageStore getInstance() {
        return INSTANCE;
    }
}
