// Stand-in for the Tencent IM SDK text element.
package com.tencent.imsdk;

public class TIMTextElem extends TIMElem {
    private String mText;

    public TIMTextElem() {
        super(TIMElemType.Text);
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
