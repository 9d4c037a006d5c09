/*
 * Forwards player callbacks to one ITCLivePlayListener, adding the URL stored by setPlayUrl to
 * play events and network status. The URL is read when each callback arrives, so changing it
 * affects only later events. Replacing or clearing the listener redirects or silences callbacks
 * from then on. The kick-out and switch-play calls are forwarded the same way but without a URL.
 */
package com.brarador.buddhas.tencent.linkmic;

import android.os.Bundle;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Play-side twin of TCLivePublishListenerImpl: adapts player callbacks to ITCLivePlayListener and
 * tags them with the last URL set. Events are dropped while no listener is attached.
 */
public class TCLivePlayListenerImpl implements ITXLivePlayListener {
    private String mPlayUrl;
    private ITCLivePlayListener mListener;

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

    @Override
    public void onPlayEvent(int event, Bundle bundle) {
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

    /**
     * Implemented by the owner to receive both the player callbacks and the link-mic calls routed
     * through this class.
     */
    public interface ITCLivePlayListener {
        void onKickOutLinkMicMember(int status,String UserID);
        void onLivePlayEvent(String playUrl, int event, Bundle bundle);
        void onLivePlayNetStatus(String playUrl, Bundle bundle);
        void onSwitchPlay(boolean isMain, TXCloudVideoView videoView);
    }
}
