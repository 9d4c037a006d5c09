/*
 * Shows the chapter list as single-line TextViews in a RecyclerView and draws the row at
 * currentChapter in a different color. A tap moves the highlight to that row and then passes the
 * chapter to the optional click listener.
 */
package com.brarador.buddhas.tools;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页左侧章节目录，当前章节高亮
 */
public class ASChapterAdapter extends RecyclerView.Adapter<ASChapterAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ASChapter chapter);
    }

    private Activity activity;
    private List<ASChapter> datalist = new ArrayList<>();
    /**
     * An index into datalist; a value out of range highlights no row.
     */
    private int currentChapter = 0;
    private OnItemClickListener onItemClickListener;

    public ASChapterAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Appends to the current list; call clearData first to reload the list instead of doubling it.
     */
    public void addData(List<ASChapter> datas) {
        datalist.addAll(datas);
        notifyDataSetChanged();
    }

    public void clearData() {
        datalist.clear();
        notifyDataSetChanged();
    }

    public void setCurrentChapter(int currentChapter) {
        this.currentChapter = currentChapter;
        // A full refresh redraws both the row that was highlighted before and the newly
        // highlighted one.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(activity);
        // 14 dp in pixels; for example, a density of 2 gives 28 px of padding on each side.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setSingleLine(true);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ASChapter chapter = datalist.get(position);
        // The position is captured for the click handler; each full refresh binds the rows again,
        // so it keeps matching the list.
        final int index = position;
        holder.titleText.setText(chapter.getChapterName());
        holder.titleText.setTextColor(position == currentChapter ? 0xFFFC9153 : 0xFF666666);
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight moves before the listener runs, so the listener sees the new
                // current chapter.
                setCurrentChapter(index);
                if (onItemClickListener != null) onItemClickListener.onItemClick(chapter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        ViewHolder(TextView itemView) {
            super(itemView);
            titleText = itemView;
        }
    }
}
