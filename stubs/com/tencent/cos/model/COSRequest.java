// Stand-in for the Tencent COS v4 request base class.
package com.tencent.cos.model;

public class COSRequest {
}
