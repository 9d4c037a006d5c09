/*
 * Bottom-styled, full-screen chooser for the kind of post to publish: four fixed layouts map to
 * ids 1 to 4 with fixed names, and a horizontal gallery lists further types loaded from the
 * server. setTempleTeleaseData stores the user and starts the request; both success and error
 * reach onTempleResult, which refills datalist and refreshes the adapter. A fixed entry or gallery
 * item reports its id and name to the OnTempleReleaseListener and dismisses the dialog, but only
 * when that listener is set. The cancel text calls the close listener if one is set, otherwise it
 * dismisses.
 */
package com.brarador.buddhas.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.RecyclerGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TempleReleaseDialog extends Dialog implements View.OnClickListener {

	public TempleReleaseDialog(Context context, int theme) {
		super(context, R.style.dialogStyleBottom);
		intialize(context);
	}

	protected TempleReleaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, R.style.dialogStyleBottom);
		intialize(context);
	}


	public TempleReleaseDialog(Context context) {
		this(context,0);
	}

	ImageView bcoverImage = null;
	RecyclerGallery recyclerGallery = null;
	List<ItemObject> datalist = null;
	ItemAdapter mAdapter = null;
	/**
	 * Screen width in pixels, replaced in intialize; each gallery cell is a quarter of it, so four
	 * cells fit across. With 1080, a cell is 270 px wide.
	 */
	int widthPixels = 1080;
	UserData userData = null;
	/**
	 * Call only after construction, because the response handler uses datalist and mAdapter, which
	 * intialize creates.
	 */
	public void setTempleTeleaseData(UserData userData){
		this.userData = userData;
		getTempleReleaseList();
	}

	private void intialize(Context context) {
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_temple_realease);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// -1 is the value of MATCH_PARENT, so the window covers the whole screen in both
		// directions.
		layoutParams.width = -1;
		layoutParams.height = -1;
		getWindow().setAttributes(layoutParams);

		widthPixels = context.getResources().getDisplayMetrics().widthPixels;

		bcoverImage = findViewById(R.id.bcoverImage);
		recyclerGallery = (RecyclerGallery)findViewById(R.id.recyclerGallery);
		LinearLayout ordinaryLayout = findViewById(R.id.ordinaryLayout);
		LinearLayout supplyLayout = findViewById(R.id.supplyLayout);
		LinearLayout methodLayout = findViewById(R.id.methodLayout);
		LinearLayout freeCaptiveLayout = findViewById(R.id.freeCaptiveLayout);
		TextView cancleText = findViewById(R.id.cancleText);

		// 0x40000000 is black with alpha 0x40, about a quarter opaque, dimming what lies behind.
		bcoverImage.setBackgroundColor(0x40000000);

		ordinaryLayout.setOnClickListener(this);
		supplyLayout.setOnClickListener(this);
		methodLayout.setOnClickListener(this);
		freeCaptiveLayout.setOnClickListener(this);
		cancleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(nlistener != null) {
					nlistener.onClick(TempleReleaseDialog.this, 0);
				}else {
					dismiss();
				}
			}
		});

		// 设置recycleview的布局管理器为横向布局
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerGallery.setLayoutManager(linearLayoutManager);

		//初始化数据
		datalist = new ArrayList<>();
		// 初始化自定义的适配器
		mAdapter = new ItemAdapter(LayoutInflater.from(getContext()), datalist);
		// The adapter holds this same list object, so onTempleResult can clear and refill it in
		// place.
		recyclerGallery.setAdapter(mAdapter);

		// The item is looked up in datalist at click time; the event is logged either way, but the
		// dialog closes only when mListener is set.
		mAdapter.setOnItemClickLitener(new OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				ItemObject data = datalist.get(position);
				AppUtils.onUmengEvent(getContext(), "buddhist_exchange_release_information", "title", data.name);
				if(mListener != null) {
					mListener.onItemListener(data.id, data.name);
					dismiss();
				}
			}
		});
	}
	public OnTempleReleaseListener mListener = null;
	@Override
	public void onClick(View view) {
		if(mListener != null) {
			switch (view.getId()) {
				case R.id.ordinaryLayout: {
					AppUtils.onUmengEvent(getContext(), "buddhist_exchange_release_information", "title", "发布放生");
					mListener.onItemListener(1, "发布放生");
					dismiss();
				}
				break;
				case R.id.supplyLayout: {
					AppUtils.onUmengEvent(getContext(), "buddhist_exchange_release_information", "title", "发布法会");
					mListener.onItemListener(2, "发布法会");
					dismiss();
				}
				break;
				case R.id.methodLayout: {
					AppUtils.onUmengEvent(getContext(), "buddhist_exchange_release_information", "title", "发布供需");
					mListener.onItemListener(3, "发布供需");
					dismiss();
				}
				break;
				case R.id.freeCaptiveLayout: {
					AppUtils.onUmengEvent(getContext(), "buddhist_exchange_release_information", "title", "普通动态");
					mListener.onItemListener(4, "普通动态");
					dismiss();
				}
				break;
			}
		}
	}

	public void setOnTempleReleaseListener(OnTempleReleaseListener listener){
		mListener = listener;
	}

	DialogInterface.OnClickListener nlistener = null;
	/**
	 * While this is null, the cancel text simply dismisses the dialog.
	 */
	public void setCloseButton(DialogInterface.OnClickListener listener){
		nlistener = listener;
	}


	/**
	 * One server-provided post type: id and name go to the listener, pic_url is the image shown in
	 * its gallery cell.
	 */
	private class ItemObject {
		int id;
		String name;
		String pic_url;
		public ItemObject(int id, String name, String pic_url) {
			this.id = id;this.name = name;this.pic_url = pic_url;
		}
	}

	/**
	 * 图片-文字 Recycler适配器
	 *
	 */
	private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder>{

		LayoutInflater inflater;
		List<ItemObject> datalist;
		public ItemAdapter(LayoutInflater inflater, List<ItemObject> datalist) {
			this.inflater = inflater;
			this.datalist = datalist;
		}

		/**
		 * onTempleResult passes the same datalist it already holds, so in practice this only
		 * triggers a full redraw.
		 */
		public void updateData(List<ItemObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
		}
		/**
		 * 创建ViewHolder
		 */
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// The inflated cell gets no parent, so its width and height come only from the params
			// set below: widthPixels / 4 wide and MATCH_PARENT high.
			View view = inflater.inflate(R.layout.item_temple_dialog, null);
			ViewHolder viewHolder = new ViewHolder(view);
			viewHolder.itemImage = (ImageView) view.findViewById(R.id.itemImage);
			viewHolder.itemText = (TextView) view.findViewById(R.id.itemText);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels / 4, -1);
			view.setLayoutParams(params);
			return viewHolder;
		}

		/**
		 * 设置值
		 */
		@Override
		public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
			TCUtils.showSquarepicWithUrl(getContext(),viewHolder.itemImage, datalist.get(position).pic_url, R.drawable.ic_ordinary_img);
			viewHolder.itemText.setText(datalist.get(position).name);
			// The listener captures position at bind time; every change here goes through
			// notifyDataSetChanged, which rebinds the rows, so the captured index keeps matching
			// datalist.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//此处进行监听事件的设置
					if(itemLitener != null) {
						itemLitener.onItemClick(viewHolder.itemView, position);
					}
				}
			});
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getItemCount() {
			return datalist.size();
		}

		/** 自定义的ViewHolder，持有每个Item的的所有界面元素 */
		class ViewHolder extends RecyclerView.ViewHolder
		{
			ImageView itemImage;
			TextView itemText;

			public ViewHolder(View view){
				super(view);
			}
		}

		private TempleReleaseDialog.OnItemClickLitener itemLitener;
		/**
		 * 设置监听器
		 * @param itemLitener
		 */
		public void setOnItemClickLitener(TempleReleaseDialog.OnItemClickLitener itemLitener) {
			this.itemLitener = itemLitener;
		}

	}


	public void getTempleReleaseList(){

		JSONObject json = new JSONObject();
		try {
			// Without user data, empty strings are sent for userid and token rather than leaving
			// the keys out.
			json.put("userid",userData==null?"":userData.getUserid());
			json.put("token",userData==null?"":userData.getToken());
		}catch (Exception e){
			e.printStackTrace();
		}
		// Success and failure both end in onTempleResult; failure passes null, which picks the
		// network message there.
		HttpRequest.getInstance().executePost(false, Constants.API_FIND_DYNAMIC_GET_TYPE, json, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {

				onTempleResult(result);
			}

			@Override
			public void onErrorResult(String error) {

				onTempleResult(null);
			}
		});
	}

	/**
	 * Expects a body shaped like {error_code, message, data:[{id, name, pic_url}, ...]}; only
	 * error_code 0 fills the list.
	 */
	public void onTempleResult(String result){
		// The list is cleared before parsing, so a failed request leaves the gallery empty.
		datalist.clear();
		int error_code = -1;
		// Default toast text: network_exception when result is null, json_exception otherwise; a
		// parsed server message replaces it.
		String message = getContext().getResources().getString(result == null ? R.string.network_exception: R.string.json_exception);
		try {
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json,"message");
			if(error_code == 0) {
				String jsonval = RegHelper.getJSONArrayText(json,"data");
				JSONArray jsonArray = new JSONArray(jsonval);
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject item = jsonArray.getJSONObject(i);
					int id = RegHelper.getJSONInt(item,"id");
					String name = RegHelper.getJSONString(item,"name");
					String pic_url = RegHelper.getJSONString(item,"pic_url");
					datalist.add(new ItemObject(id, name, pic_url));
				}
			}
		}catch (Exception e){
			// Any exception resets error_code to -1 and the message to the network or JSON
			// default, discarding a server message read earlier.
			error_code = -1;
			message = getContext().getResources().getString(result == null ? R.string.network_exception: R.string.json_exception);
			e.printStackTrace();
		}
		// Success rebinds through updateData; failure still notifies so the cleared list is
		// redrawn, then shows the message.
		if(error_code == 0) {
			mAdapter.updateData(datalist);
		}else {
			mAdapter.notifyDataSetChanged();
			Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * RecyclerView 点击事件
	 */
	public interface OnItemClickLitener
	{
		void onItemClick(View view, int position);
	}

	public interface OnTempleReleaseListener{
		void onItemListener(int id,String name);
	}
	private static int getScreenHeight(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	}
	/**
	 * getIdentifier returns 0 when the platform has no status_bar_height dimen, so the method then
	 * reports a height of 0.
	 */
	private static int getStatusBarHeight(Context context) {
		int result = 0;
		Resources res = context.getResources();
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = res.getDimensionPixelSize(resourceId);
		}
		return result;
	}

}
