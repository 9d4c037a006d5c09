/*
 * Shows the offerings of one type, fetched from a server, and lets the user pick one to submit
 * against a record id passed in by the launching intent. onCreate reads the typeid and lifoid
 * extras, wires the views, then calls getFruitList, which posts userid and typeid and hands the
 * reply to onDateResult to fill the adapter. Tapping a row opens a confirmation dialog whose
 * confirm button calls getAddBuddhas; onDetailResult then passes the server's data back to the
 * caller through setResult and finishes. An error_code of 2 from either request clears the stored
 * user and opens LoginPage.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.TributeDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TributePage extends BaseActivity {
	/**
	 * Matched in onActivityResult, so only a return from the LoginPage started by onDateResult
	 * reloads the list.
	 */
	private static final int REQUEST_LOGIN = 1;
	ListView listView = null;
	/**
	 * Replaced by a fresh list on every list response, including failed ones, but handed to the
	 * adapter only on success.
	 */
	List<TributeObject> datalist = null;
	TributeAdapter tributeAdapter = null;
	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	ImageView dataImage = null;
	TextView	dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;
	LoadingDialog loadDialog = null;
	TributeDialog tributeDialog = null;
	
	/**
	 * Both stay -1 until onCreate reads the extras; typeid picks the list and the title, and
	 * lifologid is sent with each add request and echoed back as the "id" result extra.
	 */
	int typeid = -1;		//类型id
	int lifologid = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tribute_page);
		RegHelper.setStatuBarPage(this,findViewById(R.id.statusBarView));
		
		loadDialog = new LoadingDialog(this);
		tributeDialog = new TributeDialog(this);


        // 返回
        ImageView appBack = (ImageView)findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //标题
        TextView appTitle = (TextView)findViewById(R.id.appTitle);



		// The launching intent must carry extras; a missing key reads as 0 from getInt.
		typeid = getIntent().getExtras().getInt("typeid");
		lifologid = getIntent().getExtras().getInt("lifoid");

		// Only types 2 to 6 set a title here; any other value leaves the title text from the
		// layout.
		if(typeid == 2){
			appTitle.setText("香");
		}else if(typeid == 3){
			appTitle.setText("灯");
		}else if(typeid == 4){
			appTitle.setText("果");
		}else if(typeid == 5){
			appTitle.setText("油");
		}else if(typeid == 6){
			appTitle.setText("花");
		}


        listView = (ListView)findViewById(R.id.listView);
        loadImage = (ImageView)findViewById(R.id.loadImage);
        dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
        dataImage = (ImageView)findViewById(R.id.dataImage);
        dataText = (TextView)findViewById(R.id.dataText);
        networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
        networkBttn = (TextView)findViewById(R.id.networkBttn);
        // The retry button runs the same fetch, which shows the banner again if still offline.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                getFruitList();
            }
        });

		getFruitList();
	}

	public void getFruitList() {
		// The banner shows only when offline, while the request below runs only when online, so an
		// offline call just shows the banner.
		networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
		
		if (RegHelper.isNetwork(this)) {
            Resources res = getResources();
			// The animation is stopped indirectly in onDateResult by clearing the drawable and
			// hiding the view.
			AnimationDrawable loadAnimation = (AnimationDrawable)res.getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(loadAnimation);
			loadImage.setVisibility(View.VISIBLE);
			loadAnimation.start();
			
			JSONObject paramJson = new JSONObject();
			App app = (App) getApplication();
			UserData userData = app.getUserData();
			try {
				// With no logged-in user an empty userid is still sent rather than skipping the
				// request.
				paramJson.put("userid", userData==null?"":userData.getUserid());
				paramJson.put("typeid", typeid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Both callbacks funnel into onDateResult; the error path passes null so parsing fails
			// and the catch chooses the network message.
			HttpRequest.getInstance().executePost(true, 
					Constants.API_BUDDHAS_SECOND_PLEASE_LIST, 
					paramJson, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String result) {
					onDateResult(result);
				}

				@Override
				public void onErrorResult(String error) {
					onDateResult(null);
				}
			});
		}
	}

	/**
	 * Parses the list reply, then either binds the rows or reports the server's message, clearing
	 * the user on error_code 2.
	 */
	public void onDateResult(String result) {
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);

		// A new list per call means a later response never mixes with rows from an earlier one.
		datalist = new ArrayList<TributeObject>();
		int error_code = -1;
		String message = "";
		try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
            	JSONArray trainsJson = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
            	for (int i = 0; i < trainsJson.length(); i++) {
            		JSONObject obj = trainsJson.getJSONObject(i);
            		datalist.add(new TributeObject(
            				RegHelper.getJSONInt(obj, "id"),
            				RegHelper.getJSONString(obj, "title"),
							RegHelper.getJSONString(obj, "coverpath"),
							RegHelper.getJSONString(obj, "content"),
							RegHelper.getJSONString(obj, "price"),
							RegHelper.getJSONInt(obj, "ishad")
            				));
            	}
            }
        } catch (Exception e) {
            // Any parse failure forces error_code to -1; the message is network_exception when
            // result is null (the error callback) and json_exception otherwise, for example a
            // non-JSON body.
            e.printStackTrace();
            error_code = -1;
            message = result==null ? getResources().getString(R.string.network_exception)
            		: getResources().getString(R.string.json_exception);
        }

		// The first success creates and attaches the adapter; later ones, such as a retry or a
		// reload after login, swap its list in place.
		if (error_code == 0) {
			if (tributeAdapter == null) {
				tributeAdapter = new TributeAdapter(this, datalist);
				listView.setAdapter(tributeAdapter);
			} else
				tributeAdapter.updateListData(datalist);
		} else {
			// Error 2 clears the user and waits for the login result; the server message is
			// toasted in every failure case.
			if (error_code == 2) {
				App app = (App) getApplication();
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
			doToast(message);
		}
	}

	
	
	/**
	 * Submits the chosen offering; offline it only toasts, otherwise the loading dialog stays up
	 * until onDetailResult dismisses it.
	 */
	public void getAddBuddhas(final TributeObject date) {
		if (!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
		} else {
			loadDialog.setLoadingMsg("提交中...");
			loadDialog.show();
			
			JSONObject paramJson = new JSONObject();
			App app = (App) getApplication();
			UserData userData = app.getUserData();
			try {
				paramJson.put("userid", userData==null?"":userData.getUserid());
				paramJson.put("token", userData==null?"":userData.getToken());
				paramJson.put("lifologid", lifologid);
				// The lifoid key carries the chosen item's id, while lifologid carries the id from
				// the launching intent.
				paramJson.put("lifoid", date.id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			HttpRequest.getInstance().executePost(true, 
					Constants.API_BUDDHAS_SECOND_PLEASE_ADD, 
					paramJson, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String result) {
					onDetailResult(result);
				}

				@Override
				public void onErrorResult(String error) {
					onDetailResult(null);
				}
			});
		}
	}


	/**
	 * Parses the add reply and, on success, returns its fields to the calling activity and closes
	 * this page.
	 */
	public void onDetailResult(String result) {
		loadDialog.dismiss();
		
		int error_code = -1;
		String message = "";
		// These locals shadow the typeid field, so the page's own type is not changed by the
		// reply.
		int id = -1, lifoid = -1, typeid = -1;
		String title="", coverpath_1="", endtime="", coverpath="", coverpath_desc="";
		try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
            	// Fields are read only when a data object is present; otherwise a success still
            	// returns the defaults, -1 and empty strings.
            	if (RegHelper.getJSONObjectText(json, "data")) {
            		JSONObject dataJson = json.getJSONObject("data");
            		id = RegHelper.getJSONInt(dataJson, "id");
            		title = RegHelper.getJSONString(dataJson, "title");
					typeid = RegHelper.getJSONInt(dataJson, "typeid");
					coverpath_1 = RegHelper.getJSONString(dataJson, "coverpath_1");
					endtime = RegHelper.getJSONString(dataJson, "endtime");
					lifoid = RegHelper.getJSONInt(dataJson, "lifoid");
					coverpath = RegHelper.getJSONString(dataJson, "coverpath");
					coverpath_desc = RegHelper.getJSONString(dataJson, "coverpath_desc");
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = result==null ? getResources().getString(R.string.network_exception)
            		: getResources().getString(R.string.json_exception);
        }

		if (error_code == 0) {
			Intent intent = new Intent();
			// The "id" extra is this page's lifologid, not a value from the reply, and "tribute"
			// set to true goes with every successful result.
			intent.putExtra("id", this.lifologid);
			intent.putExtra("lifoid", lifoid);
			intent.putExtra("title", title);
			intent.putExtra("typeid", typeid);
			intent.putExtra("coverpath_1", coverpath_1);
			intent.putExtra("endtime", endtime);
			intent.putExtra("coverpath", coverpath);
			intent.putExtra("coverpath_desc", coverpath_desc);
			intent.putExtra("tribute", true);
			setResult(RESULT_OK, intent);
	        finish();
		} else {
			// Here login is started without a request code, so returning from it neither reloads
			// nor resubmits; the user must tap again.
			if (error_code == 2) {
				App app = (App) getApplication();
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}
	
	/**
	 * One row's values; price stays a string and is parsed with Integer.valueOf each time a row is
	 * bound or tapped.
	 */
	class TributeObject {
		int id = 0;
		String title = "";
		String coverpath = "";
		String content = "";
		String price = "";
		int ishad = 0;
		
		public TributeObject(int id, String title, String coverpath, String content, String price, int ishad) {
			this.id = id;
			this.title = title;
			this.coverpath = coverpath;
			this.content = content;
			this.price = price;
			this.ishad = ishad;
		}
	}
	
	/**
	 * Binds TributeObject rows to item_tribute_list views and opens the purchase dialog on tap.
	 */
	class TributeAdapter extends BaseAdapter {
		Context context = null;
		List<TributeObject> datalist = null;
		
		public TributeAdapter(Context context, List<TributeObject> datalist) {
			this.context = context;
			this.datalist = datalist;
		}
		
		/**
		 * Keeps the given list reference and asks the ListView to redraw all rows.
		 */
		public void updateListData(List<TributeObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
		}
		
		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int index) {
			return datalist.get(index);
		}

		/**
		 * Rows have no stable ids, so the position is used.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int index, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New views get a ViewHolder stored as the tag; recycled views reuse it to skip the
			// findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_tribute_list, null);
				viewHolder.tributeFrame = (FrameLayout)convertView.findViewById(R.id.tributeFrame);
				viewHolder.lineView = convertView.findViewById(R.id.lineView);
				viewHolder.tributeImg = (ImageView)convertView.findViewById(R.id.tributeImg);
				viewHolder.contntText = (TextView)convertView.findViewById(R.id.contntText);
				viewHolder.moneyText = (TextView)convertView.findViewById(R.id.moneyText);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder)convertView.getTag();
			
			// Only the first row shows the top divider line, and it is reset on recycled views.
			viewHolder.lineView.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
			
			final TributeObject tribute = datalist.get(index);
			TCUtils.showSquarepicWithUrl(TributePage.this, viewHolder.tributeImg, tribute.coverpath, R.drawable.ship_btn_false_bg);
			viewHolder.contntText.setText(tribute.title);
			
			// The listener is set again on each bind so it captures the tribute of the row now
			// shown, not of an earlier row that used this view.
			viewHolder.tributeFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A price above 0 asks to confirm spending that many coins, otherwise it asks
					// to confirm offering the title; both confirm buttons call getAddBuddhas with
					// this row.
					if (Integer.valueOf(tribute.price)>0) {
						tributeDialog.setMessage("是否确定消费"+tribute.price+"福币购买贡品？");
						tributeDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								getAddBuddhas(tribute);
							}
						});
						tributeDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						tributeDialog.show();
					} else {
						tributeDialog.setMessage("是否确定供奉"+tribute.title+"？");
						tributeDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								getAddBuddhas(tribute);
							}
						});
						tributeDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						tributeDialog.show();
					}
				}
			});
			
			// For example price "10" shows "10福币" on the outlined background, while "0" shows "免费"
			// in the orange colour.
			if (Integer.valueOf(tribute.price)>0) {
				viewHolder.moneyText.setText(tribute.price+"福币");
				viewHolder.moneyText.setBackgroundResource(R.drawable.shape_round_strokefc9153_solidffffff_radius5);
			} else {
				viewHolder.moneyText.setText("免费");
				viewHolder.moneyText.setTextColor(getResources().getColor(R.color.colorff9600));
			}
			
			return convertView;
		}

		/**
		 * Caches the row's child views so getView can rebind a recycled row without searching its
		 * layout.
		 */
		class ViewHolder {
			FrameLayout tributeFrame;
			View lineView;
			ImageView tributeImg;
			TextView contntText;
			TextView moneyText;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the login page reports RESULT_OK with data; a cancelled login leaves
		// the list as it was.
		if (requestCode==REQUEST_LOGIN && resultCode==RESULT_OK && data!=null) {
			getFruitList();
		}
	}
}
