package com.brarador.buddhas.tencent.logic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.tencent.ImageCenterAlignSpan;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.util.List;

/**
 * 腾讯云弹幕逻辑处理
 * */
public class LPChatMsgListAdapter extends RecyclerView.Adapter<LPChatMsgListAdapter.ViewHolder>{

    private Context mContext;
    private List<TCChatEntity> listMessage = null;
    public RecyclerView recyclerView;
    public TextView txtUnReadMessage;
    public int UnReadNum;
    boolean isBottom=true;
    private int MAXLISTVIEWHEIGHT = 490;//弹幕列表默认最大高度
    int live_msg_portrait_height;
    int live_msg_landscape_height;
    public static  int ITEMCOUNT = 10;
    boolean itemChanged = false;

    public interface ItemOnClickListener {
        void onItemClick(TCChatEntity item);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView contentText;
        public ViewHolder(View view) {
            super(view);
            contentText = (TextView) view.findViewById(R.id.contentText);

        }
    }

    public LPChatMsgListAdapter(Context context, RecyclerView listView, List<TCChatEntity> objects){
        live_msg_portrait_height = context.getResources().getDimensionPixelSize(R.dimen.live_msg_portrait_height);
        live_msg_landscape_height = context.getResources().getDimensionPixelSize(R.dimen.live_msg_landscape_height);
        MAXLISTVIEWHEIGHT = live_msg_portrait_height;
        mContext = context;
        recyclerView = listView;
        listMessage = objects;
        doTopGradualEffect();
        recyclerView.addOnScrollListener(onScrollListener);
    }


    public void setScreenMode(int screenMode) {
        MAXLISTVIEWHEIGHT = screenMode == 1 ? live_msg_landscape_height: live_msg_portrait_height;
    }

    public ItemOnClickListener listener;
    public void setItemOnClickListener(ItemOnClickListener listener){
        this.listener = listener;
    }

