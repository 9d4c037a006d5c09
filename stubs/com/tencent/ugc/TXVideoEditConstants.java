// Stand-in for the Tencent UGC video editor types: video info, watermark rectangle, generate result.
package com.tencent.ugc;

public class TXVideoEditConstants {

    public static class TXVideoInfo {
        public int width;
        public int height;
        public long duration;
    }

    public static class TXRect {
        public float x;
        public float y;
        public float width;
    }

    public static class TXGenerateResult {
    }
}
