/*
 * Shows a report dialog listing five fixed reasons and posts the chosen reason for one dynamic
 * item through HttpRequest.executePost to Constants.API_FIND_DYNAMIC_REPORT. Callers set the item
 * id and a status type with setReporteData before a reason is tapped. A tap marks that reason
 * selected and sends the request with the stored id. The HTTP callback feeds onUpdateResult, which
 * hides the loading overlay. On success it clears the selection and dismisses; otherwise it shows
 * a toast and keeps the dialog open. The MusicUtils window is hidden on construction and shown or
 * hidden again on dismiss.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.MusicUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.WrapListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//举报对话框
public class ReportDialog extends Dialog {

	AnimationDrawable animationDrawable = null;
	Context mContext = null;
	App appDefault = null;
	WrapListView listView = null;
	TextView cancelText = null;
	List<ReportObject> reportlist = null;
	ReportAdapter mAdapter = null;
	FrameLayout loadFrame = null;
	ImageView loadImage = null;
	/**
	 * Both stay -1 until setReporteData runs; with -1 the request sends -1 as the id and dismiss
	 * leaves the MusicUtils window alone.
	 */
	int dynamic_id = -1;
	int statuType = -1;

	public ReportDialog(Context context) {
		this(context, 0);
	}

	protected ReportDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}

	public ReportDialog(final Context context, int theme) {
		super(context, R.style.dialogStyleBottom);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_report);
		// One AnimationDrawable is reused for every request: setReportData starts it and
		// onUpdateResult detaches it from the image.
		animationDrawable = (AnimationDrawable) context.getResources()
				.getDrawable(R.drawable.ic_loading);
		mContext = context;
		appDefault = App.getApplication();
		MusicUtils.getIntance().hideWin();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		intialize(context);
	}

	private void intialize(final Context context) {
		FrameLayout rootFrame = (FrameLayout) findViewById(R.id.rootFrame);
		// Taps on the root frame dismiss the dialog, apart from setCanceledOnTouchOutside(false)
		// above.
		rootFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		listView = (WrapListView) findViewById(R.id.listView);
		cancelText = (TextView) findViewById(R.id.cancelText);

		loadFrame = (FrameLayout) findViewById(R.id.loadFrame);
		loadImage = (ImageView) findViewById(R.id.loadImage);

		reportlist = new ArrayList<ReportObject>();
		reportlist.add(new ReportObject("广告欺骗"));
		reportlist.add(new ReportObject("骚扰谩骂"));
		reportlist.add(new ReportObject("反动政治"));
		reportlist.add(new ReportObject("淫秽色情"));
		reportlist.add(new ReportObject("其他内容"));

		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.onUmengEvent(mContext, "buddhist_exchange_report",
						"title", "取消");
				dismiss();
			}
		});
		mAdapter = new ReportAdapter(LayoutInflater.from(mContext), reportlist);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ReportObject reportObject = reportlist.get(position);
				AppUtils.onUmengEvent(context, "buddhist_exchange_report",
						"title", reportObject.valuesMsg);
				for (ReportObject object : reportlist) {
					object.selected = object == reportObject;
				}
				mAdapter.updateListAdapter(reportlist);
				// Reads the field dynamic_id, so setReporteData must have run before the tap.
				setReportData(reportObject.valuesMsg, dynamic_id);
			}
		});
	}

	public void setReporteData(int dynamic_id, int statuType) {
		this.dynamic_id = dynamic_id;
		this.statuType = statuType;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// 0 shows the window after closing, 1 hides it, and any other value leaves it as it is;
		// this runs on every dismiss, including the success path in onUpdateResult.
		if (statuType == 0) {
			MusicUtils.getIntance().showWin();
		} else if (statuType == 1) {
			MusicUtils.getIntance().hideWin();
		}
	}
	public void setReportData(String content, int dynamic_id) {
		// Without a network only a toast appears: no overlay, no request, and the tapped reason
		// stays highlighted.
		if (!RegHelper.isNetwork(mContext)) {
			Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		} else {
			loadImage.setImageDrawable(animationDrawable);
			loadFrame.setVisibility(View.VISIBLE);
			animationDrawable.start();
			JSONObject json = new JSONObject();
			UserData userData = appDefault.getUserData();
			try {
				// Without user data, userid and token are sent as empty strings.
				json.put("userid", userData == null ? "" : userData
						.getUserid());
				json.put("token", userData == null ? "" : userData.getToken());
				json.put("faxian_dynamic_id", dynamic_id);
				json.put("content", content);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.getInstance().executePost(true,
					Constants.API_FIND_DYNAMIC_REPORT, json,
					new HttpRequest.ResultListener() {
						@Override
						public void onRightResult(String result) {
							// Both outcomes go through onUpdateResult; the error path passes null
							// so the toast can tell a network failure from bad JSON.
							onUpdateResult(result);
						}

						@Override
						public void onErrorResult(String error) {
							onUpdateResult(null);
						}
					});
		}
	}

			public void onUpdateResult(String result) {
				loadImage.setImageDrawable(null);
				loadFrame.setVisibility(View.GONE);
				// Starts at -1 so that anything but a parsed error_code of 0 takes the failure
				// branch.
				int error_code = -1;
				String message = null;
				try {
					JSONObject jsonObject = new JSONObject(result);
					error_code = jsonObject.getInt("error_code");
					message = RegHelper.getJSONString(jsonObject, "message");
				} catch (Exception e) {
					e.printStackTrace();
					error_code = -1;
					// A null result from the error callback makes the JSONObject constructor throw
					// and picks network_exception; a non-null string that fails to parse picks
					// json_exception.
					message = mContext.getResources().getString(
							result == null ? R.string.network_exception
									: R.string.json_exception);
				}
				if (error_code == 0) {
					// Success clears the highlight before dismiss, so the dialog shows no reason
					// selected if it is shown again.
					for (ReportObject object : reportlist) {
						object.selected = false;
					}
					mAdapter.updateListAdapter(reportlist);
					dismiss();
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
							.show();
				}
			}

	class ReportAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<ReportObject> datalist;

		public ReportAdapter(LayoutInflater inflater, List<ReportObject> datalist) {
			this.inflater = inflater;
			this.datalist = datalist;
		}

		/**
		 * Receives the same list object the dialog holds, so this mainly redraws the changed
		 * selected flags.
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
			// The item click listener indexes reportlist directly, so the null here and the 0
			// below are not read by this class.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled view is reused as it is; text and selected state are set again below
				// on every call, so no stale row state carries over.
				convertView = inflater.inflate(R.layout.item_report_view, null);
			}
			TextView reportText = (TextView) convertView
					.findViewById(R.id.reportText);
			ReportObject reportObject = datalist.get(position);
			reportText.setText(reportObject.valuesMsg);
			reportText.setSelected(reportObject.selected);
			return convertView;
		}
	}

	class ReportObject {
		String valuesMsg;
		boolean selected;

		public ReportObject(String valuesMsg) {
			this.valuesMsg = valuesMsg;
			this.selected = false;
		}
	}
}