    public void setShowItemCount(int showitemCount, boolean change) {
        ITEMCOUNT = showitemCount;
        this.itemChanged = change;
        redrawListViewHeight();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tcchat_msg_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TCChatEntity item = listMessage.get(position);
        String space = " ";
        String myspace = " ";
        SpannableString spanString = null;

        if (item.getType() == 1) {
            if (item.getUserRole() == 1) {
                if (item.isAnchor()){//主播：来自主播的消息
                    spanString = createSpannable(mContext, item.getIdentifier().equals("1") ? R.drawable.member_guanchan :
                                    R.drawable.member_master,
                            space + item.getSenderName() + ":", R.color.chat_msg_anchor_nickname,
                            myspace + item.getContext(), R.color.chat_msg_anchor_content);
                }else{
                    if (item.getRoomrole() == 1) {
                        spanString = createSpannable(mContext, item.getIdentifier().equals("1") ? R.drawable.member_guanchan :
                                        R.drawable.member_master,
                                space + item.getSenderName() + ":", R.color.chat_msg_control_nickname,
                                myspace + item.getContext(), R.color.chat_msg_control_content);
                    }else{
                        spanString = createSpannable(mContext, item.getIdentifier().equals("1") ? R.drawable.member_guanchan :
                                        R.drawable.member_master,
                                space + item.getSenderName() + ":", R.color.chat_msg_nickname,
                                myspace + item.getContext(), R.color.chat_msg_content);
                    }
                }
            } else if (item.getUserRole() == 3) {
                if (item.isAnchor()){//主播：来自主播的消息
                    spanString = createSpannable(mContext, item.getIdentifier().equals("1")? R.drawable.member_guanchan :
                                    R.drawable.member_buddhist,
                            space + item.getSenderName() + ":", R.color.chat_msg_anchor_nickname,
                            myspace + item.getContext(), R.color.chat_msg_anchor_content);
                }else{
                    if (item.getRoomrole() == 1) {
                        spanString = createSpannable(mContext, item.getIdentifier().equals("1")? R.drawable.member_guanchan :
                                        R.drawable.member_buddhist,
                                space + item.getSenderName() + ":", R.color.chat_msg_control_nickname,
                                myspace + item.getContext(), R.color.chat_msg_control_content);
                    }else {
                        spanString = createSpannable(mContext, item.getIdentifier().equals("1")? R.drawable.member_guanchan :
                                        R.drawable.member_buddhist,
                                space + item.getSenderName() + ":", R.color.chat_msg_nickname,
                                myspace + item.getContext(), R.color.chat_msg_content);
                    }
                }

            } else if(item.getUserRole() == 2){
                if (RegHelper.getGradeSquare212Icon(item.getGradeicon()) <= 0) {
                    space = "";
                }
                spanString = createSpannable(mContext, RegHelper.getGradeSquare212Icon(item.getGradeicon()),
                        space + item.getSenderName() + ":", R.color.chat_msg_control_nickname, myspace + item.getContext(), R.color.chat_msg_control_content);
            } else{
                if (RegHelper.getGradeSquare212Icon(item.getGradeicon()) <= 0) {
                    space = "";
                }
                if (item.getRoomrole() == 1) {
                    spanString = createSpannable(mContext, RegHelper.getGradeSquare212Icon(item.getGradeicon()),
                            space + item.getSenderName() + ":", R.color.chat_msg_control_nickname, myspace + item.getContext(), R.color.chat_msg_control_content);
                }else{
                    spanString = createSpannable(mContext, RegHelper.getGradeSquare212Icon(item.getGradeicon()),
                            space + item.getSenderName() + ":", R.color.chat_msg_nickname, myspace + item.getContext(), R.color.chat_msg_content);
                }
            }
        }else if (item.getType() == 2 || item.getType() == 3) {
            if (RegHelper.getGradeSquare212Icon(item.getGradeicon()) <= 0) {
                space = "";
            }
            spanString = createSpannable(mContext, RegHelper.getGradeSquare212Icon(item.getGradeicon()), "",
                    R.color.chat_msg_nickname, space+item.getContext(), R.color.chat_msg_member);
        }else if (item.getType() == 11 || item.getType() == 12) {
            if (RegHelper.getGradeSquare212Icon(item.getGradeicon()) <= 0) {
                space = "";
            }
            spanString = createSpannable(mContext, RegHelper.getGradeSquare212Icon(item.getGradeicon()), "",
                    R.color.chat_msg_nickname, space+item.getContext(), R.color.chat_msg_anchor);
        }else if (item.getType() == 4) {
            if (RegHelper.getGradeSquare212Icon(item.getGradeicon()) <= 0) {
                space = "";
            }
            spanString = createSpannable(mContext, RegHelper.getGradeSquare212Icon(item.getGradeicon()), "", R.color.chat_msg_nickname, space+item.getContext(), R.color.chat_msg_praise);
        }else if(item.getType() == 6){
            if (RegHelper.getGradeSquare212Icon(item.getGradeicon()) <= 0) {
                space = "";
            }
            // 未带礼物文案时按数量和名称拼接
            String gifText = TextUtils.isEmpty(item.getGiftContext()) ? ("送了"+item.getGiftNumber()+"个"+item.getGiftName()) :item.getGiftContext();
            spanString = createSpannable(mContext, RegHelper.getGradeSquare212Icon(item.getGradeicon()), space + item.getSenderName() + ":",
                    R.color.chat_msg_nickname, myspace+gifText, R.color.chat_msg_gift);

        }else if (item.getType() == 7) {
            if (RegHelper.getGradeSquare212Icon(item.getGradeicon()) <= 0) {
                space = "";
            }
            spanString = createSpannable(mContext, RegHelper.getGradeSquare212Icon(item.getGradeicon()), "", R.color.chat_msg_nickname, space+item.getContext(), R.color.chat_msg_attention);
        }else if (item.getType() == 8 || item.getType() == 9) {
            space = "";
            spanString = createSpannable(mContext, 0, "", R.color.chat_msg_nickname, space+item.getContext(), R.color.chat_msg_gag);
        }else if (item.getType() == 10) {
            if (RegHelper.getGradeSquare212Icon(item.getGradeicon()) <= 0) {
                space = "";
            }
            spanString = createSpannable(mContext, RegHelper.getGradeSquare212Icon(item.getGradeicon()), "", R.color.chat_msg_nickname, space+item.getContext(), R.color.chat_msg_share);
        }else if (item.getType() == 14) {
            if (RegHelper.getGradeSquare212Icon(item.getGradeicon()) <= 0) {
                space = "";
            }
            spanString = createSpannable(mContext, RegHelper.getGradeSquare212Icon(item.getGradeicon()), "", R.color.chat_msg_nickname, space+item.getContext(), R.color.chat_msg_comeing);
        }else if (item.getType() == 17) {
            if (RegHelper.getGradeSquare212Icon(item.getGradeicon()) <= 0) {
                space = "";
            }
            spanString = createSpannable(mContext, RegHelper.getGradeSquare212Icon(item.getGradeicon()), "", R.color.chat_msg_nickname, space+item.getContext(), R.color.chat_msg_gag);
        }else if (item.getType() == 18 || item.getType() == 19) {
            if (RegHelper.getGradeSquare212Icon(item.getGradeicon()) <= 0) {
                space = "";
            }
            spanString = createSpannable(mContext, RegHelper.getGradeSquare212Icon(item.getGradeicon()), space + item.getSenderName() + ":",
                    R.color.chat_msg_nickname, space+item.getGiftContext(), R.color.chat_msg_content);
        }else if(item.getType() == 20){
            if (RegHelper.getGradeSquare212Icon(item.getGradeicon()) <= 0) {
                space = "";
            }
            spanString = createSpannable(mContext, RegHelper.getGradeSquare212Icon(item.getGradeicon()), space + item.getSenderName() + ":",
                    R.color.chat_msg_nickname, space+item.getContext(), R.color.chat_msg_content);
        }else if (item.getType() == 24) {
            if (RegHelper.getGradeSquare212Icon(item.getGradeicon()) <= 0) {
                space = "";
            }
            spanString = createSpannable(mContext, RegHelper.getGradeSquare212Icon(item.getGradeicon()), "",
                    R.color.chat_msg_nickname,  space+item.getContext(), R.color.chat_msg_gag);
        }else if (item.getType() == 25) {
            if (RegHelper.getGradeSquare212Icon(item.getGradeicon()) <= 0) {
                space = "";
            }
            spanString = createSpannable(mContext, RegHelper.getGradeSquare212Icon(item.getGradeicon()), "",
                    R.color.chat_msg_nickname,  space+item.getContext(), R.color.chat_msg_comeing);
        }

        if(spanString != null){
            holder.contentText.setText(spanString);
        }

        //使用post获取渲染后回调 --字体为一行显示时圆角效果
        holder.contentText.post(new Runnable() {
            @Override
            public void run() {
                // 判断文本行数
                if (holder.contentText.getLineCount() == 1) {
                    holder.contentText.setBackgroundResource(R.drawable.selector_black_gray_radius12);
                } else {
                    holder.contentText.setBackgroundResource(R.drawable.selector_black_gray_radius4);
                }
            }
        });
        holder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(LPChatMsgListAdapter.this.listener != null){
                    LPChatMsgListAdapter.this.listener.onItemClick(item);
                }
            }
        });
        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(item.getType() == 1){
                    AppUtils.setCliText(mContext, item.getContext());
                    return true;
                }
                return false;
            }
        });
    }


    public void notifyItemChanged(TCChatEntity entity) {
        try {
            super.notifyDataSetChanged();
            if (isBottom) {
                recyclerView.scrollToPosition(getItemCount() - 1);
                //重置未读消息，隐藏未读控件
                hideUnReadMessage();
            } else {
                showUnReadMessage();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public int getItemCount() {
        return listMessage == null ? 0 : listMessage.size();
    }

    /*重绘listView高度 */
    private void redrawListViewHeight() {
        ViewGroup.LayoutParams lpListView = recyclerView.getLayoutParams();
        lpListView.height = itemChanged ? (MAXLISTVIEWHEIGHT / 3) : MAXLISTVIEWHEIGHT;
    }

    public void setTxtUnReadMessage(TextView txtUnReadMessage){
        this.txtUnReadMessage = txtUnReadMessage;
        if(this.txtUnReadMessage != null){
            this.txtUnReadMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recyclerView.scrollToPosition(getItemCount()-1);
                    hideUnReadMessage();
                    isBottom = true;
                }
            });
        }
    }

    public void showUnReadMessage(){
        showUnReadMessage(true);
    }

    public void showUnReadMessage(boolean isDoUnReadNum){
        if(isDoUnReadNum) {
            //累计未读数量
            UnReadNum += 1;
        }
        if(txtUnReadMessage != null) {
            if(UnReadNum > 0) {
                txtUnReadMessage.setText(UnReadNum + "条新弹幕");
                txtUnReadMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideUnReadMessage(){
        UnReadNum = 0;
        if(txtUnReadMessage != null && txtUnReadMessage.getVisibility() != View.GONE){
            txtUnReadMessage.setVisibility(View.GONE);
        }
    }

    /**
     * 构建消息内容
     * @param mContext 上下文
     * @param imgRes； 会员图标
     * @param txtTitle；标题
     * @param txtTitColor；标题颜色
     * @param txtContext；内容
     * @param txtContextColor；内容颜色
     * @return SpannableString；返回图文、及标题内容
     * */
    private SpannableString createSpannable(Context mContext, int imgRes, String txtTitle, int txtTitColor, String txtContext, int txtContextColor) {
        SpannableString spanString;
        int start = 0;

        if (imgRes > 0) {
            spanString = new SpannableString("1" + txtTitle + txtContext);
            Drawable drawable = mContext.getResources().getDrawable(imgRes);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageCenterAlignSpan span = new ImageCenterAlignSpan(drawable);
            //首个占位字符替换为图标
            spanString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start +=1;
        } else {
            spanString = new SpannableString(txtTitle + txtContext);
        }

        if (!TextUtils.isEmpty(txtTitle)) {
            // 设置字体前景色
            spanString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(txtTitColor)), start, txtTitle.length() + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start += txtTitle.length();
        }
        if (!TextUtils.isEmpty(txtContext)) {
            // 设置字体前景色
            spanString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(txtContextColor)), start, txtContext.length() + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }



    private Paint mPaint;
    private int layerId;
    private LinearGradient linearGradient;
    public void doTopGradualEffect(){
        if(recyclerView != null) {
            mPaint = new Paint();
            final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            linearGradient = new LinearGradient(0, 0, 0, 100, new int[]{Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
            //给RecyclerView添加ItemDecoration
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                }

                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    super.onDraw(c, parent, state);
                    //canvas的层级加一
                    layerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
                }

                @Override
                public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    super.onDrawOver(c, parent, state);
                    //以DST_IN模式叠加渐变，使顶部淡出
                    mPaint.setXfermode(xfermode);
                    //设置渐变
                    mPaint.setShader(linearGradient);
                    c.drawRect(0, 0, parent.getRight(), 200, mPaint);
                    mPaint.setXfermode(null);

                    //canvas的层级减一
                    c.restoreToCount(layerId);
                }


            });
        }
    }


    public RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
        public LinearLayoutManager mLinearLayoutManager;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (mLinearLayoutManager == null)
                mLinearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // 当不滚动时
                    int visibleItemCount = mLinearLayoutManager.getChildCount();
                    int totalItemCount = mLinearLayoutManager.getItemCount();
                    int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
                    isBottom = (visibleItemCount + pastVisiblesItems) >= totalItemCount;
                    if (isBottom) {
                        //重置未读消息，隐藏未读控件
                        hideUnReadMessage();
                    } else {
                        showUnReadMessage(false);
                    }
                    break;
            }
        }
    };

}
