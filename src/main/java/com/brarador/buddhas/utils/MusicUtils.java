/*
 * Process-wide singleton that plays a list of ASDownBean audio tracks through a bound MusicService
 * and manages a floating DesktopLayout window. registerMyReceiver binds the service; until
 * onServiceConnected stores mService, playback calls do nothing. After setMusicList, setPlaySource
 * or changeNextOrLast picks a track and play resolves where to stream it from, fetching details
 * from the server when no address is known. Service callbacks push progress and duration to the
 * registered listeners and move to another track on completion according to CYCLE. openWin and
 * closeWin create and tear down the floating window that the remaining Desk methods forward to.
 */
package com.brarador.buddhas.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.MusicService;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.utils.permission.SettingsCompat;
import com.brarador.buddhas.widget.DesktopLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class MusicUtils {
    private static MusicUtils musicUtils = null;
    public static final int CYCLE_RANDOM = 1;
    public static final int CYCLE_LIST = 2;
    public static final int CYCLE_SINGLE = 3;
    /**
     * Playback order used by changeNextOrLast; one of CYCLE_RANDOM, CYCLE_LIST or CYCLE_SINGLE,
     * and random by default.
     */
    public int CYCLE = CYCLE_RANDOM;
    /**
     * Index into musicList of the current track.
     */
    public int position = 0;
    /**
     * Last value reported by the service's setProgress; setPlaySource passes it back to play to
     * resume the same track.
     */
    public int progress;
    private ASDownBean musicBean;
    private Activity mActivity;
    private List<ASDownBean> musicList = new ArrayList<>();
    private DesktopLayout mDesktopLayout;
    private MusicService mService;
    public OnProgressListener progressListener;
    public OnUpdateMusicListener upateMusicListener;

    private MusicUtils() {
    }

    /**
     * The service reference arrives asynchronously, so code must not assume mService is set right
     * after registerMyReceiver.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Binders of any other type are ignored, and mService then stays null.
            if (service instanceof MusicService.MyBinder) {
                mService = ((MusicService.MyBinder) service).getService();
                mService.setListenter(new MusicService.OnMusicServiceListenter() {
                    @Override
                    public void setProgress(int p) {
                        progress = p;
                        // Skipping seconds of 0 avoids a division by zero; for example p = 30 and
                        // seconds = 120 give a second argument of 30 * 100 / 120 = 25.
                        if (progressListener != null && musicBean.seconds > 0) {
                            progressListener.onProgress(p, progress * 100 / (int) musicBean.seconds);
                        }
                    }

                    @Override
                    public void setDuration(int duration) {
                        // The duration from the service is written into the current bean;
                        // file_type is set to 1 and listeners are told only when
                        // upateMusicListener is registered.
                        musicBean.seconds = duration;
                        if (upateMusicListener != null) {
                            musicBean.file_type = 1;
                            upateMusicListener.updateMusic(musicBean);
                        }
                    }

                    @Override
                    public void onCompletion() {
                        // Passing isComple = true makes CYCLE_SINGLE replay the same position
                        // instead of advancing.
                        changeNextOrLast(true, true);
                    }

                    @Override
                    public void switchPlay(boolean isPlay) {
                        if (upateMusicListener != null) upateMusicListener.switchPlay(isPlay);
                    }
                });
            }
        }
    };
    /**
     * Gates DeskWinHide and DeskWinShow; DeskWinShowLogin ignores it.
     */
    boolean isChange = true;

    public static MusicUtils getIntance() {
        // Lazily created and unsynchronized; onDestroy resets it to null so the next call builds a
        // fresh instance.
        if (musicUtils == null) {
            musicUtils = new MusicUtils();
        }
        return musicUtils;
    }


    public int getProgress() {
        return progress;
    }

    public int getCurrentTime() {
        // Requires musicBean to be set with nonzero seconds; it returns the same percentage as the
        // second argument of onProgress.
        return progress * 100 / (int) musicBean.seconds;
    }

    public void registerMyReceiver(Activity activity) {
        mActivity = activity;
        Intent ServiceIntent = new Intent(mActivity, MusicService.class);
        // BIND_AUTO_CREATE starts the service if needed; this also remembers the activity that
        // getMusicData and the toasts use.
        mActivity.bindService(ServiceIntent, conn, Context.BIND_AUTO_CREATE);
    }

    public void unbindMyReceiver() {
        if (mActivity != null) {
            try {
                // An unbind that fails, for example when nothing is bound, is only logged.
                mActivity.unbindService(conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public OnProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface OnProgressListener {
        void onProgress(int progress, int curretn_time);
    }

    public OnUpdateMusicListener getUpateMusicListener() {
        return upateMusicListener;
    }

    public void setUpateMusicListener(OnUpdateMusicListener upateMusicListener) {
        this.upateMusicListener = upateMusicListener;
    }

    public interface OnUpdateMusicListener {
        void updateMusic(ASDownBean bean);

        void loadMusic(ASDownBean bean);

        void switchPlay(boolean isPlay);
    }


    public int getCYCLE() {
        return CYCLE;
    }

    public void setCYCLE(int CYCLE) {
        this.CYCLE = CYCLE;
    }

    public void setMusicList(List<ASDownBean> list) {
        // The list is copied into the field, while position is left unchanged, so the caller must
        // pass an index valid for the new list.
        musicList.clear();
        musicList.addAll(list);
    }

    public void setPlaySource(String file_id, int position) {
        if (musicBean == null) {
            this.position = position;
            musicBean = musicList.get(position);
            play(0);
        } else {
            // The same file_id as the current track resumes from the saved progress; a different
            // id starts the track at index position from 0.
            if (file_id.equals(musicBean.file_id)) {
                play(progress);
            } else {
                this.position = position;
                musicBean = musicList.get(position);
                play(0);
            }
        }

    }

    public void changeNextOrLast(boolean next, boolean isComple) {
        // On completion in CYCLE_SINGLE, position stays the same and the track below replays; a
        // manual skip in CYCLE_SINGLE moves like CYCLE_LIST.
        if (isComple && CYCLE == CYCLE_SINGLE) {
        } else {
            if (CYCLE == CYCLE_RANDOM) {
                // Any index can come back, including the current one; an empty list makes nextInt
                // throw IllegalArgumentException.
                position = new Random().nextInt(musicList.size());
            } else if (CYCLE == CYCLE_SINGLE || CYCLE == CYCLE_LIST) {
                // Wraps around both ends: with 5 tracks, next from position 4 goes to 0, and
                // previous from 0 goes to 4.
                if (next && position >= (musicList.size() - 1)) {
                    position = 0;
                } else if (!next && position <= 0) {
                    position = musicList.size() - 1;
                } else {
                    position = next ? position + 1 : position - 1;
                }
            }
        }
        musicBean = musicList.get(position);
        play(0);
    }


    private void play(int currentTime) {
        String musicUrl;
        // 4 表示已下载完成，播放本地文件
        if (musicBean.downloadState == 4) {
            musicUrl = musicBean.local_path;
        } else {
            musicUrl = musicBean.file_url;
        }
        // With no local or remote address, the details are fetched and onDataResult calls play
        // again once a URL arrives.
        if (TextUtils.isEmpty(musicUrl)) {
            getMusicData(musicBean.file_id);
        } else {
            // Nothing plays if the service is not yet bound; the chosen track is still stored in
            // musicBean.
            if (mService != null) {
                mService.setDataSource(musicUrl);
                mService.play(currentTime);
            }
        }


    }

    public void switchPlay() {
        // Resumes only when the bound service reports paused; in every other case, including while
        // playing, it pauses.
        if (mService != null && mService.isPause()) {
            resume();
        } else {
            pause();
        }
    }

    public boolean getPlayState() {
        // True means paused; an unbound service reports false.
        return mService != null ? mService.isPause() : false;
    }

    public void onProgressChanged(int newProgress) {
        if (mService != null) {
            mService.seekTo(newProgress);
        }
    }

    public void pause() {
        if (mService != null) {
            mService.pause();
        }
    }

    public void resume() {
        if (mService != null) {
            mService.resume();
        }
    }

    public void stop() {
        if (mService != null) {
            mService.stop();
        }
    }


    public ASDownBean getMusicData() {
        return musicBean;
    }

    public DesktopLayout getmDesktopLayout() {
        return mDesktopLayout;
    }

    public void setmDesktopLayout(DesktopLayout mDesktopLayout) {
        this.mDesktopLayout = mDesktopLayout;
    }

    public void getMusicData(String audio_id) {
        JSONObject json = new JSONObject();
        // Sent as an empty string when there is no activity or no logged-in user.
        String userid = "";
        if (mActivity != null) {
            App app = (App) mActivity.getApplication();
            UserData user = app.getUserData();
            if (user == null) userid = "";
            else
                userid = String.valueOf(user.getUserid());
        }

        try {
            json.put("userid", userid);
            json.put("audio_id", audio_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply is handled asynchronously; success goes to onDataResult, and errors show a
        // toast only while an activity is known.
        HttpRequest.getInstance().executePost(true, Constants.API_MUSIC_PLAYER_DATA, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onDataResult(result);
            }

            @Override
            public void onErrorResult(String result) {
                if (mActivity != null) {
                    Toast.makeText(mActivity, "音频详情获取错误，请重新进入", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    public void onDataResult(String result) {
        try {
            JSONObject base_json = new JSONObject(result);
            // A reply without error_code, or with malformed JSON, throws into the catch below and
            // is only logged.
            int error_code = base_json.getInt("error_code");

            //返回正确数据
            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(base_json, "data")) {
                    JSONObject json = base_json.getJSONObject("data");

                    // A new bean replaces the current one, so fields not read here, such as
                    // downloadState or seconds, take ASDownBean's defaults rather than the old
                    // track's values.
                    ASDownBean asDownBean = new ASDownBean();
                    asDownBean.file_url = RegHelper.getJSONString(json, "audio_url");
                    asDownBean.time_int = RegHelper.getJSONString(json, "audio_time");
                    asDownBean.time_str = RegHelper.getJSONString(json, "audio_time_str");
                    asDownBean.file_id = RegHelper.getJSONString(json, "audio_id");
                    asDownBean.file_name = RegHelper.getJSONString(json, "audio_name");
                    asDownBean.file_anchor = RegHelper.getJSONString(json, "people_name");
                    asDownBean.file_cover = RegHelper.getJSONString(json, "people_picurl");
                    asDownBean.play_num = RegHelper.getJSONString(json, "play_num");
                    asDownBean.is_collect = RegHelper.getJSONInt(json, "is_collect");
                    musicBean = asDownBean;
                    // musicBean has already been replaced when the URL is empty, so later calls
                    // act on the fetched bean without playing it.
                    if (TextUtils.isEmpty(asDownBean.file_url)) {
                        Toast.makeText(mActivity, "音频地址为空", Toast.LENGTH_LONG).show();
                    } else {
                        play(0);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadMusic() {
        if (upateMusicListener != null) upateMusicListener.loadMusic(musicBean);
    }

    public void openWin(int fromType, Activity activity) {
        // The id is -1 because only fromType 3 uses audioId as file_id.
        openWin(fromType, musicBean.file_cover, musicBean.file_name, musicBean.file_anchor, -1, activity);
    }

    public void openWin(int fromType, String people_picurl, String audio_name, String people_name, int audioId, Activity activity) {
        ASDownBean asDownBean = new ASDownBean();
        if (fromType == 3) {
            asDownBean.file_id = "" + audioId;
        }
        asDownBean.file_type = fromType;
        asDownBean.file_cover = people_picurl;
        asDownBean.file_name = audio_name;
        asDownBean.file_anchor = people_name;
        // A new window opens only when overlay permission is already granted, and the calling
        // activity is then finished.
        if (mDesktopLayout == null) {
            mDesktopLayout = new DesktopLayout(activity, asDownBean);
            if (SettingsCompat.canDrawOverlays(activity)) {
                mDesktopLayout.openDesk();
                activity.finish();
            } else if (SettingsCompat.manageDrawOverlays(activity)) {
            } else {
                Toast.makeText(activity, "开启悬浮窗失败...", Toast.LENGTH_SHORT).show();
                activity.finish();
                pause();
            }
        } else {
            // An existing window is updated in place instead of being recreated.
            mDesktopLayout.changeData(asDownBean);
        }
    }


    public void closeWin(int type) {
        if (mDesktopLayout != null) {
            // Type 1 keeps audio playing; any other type pauses before the window closes.
            if (type != 1) {
                getIntance().pause();
            }
            mDesktopLayout.closeDesk();
            // Nulling the field makes the next openWin build a new window.
            mDesktopLayout=null;
        }
    }

    public void showWin() {
        if (mDesktopLayout != null) {
            mDesktopLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideWin() {
        if (mDesktopLayout != null) {
            mDesktopLayout.setVisibility(View.GONE);
        }
    }

    public void hideWinToshare() {
        if (mDesktopLayout != null) {
            mDesktopLayout.setVisibility(View.GONE);
            // Unlike hideWin, this also resumes playback.
            resume();
        }
    }

    public void FindDeskMoveUp() {
        if (mDesktopLayout != null) {
            mDesktopLayout.FindDeskMoveUp();
        }
    }

    public void DeskMoveUp() {
        if (mDesktopLayout != null) {
            mDesktopLayout.DeskMoveUp();
        }
    }

    public void DeskMoveDown() {
        if (mDesktopLayout != null) {
            mDesktopLayout.DeskMoveDown();
        }
    }

    public void DeskWinHide() {
        if (mDesktopLayout != null && isChange) {
            mDesktopLayout.hideWinDesk();
        }
    }

    public void DeskWinShow() {
        if (mDesktopLayout != null && isChange) {
            mDesktopLayout.showWinDesk();
        }
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    public void DeskWinShowLogin() {
        if (mDesktopLayout != null) {
            mDesktopLayout.showWinDesk();
        }
    }

    public void onDestroy() {
        // Service teardown and the singleton reset happen only when a service is bound; otherwise
        // the instance stays in place.
        stop();
        if (mService != null) {
            mService.onDestroy();
            mService = null;
            mActivity=null;
            musicUtils=null;
        }
    }
}
