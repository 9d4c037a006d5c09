/*
 * Shows a full-window profile card for the user identified by serverUserId, with follow, message,
 * home-page and report actions. Callers construct it with a screenMode, call setAnchorInfoData to
 * fill the views and store ids, and pass navigation to an OnAnchorInfoCallBack using the
 * AnchorInfo_ action codes. Follow and report taps post JSON through HttpRequest and land in
 * onAttentionResult or onReportResult. Both hide the shared loading overlay, read error_code, and
 * either update local state or ask the caller to log in when the code is 2. Only one of infoFrame
 * and reportFrame is visible at a time, and onClick swaps between them.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.HeadPortraitView;
import com.brarador.buddhas.widget.WrapListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AnchorInfoDialog extends Dialog implements View.OnClickListener {

	/**
	 * Action codes passed as uiAction to the callback. HomePage or MemberPage is chosen by
	 * usertype. Login is sent when no user is signed in or the server returns error_code 2.
	 * Attention carries the new follow state as param.
	 */
	public static final int AnchorInfo_HomePage  = 1;
	public static final int AnchorInfo_Login     = 2;
	public static final int AnchorInfo_Attention = 3;
	public static final int AnchorInfo_Message   = 4;
	public static final int AnchorInfo_MemberPage= 5;
	
	/**
	 * May stay null; every use checks for that first.
	 */
	OnAnchorInfoCallBack mListener = null;
	
	/**
	 * Loaded once in the public constructor and used by both the follow and report requests as the
	 * spinner shown in loadImage.
	 */
	AnimationDrawable   animationDrawable = null;
	Context            	mContext          = null;
	View                infoFrame         = null;
	HeadPortraitView    headPortraitView  = null;
	TextView            userName          = null;
	TextView            fobiText          = null;
	TextView 			txtPostiton 	  = null;
	TextView 			txtIntroduce 	  = null;
	
	TextView            attentionText     = null;
	TextView            anchorHome        = null;

	TextView            attentText        = null;
	TextView            reportText        = null;
	TextView			txtMessageAnchor  = null;
	TextView txtTotalMoney   = null;
	
	TextView txtTotalYuanli = null;
	
	View                closeImage        = null;
	View				bottomView		  = null;
	LinearLayout		bottomLayout	  = null;
	View				line1View		  = null;
	View				line2View		  = null;

	View                reportFrame       = null;
	WrapListView        listView          = null;
	TextView            reportBttn        = null;
	
	/**
	 * Fixed list of report reasons built in intialize; after a tap at most one item has selected
	 * set to true.
	 */
	List<ReportObject>  reportlist        = null;
	ReportAdapter       mAdapter          = null;
	FrameLayout         loadFrame         = null;
	ImageView           loadImage         = null;
	
	App appDefault = null;
	/**
	 * Sent as liveid in report requests.
	 */
	int VChatRoomID = 0;
	/**
	 * Sent as anchorid and compared with the signed-in user's id, so that follow, message and
	 * report are hidden on one's own profile.
	 */
	int serverUserId = 0;
	/**
	 * 1 means followed; it is flipped locally after a successful follow request and sent as flag
	 * with the next one.
	 */
	int isAttention = 0;
	int attentionNum = 0;
	/**
	 * 11 selects the alternate labels, shows the yuanli total and picks the HomePage action code;
	 * this default holds until setAnchorInfoData runs.
	 */
	int usertype = 11;
	int avatarLight = 0;
	
	/**
	 * 1 picks the right-side style and the landscape layouts, and any other value picks the bottom
	 * style and portrait layouts; the adapter receives the same value.
	 */
	int screenMode = 0;
	public AnchorInfoDialog(Context context, int screenMode) {
		super(context, ( screenMode==1 ? R.style.dialogStyleLiveRight: R.style.dialogStyleLiveBottom));
		setCanceledOnTouchOutside(false);
		setContentView( screenMode==1 ? R.layout.dialog_anchor_info_landscape: R.layout.dialog_anchor_info_portrait);
		animationDrawable =  (AnimationDrawable)context.getResources().getDrawable(R.drawable.ic_loading);
		mContext = context;
		// Stretches the window to the full screen, so rootFrame covers everything and a tap
		// outside the card reaches its click handler.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		intialize(context, screenMode);
	}

	protected AnchorInfoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		intialize(context, 0);
	}

	public AnchorInfoDialog(Context context) {
		this(context, 0);
	}

	/**
	 * Binds the views, builds the report list and routes clicks to onClick; it requires that
	 * setContentView has already run, because every lookup uses findViewById.
	 */
	private void intialize(Context context, int screenMode) {
		this.screenMode = screenMode;
		View       rootFrame       = findViewById(R.id.rootFrame);
		infoFrame        = findViewById(R.id.infoFrame);
		headPortraitView = (HeadPortraitView)findViewById(R.id.headPortraitView);
		userName         = (TextView)findViewById(R.id.userName);
		fobiText         = (TextView)findViewById(R.id.fobiText);
		attentionText    = (TextView)findViewById(R.id.attentionText);
		anchorHome       = (TextView)findViewById(R.id.anchorHome);
		attentText       = (TextView)findViewById(R.id.attentText);
		txtPostiton      = (TextView)findViewById(R.id.txtPostiton);
		txtIntroduce     = (TextView)findViewById(R.id.txtIntroduce);
		reportText       = (TextView)findViewById(R.id.reportText);
		txtMessageAnchor = (TextView)findViewById(R.id.txtMessageAnchor);
		txtTotalMoney    = (TextView)findViewById(R.id.txtTotalMoney);
		txtTotalYuanli   = (TextView)findViewById(R.id.txtTotalYuanli);
		closeImage       = findViewById(R.id.closeImage);
		bottomView		 = findViewById(R.id.bottomView);
		bottomLayout	 = (LinearLayout)findViewById(R.id.bottomLayout);
		line1View		 = findViewById(R.id.line1View);
		line2View		 = findViewById(R.id.line2View);
		reportFrame      = findViewById(R.id.reportFrame);
		listView         = (WrapListView)findViewById(R.id.listView);
		reportBttn       = (TextView)findViewById(R.id.reportBttn);
		loadFrame        = (FrameLayout)findViewById(R.id.loadFrame);
		loadImage        = (ImageView)findViewById(R.id.loadImage);
		
		reportlist = new ArrayList<AnchorInfoDialog.ReportObject>();
		reportlist.add(new ReportObject("广告欺骗"));
		reportlist.add(new ReportObject("骚扰谩骂"));
		reportlist.add(new ReportObject("反动政治"));
		reportlist.add(new ReportObject("淫秽色情"));
		reportlist.add(new ReportObject("其他内容"));
		
		// loadFrame and reportFrame have no case in onClick, but registering them makes them
		// consume taps. Touches on the loading overlay or inside the report panel therefore do not
		// fall through to rootFrame and dismiss the dialog.
		rootFrame.setOnClickListener(this);
		loadFrame.setOnClickListener(this);
		reportText.setOnClickListener(this);
		closeImage.setOnClickListener(this);
		attentText.setOnClickListener(this);
		reportFrame.setOnClickListener(this);
		reportBttn.setOnClickListener(this);
		// The avatar is reached through HeadPortraitView's userImage field, and its id shares a
		// case with anchorHome in onClick.
		headPortraitView.userImage.setOnClickListener(this);
		anchorHome.setOnClickListener(this);
		txtMessageAnchor.setOnClickListener(this);
		
		mAdapter = new ReportAdapter(LayoutInflater.from(context), screenMode, reportlist);
		listView.setAdapter(mAdapter);
		// Tapping a reason makes it the only selected row, redraws the list and sends the report
		// immediately, with no separate confirm step.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ReportObject data = reportlist.get(position);
				for(ReportObject object : reportlist) {
					object.selected = (object == data);
				}
				mAdapter.updateListAdapter(reportlist);
				setReportSendData(data.valuesMsg);
			}
		});
	}
	
	/**
	 * Must be called before show, since clicks and requests read the ids and flags stored here.
	 * txtPostiton is visible only when usertype is 11 and parseFamai returns non-empty text. Ends
	 * by calling onDismiss(false), so that callback also fires when data is set.
	 */
	public void setAnchorInfoData(App appDefault, int VChatRoomID, int serverUserId, int isAttention, int attentionNum, String pusherPicurl, String pusherNickname, String guanchanNumber, String famai,String introduce, int money,int yuanli, int usertype, int avatarLight) {
		this.appDefault = appDefault;
		this.VChatRoomID = VChatRoomID;
		this.serverUserId = serverUserId;
		this.isAttention = isAttention;
		this.attentionNum = attentionNum;
		this.usertype = usertype;
		this.avatarLight = avatarLight;
		// In landscape the avatar backdrop is turned off; avatarLight 1 turns on the image cover.
		if(screenMode==1) {
			headPortraitView.setBackdropShow(false);
		}
		headPortraitView.setImageCover(avatarLight==1);
		TCUtils.showCirclepicWithUrl(mContext,headPortraitView.userImage,pusherPicurl,R.drawable.head_photo_default);
		userName.setText(pusherNickname);
		fobiText.setText("观禅号: "+guanchanNumber);
		txtTotalMoney.setText("总供养: "+money);
		attentionText.setText( (usertype==11 ?"善信: ":"关注: ")+attentionNum);
		txtTotalYuanli.setVisibility(usertype==11 ? View.VISIBLE : View.GONE);
		txtTotalYuanli.setText("愿力值: "+yuanli);
		txtPostiton.setVisibility(!TextUtils.isEmpty(parseFamai(famai)) && usertype==11 ? View.VISIBLE : View.GONE);
		txtPostiton.setText(parseFamai(famai));
		txtIntroduce.setText(TextUtils.isEmpty(introduce) ? "师父暂时没有简介" : introduce);
		attentText.setSelected(isAttention==1);
		// The same three lines recur in updateAnchorInfoData and onAttentionResult, so a change to
		// the follow button's look must be made in all three places.
		attentText.setTextColor(attentText.isSelected() ? 0xFF979797 : 0xFF04A936);
		attentText.setText(attentText.isSelected() ? "已关注" : "+关注");
		anchorHome.setText(usertype==11 ? "僧伽主页" : "个人主页");
		
		// When a user is signed in and their id equals serverUserId, the follow, message and
		// report entries and their separators are hidden. With no signed-in user, all of them stay
		// visible.
		UserData userData = appDefault.getUserData();
		attentText.setVisibility(userData!=null && userData.getUserid()==serverUserId ? View.GONE : View.VISIBLE);
		line1View.setVisibility(userData!=null && userData.getUserid()==serverUserId ? View.GONE : View.VISIBLE);
		txtMessageAnchor.setVisibility(userData!=null && userData.getUserid()==serverUserId ? View.GONE : View.VISIBLE);
		line2View.setVisibility(userData!=null && userData.getUserid()==serverUserId ? View.GONE : View.VISIBLE);
		reportText.setVisibility(userData!=null && userData.getUserid()==serverUserId ? View.GONE : View.VISIBLE);
		
		if(mListener!=null) {
			mListener.onDismiss(false);
		}
	}
	
	/**
	 * Lets the caller push a follow state that changed elsewhere; it rewrites only the button and
	 * the count.
	 */
	public void updateAnchorInfoData(int isAttention, int attentionNum) {
		this.isAttention = isAttention;
		attentText.setSelected(isAttention==1);
		attentText.setTextColor(attentText.isSelected() ? 0xFF979797 : 0xFF04A936);
		attentText.setText(attentText.isSelected() ? "已关注" : "+关注");
		this.attentionNum = attentionNum;
		attentionText.setText("善信:"+attentionNum);
	}
	
	public void setOnAnchorInfoCallBack(OnAnchorInfoCallBack mListener) {
		this.mListener = mListener;
	}

	/**
	 * Calls super first, then notifies the listener with true; the close button and the rootFrame
	 * tap both come through here.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if(mListener!=null) {
			mListener.onDismiss(true);
		}
	}

	@Override
	public void onClick(View v) {
		// A rootFrame tap closes the dialog only while the report panel is hidden; otherwise it
		// returns to the info panel, so a second outside tap is needed to close.
		switch (v.getId()) {
		case R.id.rootFrame:
			if(reportFrame.getVisibility()==View.GONE) {
				dismiss();
			} else {
				reportFrame.setVisibility(View.GONE);
				infoFrame.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.userImage:
		case R.id.anchorHome:
			if(mListener!=null) {
				mListener.onAnchorInfoCallBack(usertype==11 ? AnchorInfo_HomePage : AnchorInfo_MemberPage, 0);
			}
			break;
		case R.id.reportText:
			reportFrame.setVisibility(View.VISIBLE);
			infoFrame.setVisibility(View.GONE);
			break;
		case R.id.closeImage:
			dismiss();
			break;
		case R.id.attentText:
			setAttentionSendData(isAttention);
			break;
		// The user is read from App.getApplication here. With no signed-in user the caller gets
		// AnchorInfo_Login instead of AnchorInfo_Message, and the dialog dismisses in both cases.
		case R.id.txtMessageAnchor:
			UserData userData = App.getApplication().getUserData();
			if(userData==null) {
				if(mListener!=null) {
					mListener.onAnchorInfoCallBack(AnchorInfo_Login, 0);
				}
				dismiss();
				break;
			} 
			if(mListener!=null) {
				mListener.onAnchorInfoCallBack(AnchorInfo_Message, 0);
			}
			dismiss();
			break;
		// Only returns to the info panel; sending happens on the item tap.
		case R.id.reportBttn:
			reportFrame.setVisibility(View.GONE);
			infoFrame.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Splits on the full-width comma; a single part yields the prefix plus the whole input. For
	 * example, "A，B，C" yields the prefix followed by "A B...", and an empty string splits into one
	 * empty part, giving the prefix alone.
	 */
	public  String parseFamai(String famai)
	{
		// Entries are separated by full-width commas; only the first two are shown
		String f = "";
		String[]s = famai.split("\\，");
		if(s.length>=2){
			f="法脉:"+s[0]+" "+s[1]+"...";
		}
		else if(s.length==1)
		{
			f="法脉:"+famai;
		}
		return f;
	}
	
	/**
	 * Returns silently when RegHelper reports no network. Otherwise it shows the overlay and posts
	 * the current isAttention as flag, so the server receives the state from before the toggle.
	 * With no signed-in user, userid and token are sent as empty strings.
	 */
	private void setAttentionSendData(final int flag) {
		if(RegHelper.isNetwork(mContext)==false) {
			return;
		}
		loadImage.setImageDrawable(animationDrawable);
		loadFrame.setVisibility(View.VISIBLE);
		animationDrawable.start();
		JSONObject json = new JSONObject();
		UserData userData = appDefault.getUserData();
		try {
			json.put("Action", "ChangeCount");
			json.put("userid",  userData==null ? "" : userData.getUserid());
			json.put("token",   userData==null ? "" : userData.getToken());
			json.put("anchorid", serverUserId);
			json.put("flag", flag);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_FOLLOW_BTN, json, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				onAttentionResult(result);
			}
			@Override
			public void onErrorResult(String result) {
				onAttentionResult(null);
			}
		});
	}
	
	/**
	 * Runs for both callbacks, and onErrorResult passes null, which fails inside the try. The
	 * catch then picks network_exception for null or json_exception for text that is not parsable
	 * or lacks error_code.
	 */
	private void onAttentionResult(String result) {
		loadImage.setImageDrawable(null);
		loadFrame.setVisibility(View.GONE);
		
		int      error_code = -1;
		String   message    = null;
		try {
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message    = RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			e.printStackTrace();
			error_code    = -1;
			message       = mContext.getResources().getString(result==null ? R.string.network_exception : R.string.json_exception);
		}
		
		// On success the state flips and the count follows it. Example: isAttention 0 with
		// attentionNum 12 becomes 1 and 13, and 1 with 12 becomes 0 and 11. The listener receives
		// the new state as param.
		if(error_code==0) {
			isAttention = isAttention==0 ? 1 : 0;
			attentionNum = isAttention==0 ? attentionNum-1 : attentionNum+1;
			attentText.setSelected(isAttention==1);	
			attentText.setTextColor(attentText.isSelected() ? 0xFF979797 : 0xFF04A936);
			attentText.setText(attentText.isSelected() ? "已关注" : "+关注");
			attentionText.setText("善信:"+attentionNum);
			if(mListener!=null) {
				mListener.onAnchorInfoCallBack(AnchorInfo_Attention, isAttention);
			}
		} else {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			// Code 2 also asks the caller to start login; every other failure code only shows the
			// toast.
			if(error_code==2&&mListener!=null) {
				mListener.onAnchorInfoCallBack(AnchorInfo_Login, 0);
			}
		}
	}
	
	/**
	 * Uses the same guard, overlay and user fields as setAttentionSendData, plus liveid and the
	 * chosen reason text as content.
	 */
	private void setReportSendData(final String content) {
		if(RegHelper.isNetwork(mContext)==false) {
			return;
		}
		loadImage.setImageDrawable(animationDrawable);
		loadFrame.setVisibility(View.VISIBLE);
		animationDrawable.start();
		JSONObject json = new JSONObject();
		UserData userData = appDefault.getUserData();
		try {
			json.put("Action", "ChangeCount");
			json.put("userid",  userData==null ? "" : userData.getUserid());
			json.put("token",   userData==null ? "" : userData.getToken());
			json.put("anchorid", serverUserId);
			json.put("liveid", VChatRoomID);
			json.put("content", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false, Constants.API_GET_REPORT_COMMIT, json, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				onReportResult(result);
			}
			@Override
			public void onErrorResult(String result) {
				onReportResult(null);
			}
		});
	}
	  
	/**
	 * Parsing and error handling match onAttentionResult. On success it returns to the info panel,
	 * clears every selection and shows the server message.
	 */
	private void onReportResult(String result) {
		loadImage.setImageDrawable(null);
		loadFrame.setVisibility(View.GONE);
		
		int      error_code = -1;
		String   message    = null;
		try {
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message    = RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			e.printStackTrace();
			error_code    = -1;
			message       = mContext.getResources().getString(result==null ? R.string.network_exception : R.string.json_exception);
		}
		
		if(error_code==0) {
			reportFrame.setVisibility(View.GONE);
			infoFrame.setVisibility(View.VISIBLE);
			for(ReportObject object : reportlist) {
				object.selected = false;
			}
			mAdapter.updateListAdapter(reportlist);
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			if(error_code==2&&mListener!=null) {
				mListener.onAnchorInfoCallBack(AnchorInfo_Login, 0);
			}
		}
	}
	
	/**
	 * uiAction is one of the AnchorInfo_ codes, and param carries the follow state only for
	 * AnchorInfo_Attention. onDismiss gets true from dismiss and false from setAnchorInfoData.
	 */
	public interface OnAnchorInfoCallBack {
		public void onAnchorInfoCallBack(int uiAction, int param);
		public void onDismiss(boolean byuser);
	}
	
	/**
	 * One report reason plus whether its row is highlighted; the same instances are shared by
	 * reportlist and the adapter.
	 */
	class ReportObject {
		String valuesMsg;
		boolean selected;
		public ReportObject(String valuesMsg) {
			this.valuesMsg = valuesMsg;
			this.selected  = false;
		}
	}
	
	class ReportAdapter extends BaseAdapter {
		
		LayoutInflater inflater = null;
		int            screenMode = 0;
		List<ReportObject> datalist = null;

		public ReportAdapter(LayoutInflater inflater, int screenMode, List<ReportObject> datalist) {
			this.inflater = inflater;
			this.screenMode = screenMode;
			this.datalist = datalist;
		}

		/**
		 * The dialog passes back the same list it just mutated, so this acts as a redraw.
		 */
		public void updateListAdapter(List<ReportObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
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
			return position;
		}

		/**
		 * Rebinds the text and selected state on every call, so a recycled row never keeps a
		 * previous row's highlight.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(screenMode== 1 ? R.layout.item_report_view_lands : R.layout.item_report_view, null);
			}
			TextView       reportText            = (TextView) convertView.findViewById(R.id.reportText);
			ReportObject   data = datalist.get(position);
			reportText.setText(data.valuesMsg);
			reportText.setSelected(data.selected);
			return convertView;
		}
	}
	
}
