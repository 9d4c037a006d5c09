// Stand-in for the Tencent COS v4 client settings: the region does not matter to the local store.
package com.tencent.cos;

public class COSClientConfig {

    /**
     * The region is ignored in this stub, while the SDK uses it to choose the server.
     */
    public void setEndPoint(String region) {
    }
}
