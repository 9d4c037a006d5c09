// Stand-in for the Tencent COS v4 result: code 0 is success, msg says why not.
package com.tencent.cos.model;

public class COSResult {
    public int code;
    public String msg;
}
