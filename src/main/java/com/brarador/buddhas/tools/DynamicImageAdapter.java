/*
 * Fills a grid with one post's pictures: one cell for each entry of pic_list, with each image
 * loaded from its address by TCUtils using a placeholder drawable. Cell size is scaled from the
 * screen width read at construction. A tap on a cell goes, with its position, to the listener set
 * through setOnConvertViewListener, if one is set.
 */
package com.brarador.buddhas.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.tencent.base.TCUtils;

public class DynamicImageAdapter extends BaseAdapter {
    Context mContext;
    DynamicGroupObject groupData;
    /**
     * The 1080 default is always replaced by the real screen width in the constructor.
     */
    int widthPixels = 1080;
    OnConvertViewListener convertViewListener = null;
    public DynamicImageAdapter(Context mContext, DynamicGroupObject groupData) {
        this.mContext = mContext;
        this.groupData = groupData;
        widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Swaps in another post and triggers a redraw. The new post's pic_list must be non-null,
     * because getCount reads its size.
     */
    public void updateImageData(DynamicGroupObject groupData){
        this.groupData = groupData;
        notifyDataSetChanged();
    }

    public void setOnConvertViewListener(OnConvertViewListener convertViewListener) {
        this.convertViewListener = convertViewListener;
    }

    @Override
    public int getCount() {
        return groupData.pic_list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_image, null);
            holder = new ViewHolder();
            holder.selectImage = convertView.findViewById(R.id.selectImage);
            holder.videoIcon = convertView.findViewById(R.id.videoIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Sizes are scaled from a 750px-wide design
        AbsListView.LayoutParams param;
        // Cell size is set on every call, so a recycled view takes the size for the current
        // number of pictures even after updateImageData switches between one and several.
        if(groupData.pic_list.size() == 1){
            // On a 1080px-wide screen, a lone picture gets 464*1080/750 = 668 by 348*1080/750 =
            // 501 pixels. Multiplying before dividing keeps integer division from cutting
            // precision early.
            param = new AbsListView.LayoutParams(464*widthPixels/750,348*widthPixels/750);
        }else{
            // With several pictures, every cell is square: 230*1080/750 = 331 pixels on a 1080px
            // screen.
            param = new AbsListView.LayoutParams(230*widthPixels/750,230*widthPixels/750);
        }
        convertView.setLayoutParams(param);
        TCUtils.showSquarepicWithUrl(mContext, holder.selectImage, groupData.pic_list.get(position), R.drawable.tencent_video_base_picture);
        // Each call replaces the click listener on a recycled view, so the captured position
        // always matches the cell shown. groupData is read from the field at tap time, so a tap
        // reports the current post after updateImageData.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(convertViewListener != null){
                    convertViewListener.onConvertView(groupData,position);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder{
        public ImageView selectImage;
        public ImageView videoIcon;
    }

    public interface OnConvertViewListener{
        public void onConvertView(DynamicGroupObject groupData, int position);
    }
}
