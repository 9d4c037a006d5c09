/*
 * Shows a full-screen list of link-mic applicants for one live session and lets the user agree to
 * one of them. show() posts liveid to the link-mic list API, and onControlResult rebuilds datalist
 * from the reply with isSearch set to 1. A keyword search posts the same request plus the keyword;
 * onSearchResult then replaces the previous search rows in datalist with the new ones (isSearch 0)
 * and sorts them above the applicants. datalist, searchlist and isForbid are shared by the dialog,
 * its adapter and the async callbacks. Call setLinkMicData before show(), since show() sends
 * liveid at once.
 */
package com.brarador.buddhas.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  连麦名单弹窗
 */
public class LinkMicListDialog extends Dialog {

	/**
	 * Delegates to the two-argument constructor, which sets the content view before intialize
	 * binds views from it.
	 */
	public LinkMicListDialog(@NonNull Activity context) {
		this(context, 0);
	}

	protected LinkMicListDialog(@NonNull Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		this.intialize(context);
	}
	
	/**
	 * The layout and the full-screen window size are set before intialize, because intialize looks
	 * up its views with findViewById on this content view.
	 */
	public LinkMicListDialog(@NonNull Activity context, @StyleRes int themeResId) {
		super(context, R.style.dialog);
		this.setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.dialog_linkmic_list);

