// Stand-in for the Tencent IM SDK conversation extension: no unread counts are kept, so marking messages read has nothing to do.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;

public class TIMConversationExt {

    public TIMConversationExt(TIMConversation conversation) {
    }

    /**
     * The callback never fires in this stub, while the SDK reports success or an error.
     */
    public void setReadMessage(TIMMessage lastRead, TIMCallBack callback) {
    }
}
