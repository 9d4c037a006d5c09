// Stand-in for JieCaoVideoPlayer's JCMediaManager: the one MediaPlayer shared by all players; its events go to the player that prepared it.
package fm.jiecao.jcvideoplayer_lib;

import android.media.MediaPlayer;
import android.view.Surface;

public class JCMediaManager {

    private static final JCMediaManager INSTANCE = new JCMediaManager();

    public MediaPlayer mediaPlayer;

    public static JCMediaManager instance() {
        return INSTANCE;
    }

    /**
     * Creates and prepares the MediaPlayer on the calling thread in this stub; the
     * JieCaoVideoPlayer JCMediaManager does its prepare and release on its own handler thread.
     */
    void prepare(String url, boolean loop, final JCVideoPlayer player) {
        release();
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setLooping(loop);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                if (m == mediaPlayer) player.onPrepared();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                if (m == mediaPlayer) player.onAutoCompletion();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                if (m == mediaPlayer) player.onError();
                return true;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer m, int percent) {
                if (m == mediaPlayer) player.setBufferProgress(percent);
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer m, int what, int extra) {
                if (m == mediaPlayer) player.onInfo(what);
                return false;
            }
        });
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (Exception e) {
            player.onError();
        }
    }

    void setSurface(Surface surface) {
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
