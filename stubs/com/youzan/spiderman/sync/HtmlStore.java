// Stand-in for the Youzan web cache's HtmlStore: cached html entries, key to file length.
package com.youzan.spiderman.sync;

public class HtmlStore extends LengthStore {

    private static final HtmlStore INSTANCE = new HtmlStore();

    private HtmlStore() {
        super("html.store");
    }

    public static HtmlStore getInstance() {
        return INSTANCE;
    }
}
