// Stand-in for the Youzan web cache's CacheReadyEvent: posted once the cache stores have loaded.
package com.youzan.spiderman.sync;

public class CacheReadyEvent {
}
