/*
 * A bound service that wraps one MediaPlayer playing a single URL and reports to one listener. A
 * client binds, gets the service through MyBinder, sets the listener and the data source, then
 * calls play with a start position. pause, resume, seekTo and stop all act on the same player. The
 * isPause flag is shared with the handler: while it is false, progress is reported once a second.
 * The listener is called without null checks, so it must be set before playback begins.
 */
package com.brarador.buddhas;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

public class MusicService extends Service{
	
	private MediaPlayer musicPlayer;
	private boolean isPause;
	private OnMusicServiceListenter listenter;
	private String url;
	// 播放时每秒回报一次进度
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 re-posts itself every 1000 ms and stops on its own once the player is
			// paused or released, because this check returns before re-posting.
			if(msg.what == 1){
				if (musicPlayer == null || isPause) return;
				int progress = musicPlayer.getCurrentPosition();
				listenter.setProgress(progress);
				handler.sendEmptyMessageDelayed(1,1000);
			}
		}
	};

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}
	
	public class MyBinder extends Binder{
		public MusicService getService(){
			return MusicService.this;
		}
	}

	@Override
	public void onCreate() {
		Log.e("dd","--dd service:");
		super.onCreate();
		musicPlayer = new MediaPlayer();
		musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listenter.onCompletion();
			}
		});
	}

	public OnMusicServiceListenter getListenter() {
		return listenter;
	}

	public void setListenter(OnMusicServiceListenter listenter) {
		this.listenter = listenter;
	}

	public void setDataSource(String url){
		this.url = url;
	}

	public void play(int currentTime){
			try {
				Log.e("dd","--dd service:play");
				musicPlayer.reset();
				musicPlayer.setDataSource(url);
				// prepare() is synchronous, so the prepared listener set just after it is used
				// only by a later prepare call.
				musicPlayer.prepare();
				musicPlayer.setOnPreparedListener(new PreparedListener(currentTime));
			} catch (Exception e) {
				e.printStackTrace();
			}
	}





	private class PreparedListener implements MediaPlayer.OnPreparedListener{

		private int currentTime;

		public PreparedListener(int currentTime) {
			this.currentTime = currentTime;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			// isPause is set true first so that resume passes its guard, starts the player and
			// begins progress reporting.
			isPause = true;
			resume();
			Log.e("dd","--dd service:onPrepared");
			// A positive start position, in milliseconds, is applied after playback starts; 0
			// plays from the beginning.
			if(currentTime > 0){
				musicPlayer.seekTo(currentTime);
			}
			if(null != musicPlayer)
				listenter.setDuration(musicPlayer.getDuration());
		}
	}
	
	public void pause(){
		if (musicPlayer != null && musicPlayer.isPlaying()) {
			musicPlayer.pause();
			isPause = true;
			listenter.switchPlay(isPause);
		}
	}
	
	public void resume(){
		if(isPause){
			musicPlayer.start();
			isPause = false;
			handler.sendEmptyMessage(1);
			listenter.switchPlay(isPause);
		}
	}


	public void stop() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			// The prepared listener is cleared before re-preparing, so the player returns to a
			// prepared state without resuming on its own.
			musicPlayer.setOnPreparedListener(null);
			try {
				musicPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isPause(){
		return isPause;
	}
	

	public void seekTo(int newProgress){
		// newProgress is a percentage: with a duration of 200000 ms, 25 seeks to 50000 ms.
		int time = musicPlayer.getDuration() * newProgress / 100;
		musicPlayer.seekTo(time);
	}



	@Override
	public void onDestroy() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	public interface OnMusicServiceListenter{
		void setDuration(int duration);
		void setProgress(int progress);
		void switchPlay(boolean isPlaying);
		void onCompletion();
	}
}
