// Stand-in for the Youzan web cache's ScriptStore: cached script entries, key to file length.
package com.youzan.spiderman.sync;

public class ScriptStore extends LengthStore {

    private static final ScriptStore INSTANCE = new ScriptStore();

    private ScriptStore() {
        super("script.store");
    }

    public static ScriptStore getInstance() {
        return INSTANCE;
    }
}
