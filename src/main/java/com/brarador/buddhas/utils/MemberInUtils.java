/*
 * Queues member-entry announcements and shows them one at a time as a banner inside the given
 * LinearLayout. addMemberComein filters each entry by chat level and appends it to a FIFO queue.
 * If no banner is showing, it starts showMemberLevel. The banner slides in, stays for three
 * seconds, then slides out through removeMemberComView. Only after that does the finished entry
 * leave the queue, and the next one is shown. The isMemberLevel flag is shared by these steps and
 * keeps two banners from overlapping.
 */
package com.brarador.buddhas.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.tencent.logic.TCChatEntity;

import java.util.LinkedList;

public class MemberInUtils {

    private Activity activity;
    private LinearLayout memberLayout;
    // 入场动画
    private TranslateAnimation animMemberIn;
    // 出场动画
    private TranslateAnimation animMemberOut;
    /**
     * True from the moment a banner is built until its slide-out animation ends, so new arrivals
     * during that time are only queued.
     */
    private boolean isMemberLevel;
    /**
     * Entries whose getChatLevel is below this value are dropped; with the default 0, any
     * non-negative level is shown.
     */
    private int isMinlevel=0;

    /**
     * The head is the banner currently on screen; it is removed only after its slide-out finishes,
     * not when it is shown.
     */
    LinkedList<TCChatEntity> memberlist = new LinkedList<TCChatEntity>();

	/*入场条*/
    public MemberInUtils(Activity activity, LinearLayout memberLayout) {
        this.activity = activity;
        this.memberLayout = memberLayout;

        animMemberIn = (TranslateAnimation) AnimationUtils
                .loadAnimation(activity, R.anim.anim_member_in);
        animMemberOut = (TranslateAnimation) AnimationUtils.loadAnimation(
                activity, R.anim.anim_member_out);
    }

    public void setMemberMinLevel(int minlevel) {
        isMinlevel=minlevel;
    }

    public int isMemberMinLevel() {
        return isMinlevel;
    }

    public void addMemberComein(TCChatEntity entity) {
        //设置显示指定等级或者以上的用户入场
        //isMinlevel=0 全部显示，isMinlevel=非0指定用户
        if (entity.getChatLevel()>=isMinlevel) {
            // showMemberLevel still runs below when the entry was rejected, but with an empty
            // queue it does nothing.
            enMQueue(entity);
        }
        if(!isMemberLevel)
            showMemberLevel();
    }

    /**
     * Peeks rather than dequeues, so the entry stays at the head of memberlist while it is
     * displayed.
     */
    private void showMemberLevel(){
        if (!QueueMEmpty()) {

            final TCChatEntity entity = QueueMPeek();

            // Set before the animation starts, so calls to addMemberComein during the in-animation
            // and the 3 second hold only enqueue.
            isMemberLevel = true;

            final View memberView = LayoutInflater.from(activity).inflate(R.layout.item_member_level, null);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            memberView.setLayoutParams(lp);
            ImageView bgImage = (ImageView) memberView.findViewById(R.id.bgImage);
            ImageView iconImage = (ImageView) memberView.findViewById(R.id.iconImage);
            TextView contextText = (TextView) memberView.findViewById(R.id.contextText);

            //grade=8,7,9,10,11,12,13,14,15,16需要设置一个动态的背景
            if(entity.getGrade()>=9&&entity.getGrade()<=16)
                bgImage.setBackgroundResource(R.drawable.member_624b0a82_drawable);
            else if(entity.getGrade()==8)
                bgImage.setBackgroundResource(R.drawable.member_62df354a_drawable);
            else if(entity.getGrade()==7)
                bgImage.setBackgroundResource(R.drawable.member_62117dcb_drawable);
            else
                bgImage.setBackgroundResource(R.drawable.member_40000000_drawable);

            // The icon is set only for a positive resource id; otherwise the layout's own image
            // stays.
            if(RegHelper.getGradeSquare212Icon(entity.getGradeicon())>0)
                iconImage.setImageResource(RegHelper.getGradeSquare212Icon(entity.getGradeicon()));

            // The text color follows chat level, not grade, so level 8 or above gets colorfcd500
            // even when the background came from a lower grade.
            contextText.setTextColor(activity.getResources().getColor(entity.getChatLevel()>=8? R.color.colorfcd500: R.color.font_base_white));
            contextText.setText(entity.getContext());

            // Clearing first keeps exactly one banner in the layout, even if an old view was left
            // behind.
            memberLayout.removeAllViews();
            memberLayout.addView(memberView);

            // The same animation object is reused, so its listener is replaced on each display so
            // that it refers to the current memberView.
            animMemberIn.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            removeMemberComView(memberView);
                        }
                    };
                    // 3 * 1000 ms is the hold time after the slide-in ends before the slide-out
                    // starts; it is posted on the banner view itself.
                    memberView.postDelayed(run, 3 * 1000);
                }
            });
            // The in-animation runs on the container, while the out-animation later runs on the
            // banner view.
            memberLayout.startAnimation(animMemberIn);
        }
    }
	
	/*视图销毁*/
	public void onDestroy() {
		// All references are nulled, so a delayed removeMemberComView still pending afterwards
		// finds animMemberOut null and does nothing; the queue itself is left as is.
		if (memberLayout != null) {
	        memberLayout.clearAnimation();
        }

        activity=null;
        memberLayout=null;
		animMemberIn=null;
		animMemberOut=null;
	}
	
	/*移除队列中的入场条View*/
	private void removeMemberComView(final View removeView) {
		if (animMemberOut != null) {
			animMemberOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
                    // Dequeues the entry that was just shown, clears the flag, then shows the next
                    // entry if one is queued; this completes the hand-off begun in
                    // showMemberLevel.
                    if(memberLayout != null&&removeView != null){
                        memberLayout.removeView(removeView);
                        //执行完跳出队列中的入场信息
                        deMQueue();
                        isMemberLevel=false;
                        //判断队列中是否还有信息
                        if(QueueMLength()>0)
                            showMemberLevel();
                    }
				}
			});
			// Starting the animation on the UI thread keeps the view work there.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					removeView.startAnimation(animMemberOut);
				}
			});
		}
	}

    /*队列清空*/
    void queueMClear(){
        memberlist.clear();
    }

    /*判断是否为空*/
    boolean QueueMEmpty(){
        return memberlist.isEmpty();
    }

    /*入队*/
    void enMQueue(TCChatEntity o){
        memberlist.addLast(o);
    }

    /*删除出队*/
    TCChatEntity deMQueue(){
        if(!memberlist.isEmpty()){
            // Returns null instead of throwing when the queue is empty.
            return memberlist.removeFirst();
        }
        return null;
    }

    /*get长度*/
    int QueueMLength(){
        return memberlist.size();
    }

    /*get头部*/
    TCChatEntity QueueMPeek(){
        // LinkedList.getFirst throws NoSuchElementException on an empty queue, which is why
        // showMemberLevel checks QueueMEmpty first.
        return memberlist.getFirst();
    }

    TCChatEntity QueueMLast(){
        // getLast also throws NoSuchElementException on an empty queue.
        return memberlist.getLast();
    }
}
