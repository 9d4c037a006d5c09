/*
 * Fetches the gift list from the server on a background thread and hands it to a listener when the
 * server reports a newer version. startGiftDownload starts one GiftTask, which posts the App's
 * stored giftVersion and parses the reply into groups, gifts and liansong entries. The task stops
 * after the first reply that parses, and failed attempts are retried after a growing pause.
 * pauseGiftDownload asks the task to stop and clears it, so a later start makes a new one.
 */
package com.brarador.buddhas.tools;

import android.app.Activity;
import android.util.Log;

import com.brarador.buddhas.App;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.utils.GiftUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftListLoader {
	OnGiftListListener listener = null;
	GiftTask addrTask = null;
	List<GiftGroupData> giftlist = null;
	Activity mActivity = null;
	
	public interface OnGiftListListener {
		 void onGiftListener(String version,List<GiftGroupData> list);
	}
	
	public GiftListLoader(Activity activity) {
		this.mActivity = activity;
	}
	
	public void setOnGiftListener(OnGiftListListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Does nothing while addrTask is set, even after the task has finished, until
	 * pauseGiftDownload clears it.
	 */
	public void startGiftDownload() {
		if (null == addrTask) {
			addrTask = new GiftTask();
			addrTask.start();
		}
	}
	
	public void pauseGiftDownload() {
		// exit only sets a flag checked at the top of the loop; a request already in flight still
		// completes and may call the listener.
		if (null != addrTask) {
			addrTask.exit();
			addrTask = null;
		}
	}
	
	class GiftTask extends Thread{
		boolean taskExit = false;
		long lastTime = 0;
		
		@Override
		public void run() {
			// The wait before each attempt; it starts at 100 ms and grows with each failure.
			int sleeptime = 100;
			boolean load = false;
			while(!load && !taskExit) {
				try {
					Thread.sleep(sleeptime);
					//参数：giftVersion；有更新时 data.isUpdate 为 1，并返回 giftList
					JSONObject data = new JSONObject();
					App app = (App)mActivity.getApplication();
					try {
						data.put("giftVersion",app.getGiftVersionData());
					} catch (Exception e) {
						e.printStackTrace();
					}
					String content = HttpSubtask.executePost(null,0, Constants.API_GIFT_LIST_NEW,false,data);
					JSONObject json = new JSONObject(content);
					Log.e("--gift--","giftVersion: "+app.getGiftVersionData()+" data "+data+"\ncontent: "+content);
					// Reset on each attempt, so groups from an earlier failed parse are dropped.
					giftlist = new ArrayList<GiftGroupData>();
					// A missing error_code, or a reply that is not JSON, throws and leads to a
					// retry.
					int error_code = json.getInt("error_code");
					String message = RegHelper.getJSONString(json, "message");
					int isUpdate = 0;
					String version = "";
					// Any reply other than error_code 0 with a data object ends the loop with no
					// callback, because load is still set below.
					if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
						json = json.getJSONObject("data");
						version = RegHelper.getJSONString(json, "version");
						isUpdate = RegHelper.getJSONInt(json, "isUpdate");
						if(isUpdate==1){
							JSONArray groupArray = new JSONArray(RegHelper.getJSONArrayText(json, "giftList"));
							for(int i=0;i<groupArray.length();i++){
								JSONObject jsonGroup = groupArray.getJSONObject(i);
								int cateid = RegHelper.getJSONInt(jsonGroup, "cateid");
								String name = RegHelper.getJSONString(jsonGroup, "name");
								JSONArray childArray = new JSONArray(RegHelper.getJSONArrayText(jsonGroup, "list"));
								List<GiftChildData> childlist = new ArrayList<GiftChildData>();
								for(int j=0;j<childArray.length();j++){
									JSONObject jsonChild = childArray.getJSONObject(j);
									int id = RegHelper.getJSONInt(jsonChild, "id");
									String name_c = RegHelper.getJSONString(jsonChild, "name");
									String face = RegHelper.getJSONString(jsonChild, "face");
									int price = RegHelper.getJSONInt(jsonChild, "price");
									int is_animate = RegHelper.getJSONInt(jsonChild, "is_animate");
									int is_online = RegHelper.getJSONInt(jsonChild, "is_online");
									String multiple = RegHelper.getJSONString(jsonChild, "multiple");
									String desccontent = RegHelper.getJSONString(jsonChild, "desccontent");
									String animate_type = RegHelper.getJSONString(jsonChild, "animate_type");
									String animate_file = RegHelper.getJSONString(jsonChild, "animate_file");
									String animate_file_h = RegHelper.getJSONString(jsonChild, "animate_file_h");
									int corner_mark = RegHelper.getJSONInt(jsonChild, "corner_mark");
									JSONArray thirdArray = new JSONArray(RegHelper.getJSONArrayText(jsonChild, "liansong"));
									List<GiftThirdData> thirdlist = new ArrayList<GiftThirdData>();
									// Every gift parsed here gets type 0.
									int giftType = 0;//普通礼物类型为0
									for(int k=0;k<thirdArray.length();k++){
										JSONObject jsonThird = thirdArray.getJSONObject(k);
										int liansong_id = RegHelper.getJSONInt(jsonThird, "liansong_id");
										int nums = RegHelper.getJSONInt(jsonThird, "nums");
										String unit = RegHelper.getJSONString(jsonThird, "unit");
										String nums_txt = RegHelper.getJSONString(jsonThird, "nums_txt");
										String desccontent_t = RegHelper.getJSONString(jsonThird, "desccontent");
										String animate_type_t = RegHelper.getJSONString(jsonThird, "animate_type");
										String animate_file_t = RegHelper.getJSONString(jsonThird, "animate_file");
										String animate_file_h_t = RegHelper.getJSONString(jsonThird, "animate_file_h");
										int is_animate_t = RegHelper.getJSONInt(jsonThird, "is_animate");
										int is_online_t = RegHelper.getJSONInt(jsonThird, "is_online");
	
										thirdlist.add(new GiftThirdData(liansong_id, nums, unit, nums_txt, desccontent_t, animate_type_t,
												animate_file_t, animate_file_h_t, is_animate_t, is_online_t));
									}
									
									childlist.add(new GiftChildData(id, name_c, face, price, is_animate, is_online, multiple, desccontent, animate_type, animate_file, animate_file_h,
											corner_mark,thirdlist,giftType));
								}
								giftlist.add(new GiftGroupData(cateid, name, childlist));
							}
						}
					}
					// Set after any reply that parses, whether it is an update or not, so the
					// thread makes only one successful request.
					load = true;
					Log.e("--gift--","isUpdate: "+isUpdate+"\ngiftlist: "+giftlist.size()+" version "+version);
					// The listener runs on this worker thread, and only when isUpdate is 1; the
					// list goes through GiftUtils.getCheckLocalFiles first.
					if(listener!=null && isUpdate==1){
						listener.onGiftListener(version,GiftUtils.getCheckLocalFiles(mActivity,giftlist));
					}

				}catch (Exception e){
					// After 3 failures the wait is 400 ms, and from the 19th failure on it stays
					// at 2000 ms.
					sleeptime += 100;
					sleeptime = Math.min(sleeptime, 2000);
					e.printStackTrace();
				}
			}
		}
		
		public void exit(){
			taskExit = true;
		}
		
	}

}
