// Stand-in for the Tencent IM SDK message element base class.
package com.tencent.imsdk;

public class TIMElem {
    private final TIMElemType mType;

    TIMElem(TIMElemType type) {
        mType = type;
    }

    public TIMElemType getType() {
        return mType;
    }
}
