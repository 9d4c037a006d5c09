/*
 * Plays full-screen SVGA gift animations one at a time from a FIFO queue. addGiftWay appends or
 * de-duplicates incoming gifts. A daemon Timer calls showGiftAnim every 2 seconds, and each call
 * starts at most one gift. The image view's tag holds a Boolean busy flag: it is set before
 * parsing starts and cleared on finish, parse error or exception, so a new gift starts only when
 * the view is idle. Both queue methods are synchronized on this manager.
 */
package com.brarador.buddhas.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.brarador.buddhas.tencent.GiftAnimObject;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;

public class BigGiftShowManager {
	Timer timer;
	SVGAParser parser;
	private Activity cxt;
	private SVGAImageView svgaImageView;
	/**
	 * Pending gifts, oldest first; they are read and changed only inside the synchronized methods.
	 */
	private LinkedList<GiftAnimObject> giftQueue;

	//礼物显示管理
	public BigGiftShowManager(Activity context, SVGAImageView imageView){
		cxt = context;
		svgaImageView = imageView;
		// showGiftAnim casts this tag to boolean, so it must be set before the first timer tick.
		svgaImageView.setTag(false);
		parser = new SVGAParser(cxt);
		giftQueue = new LinkedList<>();

		//添加动画监听
		svgaImageView.setCallback(new SVGACallback() {
			@Override
			public void onPause() {

			}

			@Override
			public void onFinished() {
				// Clears the busy flag so the next tick can take the next queued gift.
				svgaImageView.setTag(false);
			}

			@Override
			public void onRepeat() {

			}

			@Override
			public void onStep(int i, double v) {

			}
		});

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				showGiftAnim();
			}
		};
		timer = new Timer(true);
		// The first tick runs at once and then every 2000 ms, so a finished gift waits up to 2 s
		// before the next one starts.
		timer.schedule(task, 0, 2000);
	}

	//显示礼物
	public synchronized void showGiftAnim(){
		if (!giftQueue.isEmpty()){
			try {
				// Peeks first, so the gift stays queued while the view is busy.
				GiftAnimObject value = giftQueue.getFirst();
				if (value == null) return;

				if (!svgaImageView.isAnimating() && !(boolean)svgaImageView.getTag()){
					try{
						GiftAnimObject object = giftQueue.removeFirst();
						if (object.animType == 1){
							// Set before parsing so a later tick does not start a second gift
							// while this one loads.
							svgaImageView.setTag(true);

							// For animType 1, flashName is a file-system path.
							InputStream inputStream = new FileInputStream(new File(object.flashName));
							parser.parse(inputStream, "", new SVGAParser.ParseCompletion() {
								@Override
								public void onComplete(SVGAVideoEntity videoItem) {
									SVGADrawable drawable = new SVGADrawable(videoItem);
									if (svgaImageView != null){
										svgaImageView.setImageDrawable(drawable);
										svgaImageView.startAnimation();
									}
								}

								@Override
								public void onError() {
									if (svgaImageView != null){
										svgaImageView.setTag(false);
									}
								}
							});
						}else if (!TextUtils.isEmpty(object.flashName) && cxt.getAssets().open(object.flashName + ".svga") != null){
							svgaImageView.setTag(true);

							parser.parse(object.flashName + ".svga", new SVGAParser.ParseCompletion() {
								@Override
								public void onComplete(SVGAVideoEntity videoItem) {
									SVGADrawable drawable = new SVGADrawable(videoItem);
									if (svgaImageView != null){
										svgaImageView.setImageDrawable(drawable);
										svgaImageView.startAnimation();
									}
								}

								@Override
								public void onError() {
									if (svgaImageView != null){
										svgaImageView.setTag(false);
									}
								}
							});
						}
					}catch (Exception e){
						if (svgaImageView != null) svgaImageView.setTag(false);
						e.printStackTrace();
					}
				}
			}catch (NoSuchElementException e){
				e.printStackTrace();
			}
		}
	}

	//添加礼物动画
	public synchronized void addGiftWay(int animMenu, GiftAnimObject flashObject){
		// Type 1 gifts are always queued, even duplicates.
		if (animMenu == 1){
			giftQueue.add(flashObject);
		}else {
			// An empty queue gets the object here; the scan below then finds it, so it is not
			// added twice.
			if (giftQueue.isEmpty()) giftQueue.add(flashObject);
			// Below 40 entries, duplicates are matched by identifier plus giftId; from 40 on, only
			// by contains.
			if (giftQueue.size() < 40){
				boolean isContains = false;
				for (int i = 0; i < giftQueue.size(); i++) {
					GiftAnimObject value = giftQueue.get(i);
					if (value.identifier.equals(flashObject.identifier) && value.giftId == flashObject.giftId){
						isContains = true;
						break;
					}
				}
				if (!isContains) giftQueue.add(flashObject);
			}else {
				if (!giftQueue.contains(flashObject)) giftQueue.add(flashObject);
			}
		}
	}

	/**
	 * Cancels the timer so no more ticks run, and stops any playing animation.
	 */
	public void leakHandle(){
		if (svgaImageView != null) svgaImageView.stopAnimation();
		if (timer != null){
			timer.cancel();
			timer = null;
		}
		cxt = null;
	}
}
