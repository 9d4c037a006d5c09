/*
 * Frame with one small text at the bottom that shows either an mm:ss countdown or "x" plus the
 * gift count. startTime arms the view; startCountDown begins a 60-second countdown only while
 * giftNumber is positive, and tick reposts itself each second. When tick reaches zero,
 * sendWishGift posts the request and onSendResult decrements the count on success, tells the
 * listener, and starts the next countdown. onPause and onResume stop and resume the ticks without
 * resetting the remaining seconds.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Wish gift of the live room: while the viewer holds wish gifts (setGiftNumer), a countdown runs;
 * at its end one wish gift is given to the anchor (Gift&a=yuanliGiftAdd) and the reply goes to
 * OnEndCountDownListener.onSendWishGift (error 0: sent, 2: not signed in). The countdown then
 * starts again while gifts remain. It pauses with the activity.
 */
public class WishGiftView extends FrameLayout {

    public interface OnEndCountDownListener {
        void onSendWishGift(int error, int giftId, int giftPrice, String giftUrl, String giftName, String desccontent);
    }

    private static final int COUNT_DOWN_SECONDS = 60;

    private final TextView timeText;
    private OnEndCountDownListener listener;
    private int liveId, anchorId, giftId, giftNumber, secondsLeft;
    /**
     * started is set once by startTime. counting runs from startCountDown until tick reaches zero
     * or onDestroy. paused holds back new ticks.
     */
    private boolean started, counting, paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Pre-decrement: starting at 60, the text shows 59 down to 1 and the gift is sent on
            // the 60th tick, about a minute after the start.
            if (--secondsLeft > 0) {
                showState();
                postDelayed(this, 1000);
            } else {
                // Cleared before the request, so the text shows the count while the reply is
                // pending.
                counting = false;
                sendWishGift();
            }
        }
    };

    public WishGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        timeText = new TextView(context);
        timeText.setTextColor(0xffffffff);
        timeText.setTextSize(11);
        addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setListener(OnEndCountDownListener listener) {
        this.listener = listener;
    }

    public void setLiveInfoData(int liveId, int anchorId) {
        this.liveId = liveId;
        this.anchorId = anchorId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setGiftNumer(int giftNumber) {
        this.giftNumber = giftNumber;
        // Restarts only after startTime has been called and while no countdown is running;
        // startCountDown ignores counts of zero or less.
        if (started && !counting) startCountDown();
        showState();
    }

    public void startTime() {
        started = true;
        if (!counting) startCountDown();
    }

    public void onPause() {
        paused = true;
        removeCallbacks(tick);
    }

    public void onResume() {
        paused = false;
        // The countdown continues from the kept secondsLeft. Removing callbacks first prevents a
        // second tick chain if onResume is called twice.
        if (counting) {
            removeCallbacks(tick);
            postDelayed(tick, 1000);
        }
    }

    public void onDestroy() {
        counting = false;
        removeCallbacks(tick);
    }

    private void startCountDown() {
        // With no gifts left, the countdown stays off and the text keeps showing the count.
        if (giftNumber <= 0) return;
        counting = true;
        secondsLeft = COUNT_DOWN_SECONDS;
        showState();
        // Drops any pending tick, so a restart never runs two chains at once.
        removeCallbacks(tick);
        // While paused the countdown is armed, but the first tick waits for onResume.
        if (!paused) postDelayed(tick, 1000);
    }

    private void showState() {
        // Example: 75 seconds left gives "01:15"; 60 gives "01:00".
        timeText.setText(counting ? String.format(Locale.US, "%02d:%02d", secondsLeft / 60, secondsLeft % 60) : "x" + giftNumber);
    }

    private void sendWishGift() {
        UserData userData = ((App) getContext().getApplicationContext()).getUserData();
        if (userData == null) {
            // A user who is not signed in gets error 2 and no request; the countdown is not
            // restarted.
            showState();
            if (listener != null) listener.onSendWishGift(2, giftId, 0, "", "", "");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userData.getUserid());
            json.put("token", userData.getToken());
            json.put("liveid", liveId);
            json.put("tf_userid", anchorId);
            json.put("gift_id", giftId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both callbacks lead to onSendResult; a transport failure passes null.
        HttpRequest.getInstance().executePost(true, Constants.SVR_LIVE_YUANLIGIFT_ADD, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onSendResult(result);
            }

            @Override
            public void onErrorResult(String errorText) {
                onSendResult(null);
            }
        });
    }

    private void onSendResult(String result) {
        // Parsing a null or malformed reply throws and is caught, which leaves error at -1 and the
        // gift fields empty.
        int error = -1, price = 0;
        String face = "", name = "", desccontent = "";
        try {
            JSONObject json = new JSONObject(result);
            error = json.getInt("error_code");
            if (error == 0 && RegHelper.getJSONObjectText(json, "data")) {
                JSONObject data = json.getJSONObject("data");
                price = RegHelper.getJSONInt(data, "price");
                face = RegHelper.getJSONString(data, "face");
                name = RegHelper.getJSONString(data, "name");
                desccontent = RegHelper.getJSONString(data, "desccontent");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a successful send uses up a gift and starts the next countdown; any other error
        // stops the cycle until setGiftNumer or startTime starts it again.
        if (error == 0) giftNumber--;
        if (listener != null) listener.onSendWishGift(error, giftId, price, face, name, desccontent);
        // When the count has just reached 0, startCountDown returns at once and showState shows
        // "x0".
        if (error == 0) startCountDown();
        showState();
    }
}
