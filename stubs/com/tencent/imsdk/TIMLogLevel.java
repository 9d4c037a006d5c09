// Stand-in for the Tencent IM SDK log level.
package com.tencent.imsdk;

public enum TIMLogLevel {
    DEBUG
}
