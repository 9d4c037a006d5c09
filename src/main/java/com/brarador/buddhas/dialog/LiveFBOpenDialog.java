/*
 * Full-screen dialog that plays two animations over an image and either reports a tap on that
 * image or closes itself. intialize sizes the views from the screen's pixel dimensions and wires
 * both clickable images to onClick. show starts a rotation on scaleImage, restarts the frame
 * sequence on openImage and arms an 8-second timer that calls dismiss. dismiss stops the timer and
 * both animations. The registered listener hears onLiveFBDismiss(false) on each show and
 * onLiveFBDismiss(true) on each dismiss.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.FrameAnimation;

public class LiveFBOpenDialog extends Dialog implements View.OnClickListener
{
    OnLiveFBOpenListener  mListener = null;

    FrameLayout openFrame    = null;
    ImageView   scaleImage   = null;
    ImageView   openImage    = null;
    ImageView   openClose    = null;

    /**
     * Frames run 1 to 4 and back down through 3 and 2, so a repeat that starts again at 1 steps
     * smoothly instead of jumping from 4.
     */
    int[]      resIds = {R.drawable.image_fubao_open1,R.drawable.image_fubao_open2,R.drawable.image_fubao_open3,
                         R.drawable.image_fubao_open4,R.drawable.image_fubao_open3,R.drawable.image_fubao_open2};
    CountDownTimer    verifyTimer     = null;
    Animation         operatingAnim   = null;
    FrameAnimation    frameAnimation  = null;
    public LiveFBOpenDialog(Context context)
    {
        this(context,0);
    }

    public LiveFBOpenDialog(Context context, int screenMode)
    {
        super(context, R.style.dialogStyleFullScreen);
        setCanceledOnTouchOutside(false);     //触摸dialog以外不取消dialog
        this.setContentView(R.layout.dialog_live_fb_open);
        WindowManager.LayoutParams param = this.getWindow().getAttributes();
        param.width  = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(param);
        this.intialize(context,screenMode);
    }

    protected LiveFBOpenDialog(Context context,boolean cancelable,DialogInterface.OnCancelListener cancelListener)
    {
        super(context, R.style.dialogStyle);
        this.setContentView(R.layout.dialog_live_fb_open);
        this.intialize(context,0);
    }

    private void intialize(Context context,int screenMode)
    {
        //开始加载动画
        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.ic_anim_fubao_circle);
        // A linear interpolator keeps the loaded rotation at a constant speed rather than easing
        // at each end of a cycle.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        int width  = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        openFrame   = (FrameLayout) this.findViewById(R.id.openFrame);
        scaleImage  = (ImageView) this.findViewById(R.id.scaleImage);
        openImage   = (ImageView) this.findViewById(R.id.openImage);
        openClose   = (ImageView) this.findViewById(R.id.openClose);
        ViewGroup.LayoutParams imgParams = openImage.getLayoutParams();
        // The image stays square. In landscape it is half the height, so 1920x1080 gives 540 px.
        // In portrait it is 70% of the width, so 1080x1920 gives 756 px.
        imgParams.height = (width > height) ? ((int)(height * 0.5)):((int)(width * 0.7));
        imgParams.width = (width > height) ? ((int)(height * 0.5)):((int)(width * 0.7));
        // The frame fills the width and takes this value as its height: 90% of the height in
        // landscape (972 for 1920x1080), or the full width in portrait (1080 for 1080x1920).
        width = (width > height) ? ((int)(height * 0.9)):width;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1,width);
        params.gravity = Gravity.CENTER_VERTICAL;
        openFrame.setLayoutParams(params);

        frameAnimation = new FrameAnimation(openImage,resIds,80,true,false);
        TCUtils.showSquarepicWithId(this.getContext(),scaleImage,R.drawable.image_fubao_scale_bg);

        openClose.setOnClickListener(this);
        openImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.openImage: //开福宝
                // With no listener set, tapping the image does nothing and the dialog stays open.
                if (mListener != null)
                {
                    mListener.onLiveFBOpenListener();
                    this.dismiss();
                }
                break;

            case R.id.openClose: //关闭
                this.dismiss();
                break;
        }
    }

    public void setOnLiveFBOpenListener(OnLiveFBOpenListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void show()
    {
        super.show();
        if (mListener != null) {
            mListener.onLiveFBDismiss(false);
        }
        if (operatingAnim != null && scaleImage != null) {
            // Clearing first makes a repeated show restart the rotation from its beginning.
            scaleImage.clearAnimation();
            scaleImage.startAnimation(operatingAnim);
        }
        frameAnimation.restartAnimation();

        // Each show builds a new timer. Only onFinish acts, 8000 ms after start.
        verifyTimer = new CountDownTimer(8000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The field is nulled before dismiss runs, so dismiss skips cancelling it a second
                // time.
                verifyTimer.cancel();
                verifyTimer = null;
                dismiss();
            }
        };
        verifyTimer.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (verifyTimer != null) {
            verifyTimer.cancel();
            verifyTimer = null;
        }
        // Relies on intialize having set these views and frameAnimation. All three constructors
        // call it.
        scaleImage.clearAnimation();
        frameAnimation.release();
        // Resource id 0 clears the drawable the frame animation left on the image.
        openImage.setImageResource(0);
        if (mListener != null) {
            // This fires on every dismiss, whether it comes from the close button, an image tap or
            // the timer.
            mListener.onLiveFBDismiss(true);
        }
    }

    public interface OnLiveFBOpenListener
    {
         void onLiveFBOpenListener();
         void onLiveFBDismiss(boolean dismiss);
    }
}
