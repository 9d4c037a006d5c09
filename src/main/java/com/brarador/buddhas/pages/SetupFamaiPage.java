/*
 * Lets the user pick entries from a grid, where each entry carries an id, a title and a selected
 * flag parsed from the JSON array passed in the "famai" extra. Tapping an entry flips its flag in
 * the shared datalist, which the adapter reads by reference, and sets isChanged. When inheritType
 * is 1, saving posts the selected ids to the update-info API, and onUpdateResult handles the
 * reply. For any other type, the selections go straight back to the caller as comma-joined title
 * and id strings. Leaving with unsaved changes goes through setFinish, which may ask the user
 * whether to save first.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.InheritDialog;
import com.brarador.buddhas.dialog.InheritObject;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupFamaiPage extends BaseActivity {
	private final static int REQUEST_LOGIN = 1;

	/**
	 * Right-hand top bar text that serves as the save button; setFinish also calls performClick on
	 * it.
	 */
	TextView conservationText = null;

	GridView gridView = null;
	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	ImageView dataImage = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;
	// Dialog
	LoadingDialog loadDialog = null;
	// Data
	List<InheritObject> datalist = null;
	InheritAdapter mAdapter = null;
	/**
	 * Raw JSON array text from the launching intent; onCreate parses it into datalist.
	 */
	String famai = "";
	/**
	 * Value 1 means save to the server; any other value means return the choices to the caller.
	 */
	int inheritType = -1;
	InheritDialog inheritDialog = null;
	/**
	 * Set by any grid tap; setFinish only asks about saving when this is true.
	 */
	boolean isChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.inherit_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

		loadDialog = new LoadingDialog(this);
		datalist = new ArrayList<InheritObject>();
		inheritDialog = new InheritDialog(this);
		// Both extras are read from the launching intent, so it must carry them.
		famai = getIntent().getExtras().getString("famai");
		inheritType = getIntent().getExtras().getInt("inheritType");

		// TopBar
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setFinish();
			}
		});
		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText("法脉编辑");
		conservationText = (TextView) findViewById(R.id.appRightText);
		conservationText.setVisibility(View.VISIBLE);
		conservationText.setTextColor(getResources().getColor(R.color.font_high_black));
		conservationText.setText("保存");
		// Layout
		gridView = (GridView) findViewById(R.id.gridView);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		dataImage = (ImageView) findViewById(R.id.dataImage);
		dataText = (TextView) findViewById(R.id.dataText);
		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkBttn = (TextView) findViewById(R.id.networkBttn);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The loop compares by reference, so only the tapped object is toggled, even if
				// another entry has the same id and title. A flag of 1 becomes 0; any other value,
				// such as 0 or 2, becomes 1.
				InheritObject inherit = datalist.get(position);
				for (InheritObject data : datalist) {
					if (inherit == data) {
						data.selected = data.selected == 1 ? 0 : 1;
					}
				}
				isChanged = true;
				// datalist is the same list the adapter holds, so this call only triggers a redraw
				// of the toggled state.
				mAdapter.updateListData(datalist);
			}
		});

		conservationText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSelect = false;
				for (InheritObject data : datalist) {
					if (data.selected == 1) {
						isSelect = true;
					}
				}
				if (inheritType == 1) {
					// 修改法脉信息
					updateUseInfo();
				} else {
					// 注册法脉信息
					JSONArray jsonArray = new JSONArray();
					StringBuffer sb = new StringBuffer();
					StringBuffer sb_id = new StringBuffer();

					// Every selected entry is followed by a comma, so the trailing comma stays.
					// For example, selecting id 3 titled A and id 7 titled B gives "A,B," and
					// "3,7,".
					for (int i = 0; i < datalist.size(); i++) {
						InheritObject voucher = datalist.get(i);
						if (voucher.selected == 1) {
							sb.append(voucher.title + ",");
							sb_id.append(voucher.id + ",");
						}

					}

					String inherit_array = sb.toString();
					String inherit_array_id = sb_id.toString();

					Intent intent = new Intent();
					intent.putExtra("inherit_array", inherit_array);
					intent.putExtra("inherit_array_id", inherit_array_id);
					// The caller receives both strings in the result intent, and the page closes
					// at once without any network call.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		try {
			// Each element must be an object. If one fails to parse, the entries added before it
			// stay in the list and the rest are skipped.
			JSONArray jsonArray = new JSONArray(famai);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJson = jsonArray.getJSONObject(i);
				datalist.add(new InheritObject(RegHelper.getJSONInt(childJson, "id"), RegHelper.getJSONString(childJson, "title"), RegHelper.getJSONInt(childJson, "selected")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// onCreate runs once per instance and mAdapter starts out null, so the else branch builds
		// the adapter and binds it to the grid.
		if (mAdapter != null) {
			mAdapter.updateListData(datalist);
		} else {
			mAdapter = new InheritAdapter(this, datalist);
			gridView.setAdapter(mAdapter);
		}
	}

	/**
	 * Finds whether any entry is selected. The prompt appears only when at least one is selected,
	 * the save text is not in the selected state, and a tap has changed something; otherwise the
	 * page closes at once.
	 */
	public void setFinish() {
		InheritObject voucher = null;
		for (InheritObject data : datalist) {
			if (data.selected == 1) {
				voucher = data;
			}
		}
		if (voucher != null && !conservationText.isSelected() && isChanged) {
			inheritDialog.setMessage("是否保存当前选项");
			inheritDialog.setNegativeClick("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			inheritDialog.setPositiveClick("保存", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs the save button's own handler, so the same inheritType branch decides
					// between the server update and returning the result.
					conservationText.performClick();
				}
			});
			inheritDialog.show();
		} else {
			finish();
		}
	}

	/**
	 * 修改我的信息
	 */
	public void updateUseInfo() {
		if (!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
		} else {
			loadDialog.setLoadingMsg("提交中...");
			loadDialog.show();
			JSONObject json = new JSONObject();
			final App app = (App) getApplication();
			UserData userData = app.getUserData();

			// The server receives the selected ids in the same comma-terminated form, for example
			// "3,7,".
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < datalist.size(); i++) {
				InheritObject data = datalist.get(i);
				if (data.selected == 1) {
					sb.append(data.id + ",");
				}
			}
			final String content = sb.toString();

			try {
				// With no stored user, empty strings are sent for userid and token.
				json.put("userid", userData == null ? "" : userData.getUserid());
				json.put("token", userData == null ? "" : userData.getToken());
				json.put("famai", content);
			} catch (Exception e) {
				e.printStackTrace();
			}

			HttpRequest.getInstance().executePost(false, Constants.API_UPDATE_INFO, json, new HttpRequest.ResultListener() {

				@Override
				public void onRightResult(String response) {
					// Both the success and error callbacks go to one handler; a null response
					// marks a network failure.
					onUpdateResult(response, app);
				}

				@Override
				public void onErrorResult(String errorMsg) {
					onUpdateResult(null, app);
				}
			});
		}
	}

	public void onUpdateResult(String response, App app) {
		loadDialog.dismiss();

		// The starting values -1 and 0 remain when parsing fails. The catch also sets the message
		// from a string resource: the network one if the response was null, otherwise the JSON
		// one.
		int code = -1;
		String message = "";
		int percent = 0;
		try {
			JSONObject json = new JSONObject(response);

			code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");

			// The profile completion percent is read only on success, and only when the data
			// object check passes.
			if (code == 0 && RegHelper.getJSONObjectText(json, "data")) {
				percent = RegHelper.getJSONInt(json.getJSONObject("data"), "percent");
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = -1;
			message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
		}

		// On success, the new percent is stored, updateUserData is still called even if no user
		// was stored, and the caller gets an "inherit" flag in the result before the page closes.
		if (code == 0) {
			UserData userData = app.getUserData();
			if (userData != null) {
				userData.setInfoPercent(percent);
			}
			app.updateUserData(userData);
			isChanged = true;
			Intent data = new Intent();
			data.putExtra("inherit", true);
			setResult(RESULT_OK, data);
			finish();
		} else {
			// Code 2 clears the stored user and opens the login page; every failure code also
			// shows the message as a toast.
			if (code == 2) {
				app.setUserData(null);
				// Login
				Intent intent = new Intent(SetupFamaiPage.this, LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}

	/**
	 * Draws each entry as a tile whose selected state and text colour both follow the entry's
	 * selected flag. Views are reused through a tag-held ViewHolder.
	 */
	class InheritAdapter extends BaseAdapter {
		class ViewHolder {
			LinearLayout inheritLinear;
			TextView inheritText;
		}

		Context context = null;
		List<InheritObject> datalist = null;

		public InheritAdapter(Context context, List<InheritObject> datalist) {
			this.context = context;
			this.datalist = datalist;
		}

		public void updateListData(List<InheritObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datalist == null ? 0 : datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_inherit_page, null);
				holder.inheritLinear = (LinearLayout) convertView.findViewById(R.id.inheritLinear);
				holder.inheritText = (TextView) convertView.findViewById(R.id.inheritText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			InheritObject voucher = datalist.get(position);
			// The container's selected state and the text colour both come from the same flag, so
			// a selected tile shows the white text.
			holder.inheritLinear.setSelected(voucher.selected == 1);
			holder.inheritText.setText(voucher.title);
			holder.inheritText.setTextColor(voucher.selected == 1 ? getResources().getColor(R.color.font_base_white) : getResources().getColor(R.color.colore2ac5b));
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeated key events from a held back key are ignored. The first back press is consumed
		// here, so setFinish alone decides whether the page closes or the save prompt is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
