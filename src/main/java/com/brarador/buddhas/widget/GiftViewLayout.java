/*
 * Runs the live room's stacked gift bars. showDuration applies to bars only, and each Bar's run
 * removes that bar when its posted timer fires. showGiftData merges a gift into the bar that has
 * the same key, or opens a new bar, or falls back to one of the full-screen options. After each
 * removal, hideBar drains the queue: it merges queued gifts into bars already shown and opens a
 * bar for the first gift that has none. onPause cancels every timer and onResume restarts them.
 */
package com.brarador.buddhas.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Gift bars of the live room. Each gift shows as a bar for showDuration ms; a gift whose key (from
 * the KeyGenerationRuleHolder) matches a bar on screen adds its number to that bar and restarts its
 * time. At most maxShowCount bars show at once; further gifts replace the oldest bar
 * (thanMaxShowClearZero), are dropped with the queue (thanQueueClearFirstAndNotAddQueue) or wait in
 * a queue. A bar whose count passes the one above it by acrossDValue moves up. When a bar's count
 * reaches one of SPECIFIED_NUMS, onSpecifiedNum is called.
 */
public class GiftViewLayout extends LinearLayout {

    /**
     * Gives the merge key for a gift and receives the milestone callback. Without a holder, the
     * key is the gift URL followed by the user id.
     */
    public interface KeyGenerationRuleHolder {
        String onRequestGenerationRule(GiftModel model, UserInfo userInfo);

        void onSpecifiedNum(TCChatEntity entity);
    }

    public static class GiftModel {
        private final TCChatEntity entity;

        GiftModel(TCChatEntity entity) {
            this.entity = entity;
        }

        public String getGiftUrl() {
            return entity.getGiftUrl();
        }

        public String getGiftName() {
            return entity.getGiftName();
        }

        /** Keeps apart the same picture sent as different gift types. */
        public int getSpecifiedMark() {
            return entity.getGiftType();
        }
    }

    public static class UserInfo {
        private final TCSimpleUserInfo info;

        UserInfo(TCSimpleUserInfo info) {
            this.info = info;
        }

        public String getUserid() {
            return info.userid;
        }

        String getNickname() {
            return info.nickname;
        }

        String getHeadpic() {
            return info.headpic;
        }
    }

    /**
     * Milestone totals. At most one onSpecifiedNum call is made per update, even if several
     * milestones are crossed.
     */
    private static final List<Integer> SPECIFIED_NUMS = Arrays.asList(66, 99, 188, 520, 1314);

    /** One bar on screen. */
    private class Bar implements Runnable {
        final String key;
        final View view;
        GiftModel model;
        UserInfo user;
        int count;

        Bar(String key, View view) {
            this.key = key;
            this.view = view;
        }

        @Override
        public void run() {
            hideBar(this);
        }
    }

    private final List<Bar> bars = new ArrayList<Bar>();
    /**
     * Gifts waiting for a free slot, stored as {GiftModel, UserInfo, key} arrays and read back by
     * index in hideBar.
     */
    private final LinkedList<Object[]> queue = new LinkedList<Object[]>();
    private GiftBarAdapter adapter;
    private KeyGenerationRuleHolder ruleHolder;
    /**
     * hiding counts bars whose hide animation has not ended. While it is above zero, reordering is
     * skipped unless allowAcrossAnimBug is set.
     */
    private int maxShowCount = 2, acrossDValue = 1, hideAnimRes = 0, showDuration = 3000, hiding = 0;
    private boolean mustAnimHide, allowAcrossAnimBug, thanQueueClearFirstAndNotAddQueue, thanMaxShowClearZero, paused;

    public GiftViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setGiftAdapterAndCallBack(GiftBarAdapter adapter) {
        this.adapter = adapter;
    }

    public void setKeyGenerationRuleHolder(KeyGenerationRuleHolder ruleHolder) {
        this.ruleHolder = ruleHolder;
    }

    public void setMaxShowCount(int maxShowCount) {
        this.maxShowCount = maxShowCount;
    }

    public void setMustAnimHide(boolean mustAnimHide) {
        this.mustAnimHide = mustAnimHide;
    }

    public void setAllowAcrossAnimBug(boolean allowAcrossAnimBug) {
        this.allowAcrossAnimBug = allowAcrossAnimBug;
    }

    public void setThanQueueClearFirstAndNotAddQueue(boolean value) {
        this.thanQueueClearFirstAndNotAddQueue = value;
    }

    public void setThanMaxShowClearZero(boolean value) {
        this.thanMaxShowClearZero = value;
    }

    public void setAcrossDValue(int acrossDValue) {
        this.acrossDValue = acrossDValue;
    }

    public void setHidenAnim(int animRes) {
        this.hideAnimRes = animRes;
    }

