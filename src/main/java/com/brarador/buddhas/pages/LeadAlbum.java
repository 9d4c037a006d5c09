/*
 * Shows a three-page first-run guide and lets the user leave it only after accepting an agreement.
 * onCreate installs ImageAdapter on the pager, and each page view loads its image with Glide. Only
 * the last page shows the start button and the agreement row. The isAgree flag and the lazily
 * created agreementDialog live on the activity, so every page's listeners read and write the same
 * state. Tapping start goes straight to startMainPage once isAgree is set; otherwise it first
 * shows the dialog, whose positive button sets the flag and then continues.
 */
package com.brarador.buddhas.pages;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.dialog.WebAgreementDialog;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.widget.PageIndicator;
import com.brarador.buddhas.widget.UiPagerView;

public class LeadAlbum extends BaseActivity implements UiPagerView.PositionListener {

    WebAgreementDialog agreementDialog;
    int[] resourceIds = {
        R.drawable.lead_image1,
        R.drawable.lead_image2,
        R.drawable.lead_image3
    };
    UiPagerView pagerview = null;
    PageIndicator indicator = null;
    /**
     * Fallback width, used only until onCreate reads the real display width; every size in getView
     * is scaled from it against a 750-unit design width.
     */
    int widthPixels = 1080;
    /**
     * Set by ticking the agree image or by either dialog's positive button, and never cleared
     * again.
     */
    boolean isAgree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead_album_page);
        widthPixels = getResources().getDisplayMetrics().widthPixels;
        pagerview = (UiPagerView) findViewById(R.id.pagerview);
        LayoutInflater inflater = getLayoutInflater();
        pagerview.setAdapter(new ImageAdapter(inflater, resourceIds));
        indicator = (PageIndicator) findViewById(R.id.indicator);
    }

    @Override
    public void onPositionChange(int position) {
        // Hides the indicator on the last page, where the start button sits at the bottom; with
        // three images that is position 2.
        indicator.setVisibility(position < resourceIds.length - 1 ? View.VISIBLE : View.GONE);
        indicator.setPageIndex(position);
    }

    class ImageAdapter extends BaseAdapter {
        LayoutInflater inflater;
        int[] resourceIds;

        public ImageAdapter(LayoutInflater inflater, int[] resourceIds) {
            this.inflater = inflater;
            this.resourceIds = resourceIds;
        }

        @Override
        public int getCount() {
            return resourceIds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled page view is reused when the pager offers one, so every visibility and
            // listener below is set again on each call rather than carried over from an earlier
            // position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lead_album, null);
            }
            ImageView leadImage = (ImageView) convertView.findViewById(R.id.leadImage);
            ImageView startImage = (ImageView) convertView.findViewById(R.id.startImage);
            FrameLayout agreeFrame = (FrameLayout) convertView.findViewById(R.id.agreeFrame);
            ImageView agreeImage = (ImageView) convertView.findViewById(R.id.agreeImage);
            TextView agreeText = (TextView) convertView.findViewById(R.id.agreeText);
            // Scales the start button from the 750-unit design: on a 1080-pixel screen it becomes
            // 1080*426/750 = 613 by 1080*78/750 = 112 pixels, with integer division truncating,
            // and its bottom margin becomes 43.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPixels * 426 / 750, widthPixels * 78 / 750);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.bottomMargin = widthPixels * 30 / 750;
            startImage.setLayoutParams(params);

            // Only the final page, index resourceIds.length - 1, shows the start button and the
            // agreement row.
            startImage.setVisibility(position == resourceIds.length - 1 ? View.VISIBLE : View.GONE);
            agreeFrame.setVisibility(position == resourceIds.length - 1 ? View.VISIBLE : View.GONE);
            RequestManager req = Glide.with(LeadAlbum.this);
            req.load(resourceIds[position]).into(leadImage);
            startImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without prior agreement the dialog is shown instead; its positive button
                    // marks agreement, ticks the agree image and moves on to the main page in one
                    // step.
                    if(isAgree) {
                        startMainPage();
                    } else {
                        if(agreementDialog == null) {
                            agreementDialog = new WebAgreementDialog(LeadAlbum.this);
                        }
                        agreementDialog.setMessageTitle("观禅隐私保护声明");
                        agreementDialog.setAgreementUrl("http://agreement.example/index.php?m=Home&c=Xieyi&a=zcysShuoming");
                        agreementDialog.setPositiveClick("同意", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                isAgree = true;
                                agreeImage.setSelected(isAgree);
                                startMainPage();
                            }
                        });
                        agreementDialog.show();
                    }
                }
            });
            ObjectAnimator animator = tada(startImage);
            // A repeat count of 5 plays the one-second shake six times in total.
            animator.setRepeatCount(5);
            if(position == 1) animator.start();
            // An empty listener still makes the page view clickable, so taps on the page are
            // consumed here.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            final ImageView mAgreeImage = agreeImage;
            agreeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isAgree = true;
                    mAgreeImage.setSelected(isAgree);
                }
            });
            // Opens the same dialog with an empty title; accepting it here only marks agreement
            // and ticks the image, without leaving the guide.
            agreeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(agreementDialog == null) {
                        agreementDialog = new WebAgreementDialog(LeadAlbum.this);
                    }
                    agreementDialog.setMessageTitle("");
                    agreementDialog.setAgreementUrl("http://agreement.example/index.php?m=Home&c=Xieyi&a=zcysShuoming");
                    agreementDialog.setPositiveClick("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            isAgree = true;
                            mAgreeImage.setSelected(isAgree);
                        }
                    });
                    agreementDialog.show();
                }
            });
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the pager's adapter and passes the agreement dialog to AppUtils for dismissal;
        // the dialog field is still null if it was never opened.
        pagerview.setAdapter(null);
        AppUtils.dismissDialog(agreementDialog);
    }

    /**
     * Opens MainActivity and finishes this guide, so Back does not return to it, then records on
     * the App that the first start is over.
     */
    public void startMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        App app = (App) getApplication();
        app.setFirstStart(false);
    }

    public static ObjectAnimator tada(View view) {
        return tada(view, 1f);
    }

    /**
     * Builds a rotation shake that starts at 0, swings between -3 and +3 degrees times shakeFactor
     * at each tenth of the run, and ends at 0. A factor of 2 gives ±6 degrees. The returned
     * animator lasts 1000 ms and is not started here.
     */
    public static ObjectAnimator tada(View view, float shakeFactor) {
        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
            Keyframe.ofFloat(0f, 0f),
            Keyframe.ofFloat(.1f, -3f * shakeFactor),
            Keyframe.ofFloat(.2f, -3f * shakeFactor),
            Keyframe.ofFloat(.3f, 3f * shakeFactor),
            Keyframe.ofFloat(.4f, -3f * shakeFactor),
            Keyframe.ofFloat(.5f, 3f * shakeFactor),
            Keyframe.ofFloat(.6f, -3f * shakeFactor),
            Keyframe.ofFloat(.7f, 3f * shakeFactor),
            Keyframe.ofFloat(.8f, -3f * shakeFactor),
            Keyframe.ofFloat(.9f, 3f * shakeFactor),
            Keyframe.ofFloat(1f, 0f)
        );
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhRotate).setDuration(1000);
    }
}
