/*
 * Sends live-room requests with HttpRequest.executePost, using JSON bodies built from the app's
 * UserData, and reports parsed replies to one OnLiveRequestListener. Most result handlers read a
 * reply holding error_code, message and a data object. When error_code is 0 they call the
 * listener; otherwise they show a Toast. A parse failure sets the code to -1, and the Toast text
 * depends on the reply: a null reply from the error path gets the network string, any other reply
 * gets the JSON string. A single shared instance exists: each getInstance call replaces the
 * current activity, but the App reference stays the one from the first activity. Several requests
 * are sent only when RegHelper.isNetwork reports a connection.
 */
package com.brarador.buddhas.tencent;

import android.app.Activity;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

/**
 * 直播时的内部请求集锦
 */
public class LiveRequestHelper {
	/**
	 * Shared by all callers; it keeps the listener and activity from earlier calls.
	 */
	static LiveRequestHelper instance = null;

	/**
	 * Replaced on every getInstance call; used for Toasts, string resources and network checks.
	 */
	Activity currentActivity = null;
	/**
	 * Taken once, from the first activity's application; supplies UserData for requests that read
	 * it themselves.
	 */
	App appDefault = null;

	/**
	 * Only one listener at a time; when it is null, results are dropped, but failure Toasts still
	 * appear.
	 */
	OnLiveRequestListener mListener = null;
	
	private LiveRequestHelper(Activity context) {
		currentActivity = context;
		appDefault = (App)currentActivity.getApplication();
	}
	
	public static LiveRequestHelper getInstance(Activity context) {
		if (instance == null) {
			instance = new LiveRequestHelper(context);
		} else {
			instance.currentActivity = context;
		}
		
		return instance;
	}
	
	/** 
	 * 设置监听器
	 * @param listener
	 */
	public void setOnLiveRequestListener(OnLiveRequestListener listener) {
		mListener = listener;
	}
	