		WindowManager.LayoutParams param = getWindow().getAttributes();  //获取对话框当前的参数值
		param.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
		param.height = WindowManager.LayoutParams.MATCH_PARENT; //高度
		getWindow().setAttributes(param);
		this.intialize(context);
	}

	EditText inputEdit = null;
	Button searchBttn = null;
	ListView listView = null;
	/**
	 * Rows shown in the list: applicants (isSearch 1) plus the current search results (isSearch
	 * 0). The adapter holds this same list object.
	 */
	List<ControlObject> datalist = null;
	/**
	 * Rows from the latest search only, kept so that the next search or list load can take them
	 * back out of datalist.
	 */
	List<ControlObject> searchlist = null;
	ControlAdapter conAdapter = null;

	ImageView loadImage = null;   //load progress bar
	LinearLayout dataLayout = null;   //data layout
	ImageView dataImage = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;

	int liveid = 0;
	/**
	 * Compared with each row's uid: a matching row shows as linked, and a non-empty value blocks
	 * agreeing to anyone.
	 */
	String userId = "";
	App appDefault = null;
	Activity baseActivity = null;
	LoadingDialog loadDialog = null;
	/**
	 * Set when any loaded applicant has linkmic_status 1; while it is true, agreeing is refused
	 * with a toast.
	 */
	boolean isForbid = false;   //是否禁用连麦状态

	/**
	 * Store these before show(): liveid goes into every list request, and the adapter compares
	 * userId with each row's uid.
	 */
	public void setLinkMicData(int liveid, String userId) {
		this.liveid = liveid;
		this.userId = userId;
	}

	/**
	 * onLinkMicAgree receives the chosen row's fields. onViewDismiss(false) follows show(), and
	 * onViewDismiss(true) follows dismiss().
	 */
	public interface OnLickMicAgreeListener {
		void onLinkMicAgree(String uid, String username, String guanchan_number, String nickname, String picurl, int mixtype);
		void onViewDismiss(boolean isDismiss);
	}
	public OnLickMicAgreeListener mListener = null;
	public void setOnLickMicAgreeListener(OnLickMicAgreeListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		// Uses inputEdit's window token, so intialize must already have bound inputEdit.
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0); //隐藏键盘
	}

	/**
	 * Binds views and listeners. searchlist is created here, so it is never null; datalist stays
	 * null until the first list or search result arrives.
	 */
	public void intialize(Activity context) {
		// The App cast gives access to getUserData, whose userid and token go into each list
		// request.
		this.appDefault = (App) context.getApplication();
		this.loadDialog = new LoadingDialog(getContext());

		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView appTitle = (TextView)findViewById(R.id.appTitle);
		appTitle.setText("连线名单");

		this.inputEdit = (EditText)findViewById(R.id.inputEdit);
		this.searchBttn = (Button)findViewById(R.id.searchBttn);
		this.listView = (ListView)findViewById(R.id.listView);

		this.loadImage = (ImageView)findViewById(R.id.loadImage);
		this.dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
		this.dataImage = (ImageView)findViewById(R.id.dataImage);
		this.dataText = (TextView)findViewById(R.id.dataText);
		this.networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
		this.networkBttn = (TextView)findViewById(R.id.networkBttn);

		this.searchlist = new ArrayList<>();
		this.searchBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();   //点击隐藏键盘
				// An empty keyword is rejected with a toast and no search is sent.
				if (TextUtils.isEmpty(inputEdit.getText().toString())) {
					Toast.makeText(getContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
					return;
				}
				getControlList(true);   //搜索方式获取连麦列表
			}
		});
		this.inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action triggers a search. Returning false leaves the
				// event to the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();   //点击隐藏键盘
					if (TextUtils.isEmpty(inputEdit.getText().toString())) {
						Toast.makeText(getContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
						return false;
					}
					getControlList(true);   //搜索方式获取连麦列表
				}
				return false;
			}
		});

		this.networkBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries from the no-network layout as a full list load, not a search.
				getControlList(false);
			}
		});
	}

	@Override
	public void show() {
		super.show();

		// Cleared on each show because the fresh list load sets it again from the rows'
		// linkmic_status.
		this.isForbid = false;   //是否禁用连麦状态
		this.getControlList(false);   //获取连麦列表
		if (mListener != null) {
			mListener.onViewDismiss(false);
		}
	}

	@Override
	public void dismiss() {
		// Hides the keyboard before super.dismiss(), while inputEdit is still attached to a
		// window.
		this.hideKeyboard();

		super.dismiss();
		if (mListener != null) {
			mListener.onViewDismiss(true);
		}
	}

	/**
	 * 删除控管信息
	 */
	public void deleteUserInfo(String IMUserId) {
		// Ignored when the id is empty, the dialog is hidden or no list has loaded yet.
		if (TextUtils.isEmpty(IMUserId)) {
			return;
		}
		if (!isShowing()) {
			return;
		}
		if (datalist == null) {
			return;
		}

		boolean isChange = false;
		Iterator<ControlObject> iter = datalist.iterator();
		while (iter.hasNext()) {
			ControlObject object = iter.next();
			// Rows match on username, not uid. Every matching row is removed through the iterator,
			// which avoids a ConcurrentModificationException.
			if (IMUserId.equals(object.username)) {
				iter.remove();
				isChange = true;
			}
		}
		// The adapter and empty-state layout refresh only when something was removed; removing the
		// last row shows the no-data layout.
		if (isChange) {
			this.conAdapter.notifyDataSetChanged();

			this.dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
			this.dataText.setText("暂无数据");
		}
	}

	/**
	 * 获取控管列表
	 */
	public void getControlList(final boolean isSearch) {
		// Without a network, the no-network layout covers the list and no request is sent;
		// networkBttn retries.
		this.networkLayout.setVisibility(RegHelper.isNetwork(getContext()) ? View.GONE : View.VISIBLE);
		this.networkLayout.setBackgroundColor(getContext().getResources().getColor(R.color.font_base_white));
		if (RegHelper.isNetwork(getContext())) {   //网络打开,获取连麦列表
			// The cast requires ic_loading to be an animation drawable. The spinner stays visible
			// until a result handler clears it.
			AnimationDrawable drawable = (AnimationDrawable)getContext().getResources().getDrawable(R.drawable.ic_loading);
			this.loadImage.setImageDrawable(drawable);
			this.loadImage.setVisibility(View.VISIBLE);
			drawable.start();

			JSONObject json = new JSONObject();
			UserData userData = this.appDefault.getUserData();
			try {
				// A missing UserData sends an empty userid and token rather than failing.
				json.put("userid", userData == null ? "" : userData.getUserid());
				json.put("token", userData == null ? "" : userData.getToken());
				json.put("liveid", liveid);
				// Only a search adds keyword; the same API serves both kinds of load.
				if (isSearch) {
					json.put("keyword", this.inputEdit.getText().toString());   //搜索输入的内容
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.getInstance().executePost(false, Constants.API_LINKMIC_LIST, json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String response) {
					// Both callbacks route by isSearch. An error passes null, which the result
					// handlers turn into the network_exception message.
					if (isSearch) {
						onSearchResult(response);
					} else {
						onControlResult(response);
					}
				}

				@Override
				public void onErrorResult(String errorMsg) {
					if (isSearch) {
						onSearchResult(null);
					} else {
						onControlResult(null);
					}
				}
			});
		}
	}
	private void onControlResult(String response) {
		// Results arrive asynchronously, so a reply that comes after the dialog has closed is
		// dropped.
		if (getContext() == null) {
			return;
		}
		if (!isShowing()) {
			return;
		}

		this.loadImage.setImageDrawable(null);   //go hide load progress
		this.loadImage.setVisibility(View.GONE);

		int error_code = -1;
		String message = "";
		// A full load starts a new list and forgets earlier search rows, so afterwards the list
		// shows only applicants.
		datalist = new ArrayList<>();   //数据重新绑定
		searchlist.clear();
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if (error_code == 0) {
				JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
				for (int index=0; index<array.length(); index++) {
					json = array.getJSONObject(index);
					// One applicant who is already linked is enough to set isForbid for the whole
					// list.
					if (RegHelper.getJSONInt(json, "linkmic_status") == 1) {
						this.isForbid = true;
					}
					int grade = RegHelper.getJSONInt(json, "grade");
					int gradeicon = RegHelper.getJSONInt(json, "gradeicon");
					// Applicant rows carry isSearch 1.
					datalist.add(new ControlObject(
							RegHelper.getJSONString(json, "uid"),
							RegHelper.getJSONString(json, "guanchan_number"),
							RegHelper.getJSONString(json, "nickname"),
							RegHelper.getJSONString(json, "username"),
							RegHelper.getJSONString(json, "picurl"),
							RegHelper.getJSONString(json, "anchorid"),
							RegHelper.getJSONString(json, "userlevel"),
							grade, gradeicon,
							RegHelper.getJSONString(json, "amount_total"),
							RegHelper.getJSONInt(json, "linkmic_status"),
							RegHelper.getJSONInt(json, "mixtype"),
							1
					));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null response from a request error fails the parse and reports network_exception;
			// any other parse failure reports json_exception.
			error_code = -1;
			if (getContext() != null) {
				message = getContext().getString(response == null ? R.string.network_exception : R.string.json_exception);
			}
		}

		// error_code 0 with an empty data array shows the no-data layout.
		if (error_code == 0) {
			this.dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
			this.dataText.setText("暂无数据");

			// The adapter is created on the first successful load and reused after that;
			// updateListData hands it the new datalist object.
			if (this.conAdapter == null) {
				this.conAdapter = new ControlAdapter(getContext(), this.datalist);
				this.listView.setAdapter(this.conAdapter);
			} else {
				this.conAdapter.updateListData(datalist);
			}
		} else {
			// On a non-zero error_code or a failure, the message is shown as a toast and the
			// adapter keeps its previous list.
			if (this.getContext() != null) {
				Toast.makeText(this.getContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Drops the previous search results from datalist, then appends the new ones. If datalist is
	 * not loaded yet, an empty list is created first.
	 */
	public void onSearchResult(String response) {
		if (getContext() == null) {
			return;
		}
		if (!isShowing()) {
			return;
		}

		this.loadImage.setImageDrawable(null);   //go hide load progress
		this.loadImage.setVisibility(View.GONE);

		int error_code = -1;
		String message = "";
		// A search can finish before any list load, so datalist may need to be created here.
		if (datalist == null) {
			datalist = new ArrayList<>();
		}
		// Removal is by reference, since ControlObject does not override equals, so only the exact
		// rows of the last search are taken out. For example, datalist [A1, B1, S0] with
		// searchlist [S0] becomes [A1, B1].
		for (ControlObject data : searchlist) {
			datalist.remove(data);
		}
		// The adapter sees the removal at once, so if the new search fails, only applicants remain
		// shown.
		if (this.conAdapter != null) {
			this.conAdapter.updateListData(datalist);
		}
		searchlist.clear();
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if (error_code == 0) {
				JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
				for (int index=0; index<array.length(); index++) {
					json = array.getJSONObject(index);
					int grade = RegHelper.getJSONInt(json, "grade");
					int gradeicon = RegHelper.getJSONInt(json, "gradeicon");
					// Search rows carry isSearch 0.
					searchlist.add(new ControlObject(
							RegHelper.getJSONString(json, "uid"),
							RegHelper.getJSONString(json, "guanchan_number"),
							RegHelper.getJSONString(json, "nickname"),
							RegHelper.getJSONString(json, "username"),
							RegHelper.getJSONString(json, "picurl"),
							RegHelper.getJSONString(json, "anchorid"),
							RegHelper.getJSONString(json, "userlevel"),
							grade, gradeicon,
							RegHelper.getJSONString(json, "amount_total"),
							RegHelper.getJSONInt(json, "linkmic_status"),
							RegHelper.getJSONInt(json, "mixtype"),
							0
					));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			if (getContext() != null) {
				message = getContext().getString(response == null ? R.string.network_exception : R.string.json_exception);
			}
		}

		if (error_code == 0) {
			// With no results, datalist keeps only the applicants and the empty-state layout is
			// left as it was.
			if (this.searchlist.size() > 0) {
				datalist.addAll(searchlist);   //添加搜索结果
				// Stable sort: search rows (0) move in front of applicants (1), and each group
				// keeps its server order, so [A1, B1, S0, T0] becomes [S0, T0, A1, B1].
				Collections.sort(datalist, new SortComparator());
				this.dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
				this.dataText.setText("暂无数据");

				if (this.conAdapter == null) {
					this.conAdapter = new ControlAdapter(getContext(), this.datalist);
					this.listView.setAdapter(this.conAdapter);
				} else {
					this.conAdapter.updateListData(datalist);
				}
			}
		} else {
			Toast.makeText(this.getContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 重新对数据进行排序
	 */
	private class SortComparator implements Comparator<ControlObject> {

		@Override
		public int compare(ControlObject lhs, ControlObject rhs) {
			// Orders by isSearch ascending. Equal values compare as 0, so Collections.sort keeps
			// their relative order.
			return Integer.valueOf(lhs.isSearch).compareTo(Integer.valueOf(rhs.isSearch));
		}
	}

	/**
	 * Renders the datalist rows with a group header and an agree button on each row, reading the
	 * dialog's searchlist, userId, isForbid and mListener.
	 */
	class ControlAdapter extends BaseAdapter {
		Context mContext = null;
		List<ControlObject> datalist = null;
		public ControlAdapter(Context mContext, List<ControlObject> datalist) {
			this.mContext = mContext;
			this.datalist = datalist;
		}
		public void updateListData(List<ControlObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return this.datalist == null ? 0 : this.datalist.size();
		}
		@Override
		public Object getItem(int position) {
			return this.datalist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Views are reused, so every child below is set again for each position.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_linkmic_list, null);
			}
			View lineView = convertView.findViewById(R.id.lineView);
			TextView statuText = (TextView)convertView.findViewById(R.id.statuText);
			ImageView userImage = (ImageView)convertView.findViewById(R.id.userImage);
			TextView nameText = (TextView)convertView.findViewById(R.id.nameText);
			TextView messageText = (TextView)convertView.findViewById(R.id.messageText);
			final Button statusBttn = (Button)convertView.findViewById(R.id.statusBttn);

			final ControlObject data = this.datalist.get(position);
			// At position 0, the header shows only for an applicant row. After that, it shows
			// wherever isSearch differs from the previous row, and the divider shows only between
			// rows with equal isSearch. With [S0, T0, A1, B1], A1 gets the header and no line, T0
			// and B1 get a line, and S0 gets neither.
			if (position == 0) {
				statuText.setVisibility(data.isSearch == 0 ? View.GONE : View.VISIBLE);
				lineView.setVisibility(View.GONE);
				if (data.isSearch != 0) {
					// The applicant count is total rows minus search rows; the example above gives
					// 4 - 2 = 2.
					statuText.setText("申请人数:" + (this.getCount() - searchlist.size()) + "人");
				}
			} else {
				ControlObject data0 = this.datalist.get(position - 1);
				statuText.setVisibility(data.isSearch == data0.isSearch ? View.GONE : View.VISIBLE);
				lineView.setVisibility(data.isSearch == data0.isSearch ? View.VISIBLE : View.GONE);
				if (data.isSearch != data0.isSearch) {
					statuText.setText("申请人数:" + (this.getCount() - searchlist.size()) + "人");
				}
			}
			TCUtils.showCirclepicWithUrl(this.mContext, userImage, data.picurl, R.drawable.head_photo_default);
			nameText.setText(data.nickname);
			messageText.setText("观禅号:  " + data.guanchan_number + "    供养:" + data.amount_total);

			statusBttn.setSelected(false);
			// A row counts as linked when its linkmic_status is 1 or its uid equals userId; it
			// then reads "连麦中" and is selected, otherwise it offers "同意".
			statusBttn.setText(data.linkmic_status != 1 && !data.uid.equals(userId) ? "同意" : "连麦中");
			statusBttn.setSelected(data.linkmic_status == 1 || data.uid.equals(userId));
			statusBttn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Linked rows ignore taps. Agreeing requires no current link (empty userId)
					// and no linked applicant (isForbid false); otherwise a toast says linking is
					// in progress. Without a listener, the tap does nothing.
					if (!statusBttn.isSelected()) {
						if (TextUtils.isEmpty(userId) && !isForbid) {
							if (mListener != null) {
								// The dialog closes only after the listener has been told, so
								// onViewDismiss(true) follows onLinkMicAgree.
								mListener.onLinkMicAgree("" + data.uid, data.username, data.guanchan_number, data.nickname, data.picurl, data.mixtype);
								dismiss();
							}
						} else {
							Toast.makeText(getContext(),"正在连麦中...",Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * One list row. isSearch is 1 for rows from a full list load and 0 for search results, and
	 * both SortComparator and the adapter group rows by it.
	 */
	class ControlObject {
		String uid = "";
		String guanchan_number="";
		String nickname="";
		String username="";
		String picurl = "";
		String anchorid="";
		String userlevel="";

		int grade = 0;   //等级
		int gradeicon = 0;   //等级icon
		String amount_total="";
		int linkmic_status=0;
		int mixtype=0;
		int isSearch = 0;
		public ControlObject(String uid, String guanchan_number, String nickname, String username, String picurl, String anchorid, String userlevel, int grade, int gradeicon, String amount_total, int linkmic_status, int mixtype, int isSearch) {
			this.uid = uid;
			this.guanchan_number = guanchan_number;
			this.nickname = nickname;
			this.username = username;

			this.picurl = picurl;
			this.anchorid = anchorid;
			this.userlevel = userlevel;
			this.grade = grade;
			this.gradeicon = gradeicon;

			this.amount_total = amount_total;
			this.linkmic_status = linkmic_status;
			this.mixtype = mixtype;
			this.isSearch = isSearch;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes through dismiss(), so the keyboard is hidden and onViewDismiss(true) fires.
		// Returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