    public void setShowDuration(int showDuration) {
        this.showDuration = showDuration;
    }

    public void showGiftData(Activity activity, TCSimpleUserInfo userInfo, TCChatEntity entity) {
        // Nothing is shown without an adapter, because the adapter builds and binds every bar.
        if (activity.isFinishing() || adapter == null) return;
        GiftModel model = new GiftModel(entity);
        UserInfo user = new UserInfo(userInfo);
        // Gifts with the same key share one bar. With the default key, one user sending the same
        // gift picture again adds to a single count.
        String key = ruleHolder != null ? ruleHolder.onRequestGenerationRule(model, user) : model.getGiftUrl() + user.getUserid();
        for (Bar bar : bars) {
            if (bar.key.equals(key)) {
                addToBar(bar, model, user, entity.getGiftNumber());
                return;
            }
        }
        // When the screen is full, the options are checked in this order: drop this gift and the
        // whole queue, queue this gift, or evict bars.get(0).
        if (bars.size() >= maxShowCount) {
            if (thanQueueClearFirstAndNotAddQueue) {
                queue.clear();
                return;
            }
            if (!thanMaxShowClearZero) {
                queue.add(new Object[]{model, user, key});
                return;
            }
            // Cancels the evicted bar's pending hide, then removes its view at once with no
            // animation.
            Bar oldest = bars.remove(0);
            removeCallbacks(oldest);
            removeView(oldest.view);
        }
        Bar bar = new Bar(key, adapter.onCreateView(getContext()));
        bars.add(bar);
        addView(bar.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addToBar(bar, model, user, entity.getGiftNumber());
    }

    private void addToBar(Bar bar, GiftModel model, UserInfo user, int number) {
        int before = bar.count;
        bar.model = model;
        bar.user = user;
        // A gift number of 0 or less still counts as 1.
        bar.count += Math.max(1, number);
        adapter.onBindView(bar.view, model, user, bar.count);
        // Fires when this update crosses a milestone. For example, a count of 60 plus 10 gives 70,
        // which crosses 66.
        for (Integer special : SPECIFIED_NUMS) {
            if (before < special && bar.count >= special && ruleHolder != null) {
                ruleHolder.onSpecifiedNum(model.entity);
                break;
            }
        }
        int index = bars.indexOf(bar);
        // A bar moves up at most one place per update. With acrossDValue 1, a bar at 5 directly
        // below a bar at 4 swaps ahead of it.
        if (index > 0 && bar.count - bars.get(index - 1).count >= acrossDValue && (allowAcrossAnimBug || hiding == 0)) {
            bars.remove(index);
            bars.add(index - 1, bar);
            removeView(bar.view);
            addView(bar.view, index - 1);
        }
        // Every update restarts the bar's full showDuration. While paused, no timer is posted
        // until onResume.
        removeCallbacks(bar);
        if (!paused) postDelayed(bar, showDuration);
    }

    private void hideBar(final Bar bar) {
        // Returns at once if the bar is no longer in the list, for example after eviction, so a
        // stale run does nothing.
        if (!bars.remove(bar)) return;
        // Animated hiding needs both the flag and an animation resource; otherwise the view is
        // removed at once.
        if (mustAnimHide && hideAnimRes != 0) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), hideAnimRes);
            hiding++;
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hiding--;
                    // The view removal is posted, so it runs after the animation callback has
                    // returned.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            removeView(bar.view);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            bar.view.startAnimation(anim);
        } else {
            removeView(bar.view);
        }
        // Queued gifts whose key now has a bar are merged into that bar. The first queued gift
        // without a bar gets a new one, and the rest stay queued.
        Object[] next = queue.poll();
        while (next != null && findBar((String) next[2]) != null) {
            GiftModel merged = (GiftModel) next[0];
            addToBar(findBar((String) next[2]), merged, (UserInfo) next[1], merged.entity.getGiftNumber());
            next = queue.poll();
        }
        if (next != null) {
            Bar shown = new Bar((String) next[2], adapter.onCreateView(getContext()));
            bars.add(shown);
            addView(shown.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            GiftModel model = (GiftModel) next[0];
            addToBar(shown, model, (UserInfo) next[1], model.entity.getGiftNumber());
        }
    }

    private Bar findBar(String key) {
        for (Bar bar : bars) {
            if (bar.key.equals(key)) return bar;
        }
        return null;
    }

    public void onPause() {
        paused = true;
        for (Bar bar : bars) removeCallbacks(bar);
    }

    /**
     * Each bar gets a fresh full showDuration, not the time it had left before the pause.
     */
    public void onResume() {
        paused = false;
        for (Bar bar : bars) {
            removeCallbacks(bar);
            postDelayed(bar, showDuration);
        }
    }
}
