/*
 * Adapts Tencent push callbacks to ITCLivePlayListener, tagging each event and network status with
 * the last URL given to setPlayUrl, and relays the view's kick-out and switch requests. Each relay
 * is skipped while no listener is set.
 */
package com.brarador.buddhas.tencent.linkmic;

import android.os.Bundle;

import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TCLivePublishListenerImpl implements ITXLivePushListener {
    private String mPlayUrl;
    private ITCLivePlayListener mListener;

    /**
     * UNANSWERED comes from the view's timeout runnable, and KICKOUT comes from the close
     * confirmation dialog.
     */
    public static final int LINKMIC_UNANSWERED = -1;
    public static final int LINKMIC_KICKOUT = 1;

    public void setPlayUrl(String playUrl){
        mPlayUrl = playUrl;
    }

    public void setListener(ITCLivePlayListener listener){
        mListener = listener;
    }

    public void onKickOutLinkMicMember(int status,String UserID){
        if(mListener != null){
            mListener.onKickOutLinkMicMember(status,UserID);
        }
    }

    public void onSwitchPlay(boolean isMain,TXCloudVideoView videoView){
        if(mListener!=null){
            mListener.onSwitchPlay(isMain,videoView);
        }
    }

    /**
     * Push events arrive through the play-named callback with mPlayUrl, which is null until
     * setPlayUrl is called.
     */
    @Override
    public void onPushEvent(int event, Bundle bundle) {
        if(mListener != null){
            mListener.onLivePlayEvent(mPlayUrl, event, bundle);
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
        if(mListener != null){
            mListener.onLivePlayNetStatus(mPlayUrl, bundle);
        }
    }

    public interface ITCLivePlayListener {
        void onKickOutLinkMicMember(int status,String UserID);
        void onLivePlayEvent(String playUrl, int event, Bundle bundle);
        void onLivePlayNetStatus(String playUrl, Bundle bundle);
        void onSwitchPlay(boolean isMain, TXCloudVideoView videoView);
    }
}
