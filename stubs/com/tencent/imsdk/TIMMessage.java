// Stand-in for the Tencent IM SDK message: its elements, and the sender, conversation and time set when it is sent.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> mElems = new ArrayList<TIMElem>();
    String mSender = "";
    TIMConversation mConversation;
    long mTimestamp;

    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        mElems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return mElems.size();
    }

    public TIMElem getElement(int i) {
        return mElems.get(i);
    }

    public String getSender() {
        return mSender;
    }

    public TIMUserProfile getSenderProfile() {
        return new TIMUserProfile(mSender);
    }

    public TIMConversation getConversation() {
        return mConversation;
    }

    public long timestamp() {
        return mTimestamp;
    }
}
