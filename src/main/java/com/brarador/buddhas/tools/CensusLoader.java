/*
 * Builds JSON bodies for usage statistics and live chat messages and posts them with
 * HttpRequest.executePost. The response listeners parse error_code and message but discard them. A
 * lazily created singleton holds the App object that supplies the current user. The short
 * setAppCensusData overloads and setAppStartCensusData funnel into the four-argument
 * setAppCensusData, filling an empty id, a zero liveid and a zero duration. setAppCensusData(int,
 * int) and setLiveCensusData drop calls whose duration is below MIN_TIMES.
 */
package com.brarador.buddhas.tools;

import android.text.TextUtils;
import android.util.Log;

import com.brarador.buddhas.App;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class CensusLoader {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	static CensusLoader instance = null;
	App appDefault = null;
	/**
	 * Threshold compared with the duration argument, in the same units as that argument.
	 */
	int MIN_TIMES = 5;


	private CensusLoader(){

		appDefault = App.getApplication();
	}

	public static CensusLoader getInstance(){
		if(instance == null){
			instance = new CensusLoader();
		}
		return instance;
	}

	public void setAppCensusData(int type){
		setAppCensusData(type, "");
	}

	public void setAppCensusData(int type, String xiangguanid){
		setAppCensusData(type, xiangguanid, 0);
	}

	public void setAppCensusData(int type, String xiangguanid, int liveid){
		setAppCensusData(type, xiangguanid, liveid, 0);
	}

	/**
	 * Sends whatever the duration is, so a duration of 2 is still reported, unlike
	 * setAppCensusData(int, int).
	 */
	public void setAppStartCensusData(int type, int duration){
		setAppCensusData(type, "", 0, duration);
	}

	/**
	 * Sends only when duration >= MIN_TIMES: a duration of 4 is dropped and a duration of 5 is
	 * sent.
	 */
	public void setAppCensusData(int type, int duration){
		if(duration >= MIN_TIMES) {
			setAppCensusData(type, "", 0, duration);
		}
	}

	public void setLiveCensusData(int type, String xiangguanid, int liveid, int duration){
		if(duration >= MIN_TIMES){
			setAppCensusData(type, xiangguanid, liveid, duration);
		}
	}

	public void setAppCensusData(int type, final String xiangguanid, int liveid, final int duration){

		// When getUserData returns null, userid goes out as an empty string instead of failing.
		UserData userData = appDefault.getUserData();

		JSONObject json = new JSONObject();
		try {
			json.put("Action", "addUserlog");
			json.put("type", type);
			json.put("userid", userData == null ? "" : userData.getUserid());
			json.put("xiangguanid", xiangguanid);
			json.put("liveid", liveid);
			json.put("duration", duration);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("--", Constants.API_APP_CENSUS + "  :  请求参数异常\n" + json);
		}

		// Both outcomes are ignored: the success branch reads error_code and message without using
		// them, and the error branch is empty, so no state changes either way.
		HttpRequest.getInstance().executePost(true, Constants.API_APP_CENSUS, json, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				try {
					if(!TextUtils.isEmpty(result)){
						JSONObject jsons = new JSONObject(result);
						RegHelper.getJSONInt(jsons, "error_code");
						RegHelper.getJSONString(jsons, "message");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResult(String errorMessage) {
				
			}
		});
	}

	public void setMsgLiveData(int liveid, String groupid, int anchorid, String imuserid, String msg){

		UserData userData = appDefault.getUserData();

		JSONObject json = new JSONObject();
		try {
			json.put("Action", "liveMsg");
			// The token is sent alongside the user id, and both become empty strings when there is
			// no user data.
			json.put("userid", userData == null ? "" : userData.getUserid());
			json.put("token", userData == null ? "" : userData.getToken());
			json.put("liveid", liveid);
			json.put("groupid", groupid);
			json.put("anchorid", anchorid);
			json.put("imuserid", imuserid);
			json.put("msg", msg);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("--", Constants.API_APP_CENSUS + "  :  请求参数异常\n" + json);
		}

		HttpRequest.getInstance().executePost(false, Constants.API_LIVE_MSG, json, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				try {
					if(!TextUtils.isEmpty(result)){
						JSONObject jsons = new JSONObject(result);
						RegHelper.getJSONInt(jsons, "error_code");
						RegHelper.getJSONString(jsons, "message");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResult(String errorMessage) {

			}
		});
	}


}
