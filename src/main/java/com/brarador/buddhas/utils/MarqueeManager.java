/*
 * Queues short HTML text banners and plays them one at a time in the given LinearLayout, each
 * sliding in and then out. setFubaoMarqueeControl feeds the queue, and showFubaoPiaoping shows its
 * head with the in-animation. The end of that animation calls removeFBPPingView, and the end of
 * its out-animation drops the item and shows the next, until the queue is empty and the layout is
 * hidden. Notice items go back to the tail after each showing, so a notice keeps cycling until it
 * is cleared.
 */
package com.brarador.buddhas.utils;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.R;

import java.util.ArrayList;

public class MarqueeManager {
    /**
     * Message types for setFubaoMarqueeControl: 1 queues a new item, 2 sets or adds the cycling
     * notice, and 3 blanks the queued notices.
     */
    public static final int Marquee_fubao = 1;
    public static final int Marquee_Notice = 2;
    public static final int Marquee_Notice_Clear = 3;

    LinearLayout marqueeLayout = null;
    boolean isMove = false;
    private Activity activity;
    private TranslateAnimation marqueeIn;
    private TranslateAnimation marqueeOut;
    private ArrayList<MarqueeData> marqueelist = new ArrayList<>();

    public MarqueeManager(Activity activity, LinearLayout marqueeLayout) {
        this.activity = activity;
        this.marqueeLayout = marqueeLayout;
        marqueeIn = (TranslateAnimation) AnimationUtils.loadAnimation(activity, R.anim.anim_fubao_piaoping_in);
        marqueeOut = (TranslateAnimation) AnimationUtils.loadAnimation(activity, R.anim.anim_fubao_piaoping_out);
    }

    /**
     * Every type, including the clear request, does nothing when fubao_desc is null or empty.
     * <span> tags become red font tags, so "a<span>b</span>" is stored as "a<font
     * color='#fe2f24'>b</font>".
     */
    public void setFubaoMarqueeControl(int marType, String fubao_desc) {
        if (!TextUtils.isEmpty(fubao_desc)) {
            if (marType == Marquee_fubao) {
                fubao_desc = fubao_desc.replace("<span>", "<font color='#fe2f24'>").replace("</span>", "</font>");
                marqueelist.add(new MarqueeData(marType, fubao_desc));
            } else {
                if (marType == Marquee_Notice) {
                    Log.e("dd", "--ee:" + fubao_desc);
                    MarqueeData marData = null;
                    // Every queued notice gets the new text, including one on screen now, which is
                    // re-queued with that text after it slides out.
                    for (int index = marqueelist.size() - 1; index >= 0; index--) {
                        marData = marqueelist.get(index);
                        if (marData.marqueeType == Marquee_Notice) {
                            marData.marqueeContent = fubao_desc.replace("<span>", "<font color='#fe2f24'>").replace("</span>", "</font>");
                        }
                    }
                    Log.e("dd", "--ee:" + marqueelist.size());
                    // A new notice is appended only when no notice is queued. A notice already
                    // in the queue has just been updated above.
                    if (getMarqueeNoticeSize() <= 0) {
                        fubao_desc = fubao_desc.replace("<span>", "<font color='#fe2f24'>").replace("</span>", "</font>");
                        Log.e("dd", "--ee:" + fubao_desc);
                        marqueelist.add(new MarqueeData(marType, fubao_desc));
                    }
                } else if (marType == Marquee_Notice_Clear) {
                    // Notices are blanked rather than removed: showFubaoPiaoping drops a blank
                    // head, and a blank notice on screen is not put back after it slides out.
                    for (int index = marqueelist.size() - 1; index >= 0; index--) {
                        MarqueeData marData = marqueelist.get(index);
                        if (marData.marqueeType == Marquee_Notice) {
                            marData.marqueeContent = "";
                        }
                    }
                }
            }

            // Playback starts here only when nothing is moving and the list holds at most the item
            // just added; otherwise the running chain reaches the new item when the current one
            // finishes.
            if (!isMove && marqueelist.size() <= 1) {
                showFubaoPiaoping();
            }
        }
    }

    /**
     * Counts the queued notice items; setFubaoMarqueeControl uses the count to add a notice only
     * when none is queued.
     */
    public int getMarqueeNoticeSize() {
        int noticeSize = 0;
        for (int index = marqueelist.size() - 1; index >= 0; index--) {
            MarqueeData marData = marqueelist.get(index);
            if (marData.marqueeType == Marquee_Notice) {
                noticeSize++;
            }
        }
        return noticeSize;
    }

    private void showFubaoPiaoping() {
        if (marqueelist.size() > 0 && activity != null) {
            if (marqueeLayout.getVisibility() == View.GONE) {
                marqueeLayout.setVisibility(View.VISIBLE);
            }

            // The head item stays in the list while it is shown, and is removed only when its
            // out-animation ends.
            final MarqueeData data = marqueelist.get(0);
            if (TextUtils.isEmpty(data.marqueeContent)) {
                // An empty head is removed and the next queued item, if any, is shown at once.
                marqueelist.remove(0);
                if (marqueelist.size() > 0) {
                    showFubaoPiaoping();
                } else {
                    marqueeLayout.setVisibility(View.GONE);
                }
            } else {
                final TextView contextText = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_fubao_piaoping, null);
                contextText.setText(Html.fromHtml(data.marqueeContent));
                // The item view is as wide as the inflated TextView's max width, and earlier views
                // are cleared first so that the layout holds one item at a time.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(contextText.getMaxWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                marqueeLayout.removeAllViews();
                marqueeLayout.addView(contextText, params);

                // The shared in-animation gets a new listener on each showing, binding it to this
                // item's view and data.
                marqueeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isMove = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if (contextText != null) {
                            removeFBPPingView(contextText, data);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                contextText.startAnimation(marqueeIn);
            }
        }
    }

    /**
     * Posts the out-animation to the UI thread through the activity. When it ends, the item is
     * removed by identity and a non-empty notice is appended again at the tail, so one notice and
     * one other queued item take turns.
     */
    private void removeFBPPingView(final View removeView, MarqueeData data) {
        if (marqueeOut != null) {
            marqueeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (marqueeLayout != null && removeView != null) {
                        marqueelist.remove(data);
                        if (data.marqueeType == Marquee_Notice && !TextUtils.isEmpty(data.marqueeContent)) {
                            marqueelist.add(data);
                        }
                        marqueeLayout.removeView(removeView);
                        // isMove is cleared only here, after the out-animation, so items added
                        // during a whole in-and-out cycle wait for the chain to reach them.
                        isMove = false;
                        if (marqueelist.size() > 0) {
                            showFubaoPiaoping();
                        } else {
                            marqueeLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeView.startAnimation(marqueeOut);
                }
            });
        }
    }

    /**
     * Afterwards showFubaoPiaoping returns at once because activity is null, and a pending
     * out-animation end leaves the queue untouched because marqueeLayout is null.
     */
    public void onDestroy() {
        activity = null;
        marqueeIn = null;
        marqueeOut = null;
        marqueeLayout = null;
    }

    private class MarqueeData {
        int marqueeType;
        String marqueeContent;

        public MarqueeData(int marqueeType, String marqueeContent) {
            this.marqueeType = marqueeType;
            this.marqueeContent = marqueeContent;
        }
    }
}
