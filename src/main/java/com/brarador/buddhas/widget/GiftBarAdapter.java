/*
 * Creates a gift bar entirely in code and fills it by child index. onBindView therefore depends on
 * the child order that onCreateView builds: avatar, text column, gift image, count.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Builds and binds one bar of GiftViewLayout: sender avatar, name, gift name, gift picture and
 * the running count.
 */
public class GiftBarAdapter {

    View onCreateView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // size is 36 dp in pixels. It sizes both images, and half of it is the corner radius,
        // which gives a pill-shaped translucent background.
        int size = (int) (36 * density);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x80000000);
        background.setCornerRadius(size / 2f);
        bar.setBackgroundDrawable(background);
        bar.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding((int) (6 * density), 0, (int) (6 * density), 0);
        // Makes two lines in the text column: child 0 is the sender name in white at 13sp, and
        // child 1 is the gift line in gold at 11sp.
        for (int i = 0; i < 2; i++) {
            TextView text = new TextView(context);
            text.setSingleLine(true);
            text.setTextSize(i == 0 ? 13 : 11);
            text.setTextColor(i == 0 ? 0xffffffff : 0xffffc600);
            texts.addView(text);
        }
        bar.addView(texts);
        bar.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
        // The count uses MagicTextView for its outlined digits. It is child 3, which is cast to
        // TextView when bound.
        MagicTextView countText = new MagicTextView(context, null);
        countText.setTextSize(22);
        countText.setTextColor(0xffffc600);
        countText.setPadding((int) (6 * density), 0, (int) (10 * density), 0);
        bar.addView(countText);
        return bar;
    }

    void onBindView(View view, GiftViewLayout.GiftModel model, GiftViewLayout.UserInfo user, int count) {
        ViewGroup bar = (ViewGroup) view;
        ViewGroup texts = (ViewGroup) bar.getChildAt(1);
        Context context = view.getContext();
        // Glide loads the avatar and the gift picture into the image views, which are reused each
        // time the bar is bound.
        Glide.with(context).load(user.getHeadpic()).into((ImageView) bar.getChildAt(0));
        ((TextView) texts.getChildAt(0)).setText(user.getNickname());
        ((TextView) texts.getChildAt(1)).setText("送出 " + model.getGiftName());
        Glide.with(context).load(model.getGiftUrl()).into((ImageView) bar.getChildAt(2));
        ((TextView) bar.getChildAt(3)).setText("x" + count);
    }
}
