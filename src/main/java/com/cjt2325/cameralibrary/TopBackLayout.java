/*
 * Builds a fixed-size overlay for a camera screen with a hidden back icon at the top left and a
 * centred white time label, both created in code by initView. Its size comes from the display in
 * the constructor and is forced in onMeasure. The two child views live in static fields, so each
 * new instance replaces them and the static visibility toggles act on the latest one. The time
 * setters write a raw number, an H:M:S form from seconds or an M:S form from milliseconds.
 */
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;

public class TopBackLayout extends FrameLayout {

    /**
     * Static, so it is shared by all instances and reassigned by each constructor through
     * initView.
     */
    static ImageView iv_back_left ;



    static TextView txt_top ;
    /**
     * Called when the back icon is tapped; while null, taps do nothing.
     */
    private ClickListener topClickListener ;
    /**
     * 0 means no icon has been set.
     */
    private int iconTopLeft = 0 ;
    private int layout_width ;     //控件的宽
    private int button_size ;      //拍照按钮大小
    private int layout_height ;    //控件高度
    long timeTop ;
    public TopBackLayout(@NonNull Context context) {
        this(context,null);
    }

    public TopBackLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TopBackLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        // In landscape only half the screen width is used.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layout_width = outMetrics.widthPixels;
        } else {
            layout_width = outMetrics.widthPixels / 2;
        }
        // Example: a 1080-pixel portrait width gives button_size (int)(1080 / 4.5) = 240 and
        // layout_height 240 + 48 * 2 + 100 = 436; a 1920-pixel landscape width gives 960, then 213
        // and 213 + 84 + 100 = 397.
        button_size = (int) (layout_width / 4.5f);
        layout_height = button_size + (button_size / 5) * 2 + 100;
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever the parent measured with the size computed in the constructor, so
        // layout params do not change it.
        setMeasuredDimension(layout_width, layout_height);
    }

    private void initView(){
        //返回按钮
        iv_back_left = new ImageView(getContext());
        // Hidden until topImgBoolean(false) shows it.
        iv_back_left.setVisibility(GONE);
        // Sizes and margins are raw pixel values, not dp.
        LayoutParams top_back_left_param = new LayoutParams(50,50);
        top_back_left_param.gravity = Gravity.TOP;
        top_back_left_param.setMargins(35,30,0,0);
        iv_back_left .setPadding(4,4,4,4);
        iv_back_left .setLayoutParams(top_back_left_param);
        iv_back_left .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topClickListener != null) {
                    topClickListener.onClick();
                }
            }
        });

        //时间
        txt_top = new TextView(getContext());
        LayoutParams txt_param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        txt_param.gravity = Gravity.TOP|Gravity.CENTER;
        txt_param.setMargins(0,30,0,0);
        // Initial text until one of the time setters writes.
        txt_top.setText("00:00");
        txt_top.setTextColor(Color.WHITE);
        txt_top.setGravity(Gravity.CENTER);
        txt_top.setLayoutParams(txt_param);

        addView(iv_back_left);
        addView(txt_top);
    }

    public void setTipTime(Long time) {
        if (txt_top != null){
            // Shows the number unformatted, so 125 appears as "125".
            txt_top.setText(""+time );
        }
    }



    // 设置top left 图标是否隐藏
    public static void topImgBoolean( boolean back_left ){
        // Inverted flag: true hides the icon and false shows it.
        iv_back_left.setVisibility(back_left?GONE:VISIBLE);

    }


    // 设置top time 是否隐藏
    public static void txt_topBoolean( boolean tipText ){
        // Same inverted sense as topImgBoolean: true hides the time label.
        txt_top.setVisibility(tipText?GONE:VISIBLE);
        Log.e("isTime","txt_top--" + tipText);
    }


    public void setIconTop(int iconTopLeft   ){
        this.iconTopLeft = iconTopLeft;
        // 0 leaves the current image unchanged.
        if (this.iconTopLeft != 0){
            iv_back_left.setImageResource(iconTopLeft);
        }
    }


    // 格式化时-分-秒
    public void formatAutoHMSTime(long second){
        if (txt_top != null){

            // Example: 3725 seconds gives h 1, m 2, s 5 and shows 01:02:05; 125 seconds gives h 0,
            // so the hour part is dropped and 02:05 is shown.
            long h = second/3600;

            long m = (second%3600)/60;

            long s = (second%3600)%60;

            String hs = "",ms = "",ss = "",formatTime="";

            // Each part is padded to two digits; hours of 10 or more are written as they are.
            if(h < 10){

                hs = "0"+h;

            }else{

                hs = ""+h;

            }

            if(m < 10){

                ms = "0"+m;

            }else{

                ms = ""+m;

            }

            if(s < 10){

                ss = "0"+s;

            }else{

                ss = ""+s;

            }

            if(hs.equals("00")){

                formatTime = ms+":"+ss;

            }else{

                formatTime = hs+":"+ms+":"+ss;

            }

            Log.e("time","second"+second + "h--" + h+"m--" + m + "s--"+s);

            txt_top.setText(formatTime);
            Log.e("formatTime","formatTime_pause--"+formatTime);


        }
    }


    public void setTimeTop(Long timeTop) {
        if (txt_top != null){
            Log.e("time","timeTop--" + timeTop );
            String time = "";
            // timeTop is in milliseconds: minutes are whole minutes and the leftover milliseconds
            // are rounded to seconds, so 75400 gives minute 1, seconds 15400, second 15, shown as
            // 01:15.
            long minute = timeTop / 1000 / 60;

            long seconds = timeTop % 60000;

            long second =(long)(Math.round((float)seconds/1000));

            Log.e("time","minute--" + minute+"seconds--"+seconds +"second--"+ second );

            if (minute < 10) {

                time += "0";

            }

            time += minute + ":";


            if (second < 10) {

                time += "0";

            }
            // Rounding can push the seconds to 60, as 59600 ms rounds 59.6 up; that case writes
            // the fixed text 01:00.
            if(second==60){
                time="01:00";
                txt_top.setText(String.valueOf(time));
            }else {
                time += second ;
                txt_top.setText(String.valueOf(time));
            }
        }

    }



    /**
     * Replaces any earlier listener; null makes taps do nothing.
     */
    public void setTopClickListener(ClickListener topClickListener) {
        this.topClickListener = topClickListener;
    }
}
