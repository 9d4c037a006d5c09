/*
 * An image view that can switch between cycling four daily-event drawables through a
 * FrameAnimation and showing one static drawable. Setting a static image first releases the
 * animation.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.brarador.buddhas.R;
import com.brarador.buddhas.utils.FrameAnimation;

public class DailyImageView extends AppCompatImageView{

	int[] intRes={R.drawable.image_daily_event4,R.drawable.image_daily_event1,R.drawable.image_daily_event2,R.drawable.image_daily_event3};

	public DailyImageView(Context context) {
		super(context);
	}

	public DailyImageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	FrameAnimation frameAnimation;

	public boolean isRunning(){
		// Counts as running only when an animation exists and is not paused.
		return frameAnimation != null && ! frameAnimation.isPause();
	}
	public void setFrameAnimation(){
		// Clears the current image before the frame sequence takes over. An existing animation is
		// kept, not rebuilt.
		this.setImageResource(0);
		if(frameAnimation == null){
			frameAnimation = new FrameAnimation(this,intRes, 300, true);
		}
	}

	public void setMyImageResource(@DrawableRes int resource) {
		if(frameAnimation != null){
			frameAnimation.release();
			frameAnimation = null;
		}
		super.setImageResource(resource);
	}
}
