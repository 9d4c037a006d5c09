// Stand-in for the Tencent LiteAV VOD player settings (none are set by the app).
package com.tencent.rtmp;

public class TXVodPlayConfig {
}
