/*
 * Shows stacked gift banners in a LinearLayout. showGiftData adds a banner for a new giftTag, or
 * bumps the counter on the banner that already has that tag. Each banner's nameText tag stores its
 * last update time in milliseconds. A daemon timer runs every second on the UI thread and removes
 * one stale banner per tick. ViewHolders are pooled in list and reused once their tag is reset.
 * leakHandle stops the timer and clears the layout.
 */
package com.brarador.buddhas.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tools.ConvertUtil;
import com.brarador.buddhas.widget.MagicTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GiftShowManager {
	Timer timer;
	/**
	 * Holder pool; holders leave it, and are reused from it, only while it holds more than five.
	 */
	List<ViewHolder> list = new ArrayList<>();
	private Activity activity;
	private NumAnim giftNumAnim;
	private TranslateAnimation inAnim;
	private TranslateAnimation outAnim;
	private LinearLayout giftLayout;
	/**
	 * Replaced by the screen width in the constructor.
	 */
	int pageWidth = 1080;

	//礼物显示管理
	public GiftShowManager(Activity context, LinearLayout layout) {
		activity = context;
		giftLayout = layout;
		pageWidth = activity.getResources().getDisplayMetrics().widthPixels;
		inAnim = (TranslateAnimation) AnimationUtils.loadAnimation(activity,
				R.anim.anim_gift_in);
		outAnim = (TranslateAnimation) AnimationUtils.loadAnimation(activity,
				R.anim.anim_gift_out);
		giftNumAnim = new NumAnim();
		clearTiming();
	}

	//显示礼物
	public void showGiftData(TCChatEntity entity, final String giftTag){
		try{
			// The icon is 74/750 of the screen width times the gift multiple (1.0 when
			// unparsable); a 1080 px screen with multiple 1 gives 106 px.
			int giftImageWidth = (int) (((pageWidth * ConvertUtil.convertToFloat(entity.getMultiple(), 1.0F)) * 74)/750);

			final ViewHolder viewHolder = getViewHolder(giftTag);
			if (null == viewHolder) {
				// With more than two banners, the older of the first two is removed, judged by
				// their time tags.
				if (giftLayout.getChildCount() > 2) {
					try{
						TextView picTv1 = (TextView) giftLayout.getChildAt(0).findViewById(R.id.nameText);
						long lastTime1 = (Long) picTv1.getTag();//第一条更新时间
						TextView picTv2 = (TextView) giftLayout.getChildAt(1).findViewById(R.id.nameText);
						long lastTime2 = (Long) picTv2.getTag();//第二条更新时间
						if (lastTime1 > lastTime2) {
							removeGiftView(1);
						} else {
							removeGiftView(0);
						}
					}catch (Exception e){
						// A missing or non-Long time tag falls back to removing the first banner.
						removeGiftView(0);
						e.printStackTrace();
					}
				}
				final ViewHolder holder = getGiftView();
				holder.setTag(giftTag);
				ViewGroup.LayoutParams params = holder.giftImage.getLayoutParams();
				if (params != null) {
					params.height = giftImageWidth;
					params.width = giftImageWidth;
					holder.giftImage.setLayoutParams(params);
				}

				TCUtils.showCirclepicWithUrl(activity, holder.headImage, entity.getHeadpic(),
						R.drawable.head_photo_default);
				// The cleanup timer reads this timestamp.
				holder.nameText.setTag(System.currentTimeMillis());
				holder.nameText.setText(entity.getSenderName());
				holder.contentText.setText(TextUtils.isEmpty(entity.getGiftContext()) ? "送" + entity.getGiftName() : entity.getGiftContext());
				TCUtils.showSquarepicWithUrl(activity, holder.giftImage, entity.getGiftUrl(),
						R.drawable.item_base_transparent);
				// The counter starts at 1; giftNum's tag holds it as an Integer.
				holder.giftNum.setText(Html.fromHtml("<small>X</small><big><big>1</big></big>"));
				holder.giftNum.setTag(1);

				giftLayout.addView(holder.giftView);
				holder.giftView.startAnimation(inAnim);

				// inAnim is shared, so this listener replaces the previous one, and the pop runs
				// on this banner's counter when its slide-in ends.
				inAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						giftNumAnim.start(holder.giftNum);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			} else {
				viewHolder.nameText.setTag(System.currentTimeMillis());
				try {
					// A tag of 3 becomes 4 and shows "X4".
					int i = (Integer) viewHolder.giftNum.getTag() + 1;
					viewHolder.giftNum.setText(Html.fromHtml("<small>X</small><big><big>" + i + "</big></big>"));
					viewHolder.giftNum.setTag(i);
				}catch (Exception e){
					e.printStackTrace();
				}
				giftNumAnim.start(viewHolder.giftNum);
				viewHolder.nameText.setTag(System.currentTimeMillis());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public ViewHolder getGiftView(){
		ViewHolder holder = null;
		// A pooled holder is reused only when more than five exist; the first one with no giftTag
		// is taken.
		if (list.size() > 5){
			for (ViewHolder hold : list){
				if (TextUtils.isEmpty(hold.giftTag)) {
					holder = hold;
					break;
				}
			}
		}

		//初始化view
		if (holder == null){
			holder = new ViewHolder();
			holder.giftView = LayoutInflater.from(activity).inflate(R.layout.item_gift_showview, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = 10;
			holder.giftView.setLayoutParams(lp);
			holder.headImage = (ImageView) holder.giftView.findViewById(R.id.headImage);
			holder.nameText = (TextView) holder.giftView.findViewById(R.id.nameText);
			holder.contentText = (TextView) holder.giftView.findViewById(R.id.contentText);
			holder.giftImage = (ImageView) holder.giftView.findViewById(R.id.giftImage);
			holder.giftNum = (MagicTextView) holder.giftView.findViewById(R.id.giftNum);
			// removeGiftView uses this back-reference to find and reset the holder.
			holder.giftView.setTag(holder);

			holder.giftTag = null;
			list.add(holder);
		}
		return holder;
	}

	//按标识查找已显示的礼物
	private ViewHolder getViewHolder(String tag){
		for (ViewHolder holder : list){
			// tag must be non-null.
			if (tag.equals(holder.giftTag)) return holder;
		}
		return null;
	}

	//移除礼物
	private void removeGiftView(final int removeChild){
		if (giftLayout != null && activity != null) {
			// The child is looked up now, so the Runnable removes that view even if indexes shift
			// before it runs.
			final View removeView = giftLayout.getChildAt(removeChild);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (giftLayout != null) {
						if (removeView != null && removeView.getTag() != null){
							ViewHolder holder = (ViewHolder) removeView.getTag();
							// With five or fewer holders, the holder stays pooled and is reset for
							// reuse.
							if (list.size() > 5) list.remove(holder);
							holder.reset();
						}
						giftLayout.removeView(removeView);
					}
				}
			});
		}
	}

	//循环监听
	private void clearTiming(){
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// A local copy keeps the null check and the call below on the same reference if
				// leakHandle clears the field.
				final Activity act = activity;
				if (act == null) return;
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
				//检查礼物
				int count = giftLayout.getChildCount();
				for (int i = 0; i < count; i++) {
					long time = 1000;
					// Newer banners are appended, so the last two get 5 s and older ones 1 s; with
					// three children, index 0 expires after 1 s and indexes 1 and 2 after 5 s.
					if (i >= (count -2)) time = 5000;
					TextView nameText = (TextView)giftLayout.getChildAt(i).findViewById(R.id.nameText);
					long nowtime = System.currentTimeMillis();
					try{
						long upTime = (Long) nameText.getTag();//更新时间
						if (nowtime - upTime >= time){
							removeGiftView(i);
							// At most one banner is removed per tick.
							break;
						}
					}catch (Exception e){
						// A banner without a Long time tag is removed.
						removeGiftView(i);
						e.printStackTrace();
					}

				}
					}
				});
			}
		};
		timer = new Timer(true);
		timer.schedule(task, 0, 1000);
	}

	class ViewHolder{
		View giftView;
		ImageView headImage;
		TextView nameText;
		TextView contentText;
		ImageView giftImage;
		MagicTextView giftNum;
		String giftTag;

		public void setTag(String tag){
			giftTag = tag;
		}

		public void reset(){
			giftTag = null;
		}
	}

	public class NumAnim {
		private Animator lastAnimator = null;

		public void start(View view) {
			// Ends the previous pop with its listeners detached, so only one counter animation
			// runs at a time.
			if (lastAnimator != null) {
				lastAnimator.removeAllListeners();
				lastAnimator.end();
				lastAnimator.cancel();
			}

			// Pops the counter from 1.3x back to normal size, with the animator's default
			// duration.
			PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat
					("scaleX", 1.3f, 1f);
			PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat
					("scaleY", 1.3f, 1f);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder
					(view, scaleXHolder, scaleYHolder);
			lastAnimator = animator;
			animator.start();
		}
	}

	/**
	 * 清空礼物消息
	 */
	private void clearGift(){
		int count = giftLayout.getChildCount();
		// Each index is resolved when removeGiftView is called, so every original child is queued
		// for removal.
		for (int i = 0; i < count; i++) {
			removeGiftView(i);
		}
	}

	/**
	 * Call when the owner goes away; removeGiftView does nothing after activity is cleared.
	 */
	public void leakHandle(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		clearGift();
		activity = null;
	}
}