	/**
	 * 获取直播数据
	 */
	public void getInfoData(String VChatRoomID) {
		UserData userData = appDefault.getUserData();
		JSONObject params = new JSONObject();
		try {
			params.put("userid", userData.getUserid());
			params.put("token", userData.getToken());
			params.put("liveid", VChatRoomID);
		} catch (Exception e) {
			e.printStackTrace();
		}


		HttpRequest.getInstance().executePost(false, Constants.API_GET_PLAYER_INFO, params, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String responses) {
				// 成功

				if (mListener != null) {
					// Passes the raw reply body unparsed; the error path passes null, so the
					// listener must handle null.
					mListener.onLiveInfoCallback(responses);
				}
			}

			@Override
			public void onErrorResult(String responses) {
				// 失败

				if (mListener != null) {
					mListener.onLiveInfoCallback(null);
				}
			}
		});
	}

	/**
	 * 获取占卜列表数据
	 */
	public void getDailyData() {
		UserData userData = appDefault.getUserData();
		JSONObject params = new JSONObject();
		try {
			// A missing user sends an empty userid instead of skipping the request.
			params.put("userid", (userData == null ? "" : userData.getUserid()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(false, Constants.API_GET_DAILY_NUMS, params, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String responses) {
				// 成功
				onDailyResult(responses);
			}

			@Override
			public void onErrorResult(String responses) {
				// 失败
				onDailyResult(null);
			}
		});
	}

	// 获取占卜列表数据
	private void onDailyResult(String responses) {
		// The code starts at -1, so the callback fires only after a parsed error_code of 0; nums
		// stays 0 when the data object is absent.
		int code = -1, nums = 0;
		try {
			// A null reply from the error path throws here and ends in the catch, making the
			// failure silent.
			JSONObject json = new JSONObject(responses);
			code = json.getInt("error_code");
			RegHelper.getJSONString(json, "message");

			if (code == 0 && RegHelper.getJSONObjectText(json, "data")) {
				JSONObject data = json.getJSONObject("data");
				nums = RegHelper.getJSONInt(data, "nums");
			}
		} catch (Exception e) {
			code = -1;
			e.printStackTrace();
		}

		// Unlike the other handlers, a failure here shows no Toast.
		if (code == 0) {
			if (mListener != null) {
				mListener.onDailyCallback(nums);
			}
		}
	}

	// 直播推送
	public void setLivePush(String serverUserId, String VChatRoomID) {
		// 参数
		JSONObject params = new JSONObject();
		try {
			params.put("ancthorid", serverUserId);
			params.put("liveid", VChatRoomID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fire-and-forget: both result callbacks are empty.
		HttpRequest.getInstance().executePost(false, Constants.API_LIVE_ROOM_PUSH, params, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String responses) {
				// 成功
			}

			@Override
			public void onErrorResult(String responses) {
				// 失败
			}
		});
	}

	// 获取成员状态数据
	public void getMemberData(final UserData userData, final String serverUserId, final TCChatEntity data) {
		// With no network, no request is sent and no callback or Toast follows.
		if (RegHelper.isNetwork(currentActivity)) {
			JSONObject params = new JSONObject();
			try {
				params.put("userid", (userData == null ? "" : userData.getUserid()));
				params.put("token", (userData == null ? "" : userData.getToken()));
				params.put("anchorid", serverUserId);
				params.put("uid", data.getIdentifier());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			HttpRequest.getInstance().executePost(false, Constants.API_CHECK_MEMBER_STATUS, params, new HttpRequest.ResultListener() {
			
				@Override
				public void onRightResult(String responses) {
					// 成功
					onMemberResult(responses, userData, serverUserId, data);
				}
			
				@Override
				public void onErrorResult(String responses) {
					// 失败
					onMemberResult(null, userData, serverUserId, data);
				}
			});
		}
	}
	
	// 获取成员状态数据
	private void onMemberResult(String responses, final UserData userData, final String serverUserId, final TCChatEntity data) {
		// isShutup stays 0 when the reply has no data object.
		int code = -1, isShutup = 0;
		String message = "";
		try {
			JSONObject json = new JSONObject(responses);
			code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			
			if (code == 0 && RegHelper.getJSONObjectText(json, "data")) {
				JSONObject dataJson = json.getJSONObject("data");
				isShutup = RegHelper.getJSONInt(dataJson, "isShutup");
			}
		} catch (Exception e) {
			code = -1;
			message = currentActivity.getResources().getString(responses == null ? R.string.network_exception : R.string.json_exception);
			e.printStackTrace();
		}
		
		if (code == 0) {
			if (mListener != null) {
				// Returns the same userData, serverUserId and entity given to the request, so the
				// listener can tell which member the status belongs to.
				mListener.onMemberStatuCallback(userData, serverUserId, data, isShutup);
			}
		}else {
			Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT).show();
		}
	}

	// 成员禁言禁图
	public void setMemberGagData(final UserData userData, String anchorid, final TCChatEntity tcChatEntity, final int isShutup) {
		JSONObject params = new JSONObject();
		try {
			params.put("userid", (userData == null ? "" : userData.getUserid()));
			params.put("token", (userData == null ? "" : userData.getToken()));
			params.put("anchorid", anchorid);
			params.put("uid", tcChatEntity.getIdentifier());
			// Sends the opposite state: a current isShutup of 0 sends 1, and any other value, such
			// as 1, sends 0.
			params.put("second", (isShutup == 0 ? 1 : 0));
			params.put("tag", 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(false, Constants.API_MEMBER_SET_GAG, params, new HttpRequest.ResultListener() {
			
			@Override
			public void onRightResult(String responses) {
				// 成功
				onMemberGagResult(responses, tcChatEntity, isShutup);
			}
			
			@Override
			public void onErrorResult(String responses) {
				// 失败
				onMemberGagResult(null, tcChatEntity, isShutup);
			}
		});
	}
	
	// 成员禁言禁图
	private void onMemberGagResult(String responses, final TCChatEntity tcChatEntity, final int isShutup) {
		int code = -1;
		String message = "";
		try {
			JSONObject json = new JSONObject(responses);
			code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			code = -1;
			message = currentActivity.getResources().getString(responses == null ? R.string.network_exception : R.string.json_exception);
			e.printStackTrace();
		}
			
		if (code == 0) {
			if (mListener != null) {
				// Reports the new state with the same formula as the request: 0 becomes 1, and 1
				// becomes 0.
				mListener.onMemberGagCallback(tcChatEntity, (isShutup == 0 ? 1 : 0));
			}
		}else {
			Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	// 群主禁言禁图
	public void setGroupGagData(final UserData userData, String group_id, final int flag) {
		JSONObject params = new JSONObject();
		try {
			params.put("userid", (userData == null ? "" : userData.getUserid()));
			params.put("token", (userData == null ? "" : userData.getToken()));
			params.put("group_id", group_id);
			// The flag is sent as given, and onGroupGagResult passes it unchanged to the listener
			// on success.
			params.put("flag", flag);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(false, Constants.API_GROUP_FORBID_ALL, params, new HttpRequest.ResultListener() {
			
			@Override
			public void onRightResult(String responses) {
				// 成功
				onGroupGagResult(responses, flag);
			}
			
			@Override
			public void onErrorResult(String responses) {
				// 失败
				onGroupGagResult(null, flag);
			}
		});
	}
	
	// 群主禁言禁图
	private void onGroupGagResult(String responses, final int isShutup) {
		int code = -1;
		String message = "";
		try {
			JSONObject json = new JSONObject(responses);
			code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			code = -1;
			message = currentActivity.getResources().getString(responses == null ? R.string.network_exception : R.string.json_exception);
			e.printStackTrace();
		}
			
		if (code == 0) {
			if (mListener != null) {
				mListener.onGroupGagCallback(isShutup);
			}
		}else {
			Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT).show();
		}
	}

	// 主播关闭直播
	public void setPublisherCloseData(final String VChatRoomID) {
		JSONObject params = new JSONObject();
		UserData userData = appDefault.getUserData();
		try {
			params.put("userid", (userData == null ? "" : userData.getUserid()));
			params.put("token", (userData == null ? "" : userData.getToken()));
			params.put("liveid", VChatRoomID);
			// This request always sends flag 1.
			params.put("flag", 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(false, Constants.API_LIVE_SHOW_TAPE, params, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String responses) {
				// 成功
				getMsgData(5, VChatRoomID);
			}

			@Override
			public void onErrorResult(String responses) {
				// 失败
				getMsgData(5, VChatRoomID);
			}
		});
	}



	// 获取消息提示数据
	public void getMsgData(final int type, final String VChatRoomID) {
		JSONObject params = new JSONObject();
		try {
			params.put("type", type);
			params.put("liveid", VChatRoomID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(appDefault, 60, true,Constants.API_PROMPT_DATA, params, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String responses) {
				// 成功
				onMsgResult(responses);
			}

			@Override
			public void onErrorResult(String responses) {
				// 失败
				onMsgResult(null);
			}
		});
	}

	// 获取消息提示数据
	public void onMsgResult(String responses) {
		// text stays empty when the reply lacks a data object; it is what onPublisherCloseCallback
		// receives.
		int code = -1;
		String message = "", text = "";
		try {
			JSONObject json = new JSONObject(responses);
			code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");

			if (code == 0 && RegHelper.getJSONObjectText(json, "data")) {
				JSONObject data = json.getJSONObject("data");
				text = RegHelper.getJSONString(data, "text");
			}
		} catch (Exception e) {
			code = -1;
			message = currentActivity.getResources().getString(responses == null ? R.string.network_exception : R.string.json_exception);
			e.printStackTrace();
		}

		// 提示
		if (code == 0) {
			if (mListener != null) {
				mListener.onPublisherCloseCallback(text);
			}
		} else {
			Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT).show();
		}
	}

	// 获取福宝状态
	public void getFuBaoStatusData(final String VChatRoomID, final boolean isShare) {
		// isShare is not sent; it is only passed on to the result handler.
		if (RegHelper.isNetwork(currentActivity)) {
			final UserData userData = appDefault.getUserData();
			JSONObject params = new JSONObject();
			try {
				params.put("userid", (userData == null ? "" : userData.getUserid()));
				params.put("token", (userData == null ? "" : userData.getToken()));
				params.put("liveid", VChatRoomID);
			} catch (Exception e) {
				e.printStackTrace();
			}

			HttpRequest.getInstance().executePost(true, Constants.API_FUBAO_GETFUBAO_ONE, params, new HttpRequest.ResultListener() {

				@Override
				public void onRightResult(String responses) {
					// 成功
					onFBStatusResult(responses, isShare);
				}

				@Override
				public void onErrorResult(String responses) {
					// 失败
					onFBStatusResult(null, isShare);
				}
			});
		}
	}

	// 获取福宝状态
	public void onFBStatusResult(String responses, final boolean isShare) {
		// status defaults to -1, and the string fields default to empty when data is absent.
		int code = -1, status = -1, type = 0;
		String message = "", liveid = "",rule_url = "";
		try {
			JSONObject json = new JSONObject(responses);
			code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			
			if (code == 0 && RegHelper.getJSONObjectText(json, "data")) {
				JSONObject data = json.getJSONObject("data");
				// getInt throws when "status" is missing, so the whole reply is treated as a
				// failure with the JSON error Toast.
				status = data.getInt("status");
				RegHelper.getJSONString(data, "msg");
				type = RegHelper.getJSONInt(data,"type");
				liveid = RegHelper.getJSONString(data,"liveid");
				rule_url = RegHelper.getJSONString(data,"rule_url");
			}
		} catch (Exception e) {
			code = -1;
			message = currentActivity.getResources().getString(responses == null ? R.string.network_exception : R.string.json_exception);
			e.printStackTrace();
		}
		
		if (code == 0) {
			if (mListener != null) {
				mListener.onFuBaoStatusCallback(status, type,liveid,rule_url);
			}
		}else {
			Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	// 开启福宝
	public void getFuBaoOpenData(final String VChatRoomID) {
		if (RegHelper.isNetwork(currentActivity)) {
			// Captured as final so the open result can hand the same UserData back to the
			// listener.
			final UserData userData = appDefault.getUserData();
			JSONObject params = new JSONObject();
			try {
				params.put("userid", (userData == null ? "" : userData.getUserid()));
				params.put("token", (userData == null ? "" : userData.getToken()));
				params.put("liveid", VChatRoomID);
			} catch (Exception e) {
				e.printStackTrace();
			}

			HttpRequest.getInstance().executePost(true, Constants.API_FUBAO_GETFUBAO, params, new HttpRequest.ResultListener() {

				@Override
				public void onRightResult(String responses) {
					// 成功
					onFBOpenResult(responses, userData);
				}

				@Override
				public void onErrorResult(String responses) {
					// 失败
					onFBOpenResult(null, userData);
				}
			});
		}
	}

	// 开启福宝
	public void onFBOpenResult(String responses, final UserData userData) {
		// status and is_animate are read with getInt, so a reply missing either one is treated as
		// a failure and shows a Toast.
		int code = -1, status = -1, is_animate = -1;
		String message = "", msg = "", notice = "";
		try {
			JSONObject json = new JSONObject(responses);
			code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			
			if (code == 0 && RegHelper.getJSONObjectText(json, "data")) {
				JSONObject data = json.getJSONObject("data");
				status = data.getInt("status");
				msg = RegHelper.getJSONString(data, "msg");
				notice = RegHelper.getJSONString(data, "notice");
				is_animate = data.getInt("is_animate");
			}
		} catch (Exception e) {
			code = -1;
			message = currentActivity.getResources().getString(responses == null ? R.string.network_exception : R.string.json_exception);
			e.printStackTrace();
		}
		
		if (code == 0) {
			if (mListener != null) {
				mListener.onFuBaoOpenCallback(userData, status, msg, notice, is_animate);
			}
		}else {
			Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This interface is nested with no access modifier, so it is package-private and only classes
	 * in this package can implement it.
	 */
	interface OnLiveRequestListener {
		// 提示
		void onPublisherCloseCallback(String strMsg);
		
		// 信息
		void onLiveInfoCallback(String responses);
		
		// 成员状态
		void onMemberStatuCallback(UserData userData, String serverUserId, TCChatEntity data, int isShutup);
		
		// 成员禁言禁图
		void onMemberGagCallback(TCChatEntity tcChatEntity, int isShutup);
		
		// 群主成员禁言禁图
		void onGroupGagCallback(int isShutup);

		// 占卜列表
		void onDailyCallback(int size);
		
		// 福宝
		void onFuBaoStatusCallback(int status, int type,String liveid,String rule_url);
		
		// 福宝
		void onFuBaoOpenCallback(UserData userData, int status, String msg, String notice, int is_animate);
	}
	
}
