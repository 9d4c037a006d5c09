/*
 * Lists comments returned for the signed-in user, each shown beside the dynamic it belongs to.
 * onCreate builds the empty shared list and calls getPrompt, which, when online, starts a loading
 * animation and posts the user's id and token. Both callbacks reach onPromptResult, which adds
 * parsed rows to datalist and then creates or refreshes CommentAdapter. Error code 2 clears the
 * user and starts LoginPage for a result, and onActivityResult reloads after a successful login.
 * Tapping a row opens DiscoverDynamicDetails, and onDestroy calls into App when the page closes.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpRequest.ResultListener;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindDynamicNewPrompt extends BaseActivity {
	/**
	 * Request code that lets onActivityResult pick out the login page's reply.
	 */
	private static final int REQUEST_LOGIN = 1;
	
	ListView listView=null;
	CommentAdapter commentAdapter=null;
	/**
	 * One list shared by reference with CommentAdapter: onPromptResult appends to it and the
	 * adapter reads the same object.
	 */
	List<CommentObject> datalist=null;
	
	LoadingDialog loadDialog=null;
	ImageView loadImage=null;
	LinearLayout dataLayout=null;
	TextView dataText=null;
	LinearLayout networkLayout=null;
	TextView networkBttn=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_new_prompt);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		
		datalist=new ArrayList<CommentObject>();
		
		loadDialog=new LoadingDialog(this);
		ImageView appBack=(ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FindDynamicNewPrompt.this.finish();
			}
		});
		TextView appTitle=(TextView)findViewById(R.id.appTitle);
		appTitle.setText("新的评论");
		
		
        listView=(ListView)findViewById(R.id.listView);
        loadImage=(ImageView)findViewById(R.id.loadImage);
        dataLayout=(LinearLayout)findViewById(R.id.dataLayout);
        dataText=(TextView)findViewById(R.id.dataText);
        networkLayout=(LinearLayout)findViewById(R.id.networkLayout);
        networkBttn=(TextView)findViewById(R.id.networkBttn);
		networkBttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPrompt();
			}
		});
		getPrompt();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App app=(App)getApplication();
		// Runs every time the page is destroyed, whether or not the load succeeded.
		app.setMessageNewDynamicCommentData();
	}
	
	public void getPrompt(){
		// The retry layout shows only when offline, and in that case no request is sent; the retry
		// button calls getPrompt again.
		networkLayout.setVisibility(RegHelper.isNetwork(this)?View.GONE:View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
		if(RegHelper.isNetwork(this)){
			AnimationDrawable frameAnimation=(AnimationDrawable)getResources().getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(frameAnimation);
			loadImage.setVisibility(View.VISIBLE);
			frameAnimation.start();
			
			JSONObject json=new JSONObject();
			App app=(App)getApplication();
	    	UserData user=app.getUserData();
			try {
				// With no signed-in user, empty strings are sent for userid and token, leaving the
				// server to reply with an error code.
				json.put("userid", user==null?"":user.getUserid());
				json.put("token", user==null?"":user.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.getInstance().executePost(true, Constants.API_FIND_DYNAMIC_NEW_COMMEN_LIST, json, new ResultListener(){
				@Override
				public void onRightResult(String response) {
					onPromptResult(response);
				}
				@Override
				public void onErrorResult(String errorMsg) {
					onPromptResult(null);
				}
	        });
		}
	}
	
	public void onPromptResult(String response){
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		int error_code=-1;
		String message="";
		try {
			JSONObject json=new JSONObject(response);
			error_code=json.getInt("error_code");
			message=RegHelper.getJSONString(json, "message");
			if(error_code==0){
				// The helper's result for "data" is parsed as a JSONArray; any failure drops into
				// the catch and gives the JSON-exception message.
				JSONArray jsonlist=new JSONArray(RegHelper.getJSONArrayText(json,"data"));
				for(int count=0;count<jsonlist.length();count++){
					// json is reused for each element, since the outer reply's code and message
					// have already been read.
					json=jsonlist.getJSONObject(count);
					int grade=RegHelper.getJSONInt(json, "grade");
					int gradeicon = RegHelper.getJSONInt(json, "gradeicon");
					// Argument order must match the constructor: is_anchor fills anchor_type, and
					// grade and gradeicon go last.
					datalist.add(new CommentObject(RegHelper.getJSONString(json, "name"),RegHelper.getJSONString(json, "picurl"),
							RegHelper.getJSONString(json, "comment_content"), RegHelper.getJSONInt(json, "is_anchor"),
							RegHelper.getJSONInt(json, "userlevel"), RegHelper.getJSONString(json, "dynamic_content"),
							RegHelper.getJSONString(json, "dynamic_pic_list"), RegHelper.getJSONInt(json, "faxian_dynamic_id"), RegHelper.getJSONString(json, "create_time"),grade,gradeicon));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code=-1;
			message=getResources().getString(response==null?R.string.network_exception:R.string.json_exception);
		}
		
		if(error_code==0){
			// The empty-state layout and its "no content" text show only when the list has no rows
			// after this load.
			dataLayout.setVisibility(datalist.size()>0?View.GONE:View.VISIBLE);
			dataText.setText("暂无内容");
			// The adapter is made once; later loads hand the same list back and only trigger
			// notifyDataSetChanged.
			if(commentAdapter==null){
				commentAdapter=new CommentAdapter(this,datalist);
				listView.setAdapter(commentAdapter);
			}else{
				commentAdapter.updateListData(datalist);
			}
		}else{
			if(error_code==2){
				App app=(App)getApplication();
				app.setUserData(null);
				Intent intent=new Intent(this,LoginPage.class);
				// Started for a result so onActivityResult can reload after login; the error toast
				// still shows meanwhile.
				startActivityForResult(intent,REQUEST_LOGIN);
			}
			doToast(message);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the login page returns RESULT_OK with a "login" extra of true; a
		// cancelled login or missing data leaves the page as it is.
		if(requestCode==REQUEST_LOGIN && resultCode==RESULT_OK && data!=null){
			if(data.getBooleanExtra("login", false))getPrompt();
		}
	}
	
	/**
	 * Adapter over CommentObject rows. It keeps its own reference to the list, which
	 * updateListData replaces before notifying the ListView.
	 */
	class CommentAdapter extends BaseAdapter{
		Context context=null;
		List<CommentObject> datalist=null;
		
		public CommentAdapter(Context context,List<CommentObject> datalist){
			this.context=context;
			this.datalist=datalist;
		}
		
		public void updateListData(List<CommentObject> datalist){
			this.datalist=datalist;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids follow row order rather than the comment
			// itself.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view=null;
			// Child views are inflated and cached in a ViewHolder only for new rows. Recycled rows
			// reuse the tag, so each shown field is reset below for every position.
			if(convertView==null){
				view=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_find_prompt_list,null);
				view.fansImg=(ImageView)convertView.findViewById(R.id.fansImg);
				view.nameText=(TextView)convertView.findViewById(R.id.nameText);
				view.gradeImage=(ImageView)convertView.findViewById(R.id.gradeImage);
				view.contentText=(TextView)convertView.findViewById(R.id.contentText);
				view.timeText=(TextView)convertView.findViewById(R.id.timeText);
				view.dynamicImg=(ImageView)convertView.findViewById(R.id.dynamicImg);
				view.dynamicText=(TextView)convertView.findViewById(R.id.dynamicText);	
				convertView.setTag(view);
			}else{
				view=(ViewHolder)convertView.getTag();
			}
			
			
			final CommentObject comment=datalist.get(position);
			TCUtils.showCirclepicWithUrl(FindDynamicNewPrompt.this.getApplication(), view.fansImg, comment.picurl, R.drawable.head_photo_default);
			view.nameText.setText(comment.name);
			view.contentText.setText(comment.comment_content);
			view.timeText.setText(comment.create_time);
			// The dynamic's picture string is handed directly to the square-image loader, with a
			// transparent placeholder.
			TCUtils.showSquarepicWithUrl(FindDynamicNewPrompt.this.getApplication(), view.dynamicImg, comment.dynamic_pic_list, R.color.transparent);
			// The text is visible only when dynamic_pic_list is exactly empty, so a row shows
			// either the dynamic's text or its picture.
			view.dynamicText.setVisibility(comment.dynamic_pic_list.equals("")?View.VISIBLE:View.GONE);
			view.dynamicText.setText(comment.dynamic_content);

			// A new listener is attached on every bind, so a recycled row opens the comment it
			// currently shows, not the one it was first built for.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(FindDynamicNewPrompt.this,DiscoverDynamicDetails.class);
					// The details page receives this row's dynamic id and a fixed templeType of 1.
					intent.putExtra("faxian_dynamic_id", comment.faxian_dynamic_id);
					intent.putExtra("templeType", 1);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder{
			ImageView fansImg;
			TextView nameText;
			ImageView gradeImage;
			TextView contentText;
			TextView timeText;
			ImageView dynamicImg;
			TextView dynamicText;
		}
	}
	
	/**
	 * Value object built once per JSON element in onPromptResult. The field defaults of empty
	 * strings and 0 are all overwritten by the constructor.
	 */
	class CommentObject{
		String name="";
		String picurl="";
		String comment_content="";
		int anchor_type=0;
		int userlevel=0;
		public int grade;
		public int gradeicon;
		String dynamic_content="";
		String dynamic_pic_list="";
		int faxian_dynamic_id=0;
		String create_time="";

		public CommentObject(String name,String picurl,String comment_content, int anchor_type,
				int userlevel, String dynamic_content, String dynamic_pic_list, int faxian_dynamic_id,
				String create_time, int grade,int gradeicon) {
			super();
			this.name = name;
			this.picurl = picurl;
			this.comment_content = comment_content;
			this.anchor_type = anchor_type;
			this.userlevel = userlevel;
			this.dynamic_content = dynamic_content;
			this.dynamic_pic_list = dynamic_pic_list;
			this.faxian_dynamic_id = faxian_dynamic_id;
			this.create_time = create_time;
			this.grade=grade;
			this.gradeicon=gradeicon;
		}
	}
}
