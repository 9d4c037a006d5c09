// Stand-in for the Tencent IM SDK group settings (defaults only).
package com.tencent.imsdk;

public class TIMGroupSettings {
}
