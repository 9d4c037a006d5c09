// Stand-in for the Tencent IM SDK group system notice element.
package com.tencent.imsdk;

public class TIMGroupSystemElem extends TIMElem {
    private final TIMGroupSystemElemType mSubtype;

    TIMGroupSystemElem(TIMGroupSystemElemType subtype) {
        super(TIMElemType.GroupSystem);
        mSubtype = subtype;
    }

    public TIMGroupSystemElemType getSubtype() {
        return mSubtype;
    }
}
