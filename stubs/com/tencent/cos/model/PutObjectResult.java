// Stand-in for the Tencent COS v4 upload result with the object's URLs.
package com.tencent.cos.model;

public class PutObjectResult extends COSResult {
    public String access_url;
    public String source_url;
}
