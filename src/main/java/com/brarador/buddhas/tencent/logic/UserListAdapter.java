/*
 * Shows a list of users as circular avatar images and reports a tap on an avatar to an
 * OnClickRankingListener. changeDadaSource replaces the backing list by parsing each JSON array
 * entry into a RankObject, then refreshes the whole list. onBindViewHolder draws each entry's
 * picurl, using a default head image as the fallback, and attaches the click handler.
 */
package com.brarador.buddhas.tencent.logic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Module:   UserListAdapter
 *
 * Function: 显示用户信息
 *
 *
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder>{

    private Context mContext;
    /**
     * The backing list belongs to the adapter. It is created in the constructor and changed only
     * in changeDadaSource.
     */
    private List<RankObject> listMessage = null;
    private OnClickRankingListener listener;

    /**
     * Holds one parsed entry per JSON object. Binding reads only picurl, and the whole object is
     * handed unchanged to the click listener.
     */
    public class RankObject{
        String amount_total;
        String uid;
        String nickname;
        String picurl;
        String all_amount_total;
        int userlevel;
        int grade;
        int gradeicon;
        int usertype;
        String guanchan_number;
        int avatarLight;

        public RankObject(String amount_total, String uid, String nickname, String picurl, String all_amount_total, int userlevel, int grade, int gradeicon, int usertype,String guanchan_number, int avatarLight) {
            this.amount_total = amount_total;
            this.uid = uid;
            this.nickname = nickname;
            this.picurl = picurl;
            this.all_amount_total = all_amount_total;
            this.userlevel = userlevel;
            this.grade = grade;
            this.gradeicon = gradeicon;
            this.usertype = usertype;
            this.guanchan_number = guanchan_number;
            this.avatarLight = avatarLight;
        }
    }

    public interface OnClickRankingListener{
        void onClickRanking(RankObject strSet);
    }

    public void setListener(OnClickRankingListener listener){
        this.listener = listener;
    }

    public UserListAdapter(Context context) {
        mContext = context;
        listMessage = new ArrayList<>();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView userImage;
        public ImageView rankImage;
        public ViewHolder(View view){
            super(view);
            userImage = (ImageView) view.findViewById(R.id.userImage);
       }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A new click listener is set on every bind and captures this position's entry, so a
        // recycled view reports the item it currently shows.
        final RankObject item = listMessage.get(position);
        TCUtils.showCirclepicWithUrl(mContext,holder.userImage , item.picurl, R.drawable.head_photo_default);

        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClickRanking(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listMessage == null ? 0 : listMessage.size();
    }

    public void changeDadaSource(JSONArray jsonArray) {

        try {
            // The list is cleared first. If parsing then throws (for example on a null array), the
            // exception is caught below, the list stays empty or partly filled, and
            // notifyDataSetChanged is skipped, so the view may not match the data until the next
            // refresh.
            listMessage.clear();

            for(int i = 0; i < jsonArray.length(); i ++){

                JSONObject jsonChild = jsonArray.optJSONObject(i);

                String amount_total = RegHelper.getJSONString(jsonChild, "amount_total");
                String uid = RegHelper.getJSONString(jsonChild, "uid");
                String nickname = RegHelper.getJSONString(jsonChild, "nickname");
                String picurl = RegHelper.getJSONString(jsonChild, "picurl");
                String all_amount_total = RegHelper.getJSONString(jsonChild, "all_amount_total");
                String guanchan_number = RegHelper.getJSONString(jsonChild, "guanchan_number");

                int userlevel = RegHelper.getJSONInt(jsonChild, "userlevel");
                int grade = RegHelper.getJSONInt(jsonChild, "grade");
                int gradeicon = RegHelper.getJSONInt(jsonChild, "gradeicon");
                int usertype = RegHelper.getJSONInt(jsonChild, "usertype");
                int avatarLight = RegHelper.getJSONInt(jsonChild, "avatarLight");

                // The argument order must follow the constructor: guanchan_number comes after
                // usertype and before avatarLight, which differs from the parse order above.
                RankObject rankObject = new RankObject(amount_total,uid,nickname,picurl,all_amount_total,userlevel,grade,gradeicon,usertype,guanchan_number, avatarLight);
                listMessage.add(rankObject);
            }

            // Every row is refreshed at once because the whole list was replaced.
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
