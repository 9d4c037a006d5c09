/*
 * Turns one group's comment list into rows, showing at most maxSize comments when maxSize is
 * positive and all of them otherwise. Each row shows the avatar, a role badge, the name, the time
 * and the text, with a grey reply prefix when the comment answers someone. A delete button appears
 * only on the current user's own comments. Tapping it passes the comment and its group to the
 * registered listener. The adapter removes nothing itself, so rows change only when commentList
 * changes and the list is refreshed.
 */
package com.brarador.buddhas.tools;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.HeadPortraitView;

public class DynamicChildAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater;
	UserData userData;
	int maxSize = 3;
	DynamicGroupObject groupData;

	OnItemDeleteListener itemDeleteListener = null;

	public DynamicChildAdapter(Context context, UserData userData, int maxSize, DynamicGroupObject groupData){
		mContext = context;
		this.userData = userData;
		this.maxSize = maxSize;
		this.groupData = groupData;
		inflater = LayoutInflater.from(context);
	}

	public void setOnItemDeleteListener(OnItemDeleteListener listener){
		itemDeleteListener = listener;
	}

	@Override
	public int getCount() {
		// With 5 comments, maxSize 3 gives 3 rows, while maxSize 0 or below gives all 5.
		return maxSize > 0 ? (groupData.commentList.size() <= maxSize ? groupData.commentList.size() : maxSize) : groupData.commentList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view below is set again for each position, including the
		// delete listener, to avoid showing a previous comment's state.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_dynamic_comment, null);
		}

		HeadPortraitView headPortraitView = (HeadPortraitView)convertView.findViewById(R.id.headPortraitView);
		ImageView gradeImage = (ImageView) convertView.findViewById(R.id.gradeImage);

		TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
		TextView deleteText = (TextView) convertView.findViewById(R.id.deleteText);
		TextView timeText = (TextView) convertView.findViewById(R.id.timeText);
		TextView contentText = (TextView) convertView.findViewById(R.id.contentText);


		final DynamicChildObject data = groupData.commentList.get(position);

		headPortraitView.setBackdropShow(false);
		headPortraitView.setImageCover(data.avatarLight == 1);
		TCUtils.showCirclepicWithUrl(mContext, headPortraitView.userImage, data.picurl, R.drawable.head_photo_default);

		// getMemberRole yields a drawable resource id; a value of 0 or less means no badge.
		gradeImage.setVisibility(RegHelper.getMemberRole(data.user_identification) > 0 ? View.VISIBLE : View.GONE);
		if(RegHelper.getMemberRole(data.user_identification) > 0){
			gradeImage.setImageResource(RegHelper.getMemberRole(data.user_identification));
		}

		nameText.setText(data.nickname);
		timeText.setText(data.create_time);
		// With an empty to_name only the content shows; otherwise the grey "回复" + to_name + ":"
		// comes first. The content also goes through Html.fromHtml, so markup in it is
		// interpreted.
		contentText.setText(Html.fromHtml("<font color='#979797'>" + (TextUtils.isEmpty(data.to_name) ? "" : "回复"+ data.to_name + ":") + "</font>" + data.content));

		// Shown only when a user is present and that user's id equals the commenter's userid.
		deleteText.setVisibility((userData != null && userData.getUserid() == data.userid ) ? View.VISIBLE : View.GONE);
		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemDeleteListener != null){
					itemDeleteListener.onItemDelete(data, groupData);
				}
			}
		});

		return convertView;
	}

	public interface OnItemDeleteListener{
		void onItemDelete(DynamicChildObject child, DynamicGroupObject groupData);
	}

}
