/*
 * Sends the server requests behind a playback screen and turns each reply into a call on one
 * OnReplayRequestListener. Each public request method builds a JSON body, usually with userid and
 * token from the App's UserData, and posts it through the HttpRequest singleton. Both the success
 * and the error callback go to the same result handler, with the error path passing a null
 * response. Each handler starts from error_code -1, so a reply that is missing or cannot be parsed
 * counts as a failure. The handlers differ in what they do on failure: some show a toast, the
 * daily one stays silent, and the rejoice ones always forward the error code to the listener.
 */
package com.brarador.buddhas.tencent;

import android.app.Activity;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

public class ReplayRequestHelper {
	Activity currentActivity= null;
	App appDefault = null;
	/**
	 * The activity supplies resources, toasts and the network check; the App taken from it
	 * provides the current UserData for each request.
	 */
	public ReplayRequestHelper(Activity mActivity){
		currentActivity= mActivity;
        appDefault = (App) currentActivity.getApplication();
	}
	
	/**
	 * Single listener shared by every request; each result handler calls at most one of these, and
	 * only when a listener is set.
	 */
	interface OnReplayRequestListener {
		public void onReplayInfoCallback(String response);
		public void onAttentionCallback(int attention);
		public void onDailyCallback(int nums, String notice);
		public void onShareCallback(int type, int liveid, String file_id, 
				boolean is_success, SHARE_MEDIA mShare_meidia,
				String title, String description, String icon, String weburl, String message);
		public void onRejoiceDataCallback(int errorCode, int balance, String message);
		public void onRejoiceSubmitCallback(int errorCode, String message);
	}
	
	OnReplayRequestListener mListener= null;
	public void setOnReplayRequestListener(OnReplayRequestListener mListener) {
		this.mListener= mListener;
	}
	/**
	 * Hands the raw response string to onReplayInfoCallback without parsing it; any transport
	 * error is reported as a null response.
	 */
	public void getInfoData(String VChatRoomID) {
        UserData userData= appDefault.getUserData();
        JSONObject jsonObject = new JSONObject();
    	try {
    		// With no logged-in user, userid and token are sent as empty strings rather than left
    		// out.
    		jsonObject.put("userid", (userData== null? "": userData.getUserid()));
    		jsonObject.put("token", (userData== null? "": userData.getToken()));
    		jsonObject.put("file_id", VChatRoomID);
        }catch(Exception e) {
        	e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_GET_PLAYBACK_INFO, jsonObject, 
		new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						if(mListener != null) {
							mListener.onReplayInfoCallback(response);
						}
					}

					@Override
					public void onErrorResult(String errorMsg) {
						if(mListener != null) {
							mListener.onReplayInfoCallback(null);
						}
					}
				});
        
	}
	/**
	 * flag is sent as given and also captured for the result handler, which needs it to compute
	 * the new attention state.
	 */
	public void setAttentionData(UserData userData, int serverUserId, final int flag) {
        JSONObject jsonObject = new JSONObject();
    	try {
    		jsonObject.put("Action", "ChangeCount");
    		jsonObject.put("userid", (userData== null? "": userData.getUserid()));
    		jsonObject.put("token", (userData== null? "": userData.getToken()));
			jsonObject.put("anchorid", serverUserId);
			jsonObject.put("flag", flag);
        }catch(Exception e) {
        	e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, 
        		Constants.API_BOOKING_FOLLOW_BTN, jsonObject,
		new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String response) {
				onAttentionResult(response, flag);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onAttentionResult(null, flag);
			}
		});
	}
	/**
	 * A null response fails parsing and lands in the catch with the network_exception text, while
	 * an unreadable body gets json_exception instead; error_code then stays -1.
	 */
	private void onAttentionResult(String response, int isAttention) {
    	int error_code = -1;
        String message = "";
    	try {
    		JSONObject jsonObject = new JSONObject(response);
    		error_code = jsonObject.getInt("error_code");
    		message = RegHelper.getJSONString(jsonObject, "message");
        }catch(Exception e) {
        	e.printStackTrace();
            message = currentActivity.getResources().getString(
            	(response == null? R.string.network_exception: R.string.json_exception));
        }
		if(error_code == 0) {
			if(mListener != null) {
				// Reports the toggled state: isAttention 1 yields 0, and any other value, such as
				// 0 or 2, yields 1.
				mListener.onAttentionCallback((isAttention == 1? 0 : 1));// 反过来
			}
		}else{
            // Failures show the server message or the fallback text and do not call the listener.
            Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT).show();
		}
	}
	public void getDailyData() {
        UserData userData= appDefault.getUserData();
        JSONObject jsonObject = new JSONObject();
    	try {
    		jsonObject.put("userid", (userData== null? "": userData.getUserid()));
        }catch(Exception e) {
        	e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_GET_DAILY_NUMS, jsonObject,
		new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String response) {
				onDailyResult(response);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onDailyResult(null);
			}
		});
	}
	/**
	 * Failures of any kind are silent here: no toast and no callback.
	 */
	private void onDailyResult(String response) {
    	int error_code= -1;
        int nums = 0;
        String text = "";
    	try {
    		JSONObject jsonObject = new JSONObject(response);
    		error_code = jsonObject.getInt("error_code");
    		RegHelper.getJSONString(jsonObject, "message");
    		// When the server reports success without a data entry accepted by
    		// RegHelper.getJSONObjectText, the callback still fires with nums 0 and an empty text.
    		if(error_code == 0 && RegHelper.getJSONObjectText(jsonObject, "data")) {
    			jsonObject= jsonObject.getJSONObject("data");
    			nums = RegHelper.getJSONInt(jsonObject, "nums");
    			text= RegHelper.getJSONString(jsonObject, "text");
    		}
        }catch(Exception e) {
        	e.printStackTrace();
        	error_code = -1;
        }
        if(error_code == 0) {
			if(mListener != null) {
				mListener.onDailyCallback(nums, text);
			}
        }
	}
	
	public void getShareInfo(final SHARE_MEDIA mShare_meidia, final int ancthorid, final int type,
			final int liveid, final String file_id, final boolean is_success) {
        // When RegHelper.isNetwork reports no connection, nothing is sent and no callback or toast
        // follows; the rejoice requests below use the same check.
        if(currentActivity == null || RegHelper.isNetwork(currentActivity)) {
            UserData userData= appDefault.getUserData();
            JSONObject jsonObject = new JSONObject();
        	try {
        		jsonObject.put("userid", (userData== null? "": userData.getUserid()));
        		jsonObject.put("ancthorid", ancthorid);
        		jsonObject.put("type", type);
        		jsonObject.put("liveid", liveid);
        		jsonObject.put("file_id", file_id);
        		jsonObject.put("is_success", (is_success? 1: 0));
        		// The share target is sent as RegHelper's encoding of the SHARE_MEDIA value.
        		jsonObject.put("shareto", RegHelper.getShareMeidia(mShare_meidia));
            }catch(Exception e) {
            	e.printStackTrace();
                // The post still goes out after this toast, carrying whatever fields were put
                // before the exception.
                if(currentActivity != null) {
                    Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
                }
            }
            // The request arguments are captured by the callbacks and passed through unchanged to
            // onShareResult.
            HttpRequest.getInstance().executePost(false, Constants.API_SHARE, jsonObject,
			new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String response) {
					onShareResult(response, type, liveid, file_id, is_success, mShare_meidia);
				}

				@Override
				public void onErrorResult(String errorMsg) {
					onShareResult(null, type, liveid, file_id, is_success, mShare_meidia);
				}
			});
        }
    }
	public void onShareResult(String response, int type, int liveid, String file_id, 
			boolean is_success, SHARE_MEDIA mShare_meidia) {
    	int error_code= -1;
        String message = "";
        String title = "";
        String description = "";
        String icon = "";
        String weburl = "";
        try {
    		JSONObject jsonObject = new JSONObject(response);
    		error_code = jsonObject.getInt("error_code");
    		message = RegHelper.getJSONString(jsonObject, "message");
    		// Share content is read only when is_success is false; with is_success true, title,
    		// description, icon and weburl reach the listener as empty strings even on success.
    		if(error_code == 0 && RegHelper.getJSONObjectText(jsonObject, "data") && !is_success) {
    			jsonObject= jsonObject.getJSONObject("data");
    			title = RegHelper.getJSONString(jsonObject, "title");
    			description= RegHelper.getJSONString(jsonObject, "description");
    			icon= RegHelper.getJSONString(jsonObject, "icon");
    			weburl= RegHelper.getJSONString(jsonObject, "weburl");
    		}
        }catch(Exception e) {
        	e.printStackTrace();
        	error_code = -1;
            if(currentActivity != null) {
                message = currentActivity.getResources().getString(
                		(response == null? R.string.network_exception: R.string.json_exception));
            }
        }
        // On success the listener also gets the server message; on failure only a toast is shown.
        if(error_code == 0) {
			if(mListener != null) {
				mListener.onShareCallback(type, liveid, file_id, is_success, mShare_meidia, 
						title, description, icon, weburl, message);
			}
        }else {
            if(currentActivity != null) {
                Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT).show();
            }
        }
	}
	public void getRejoiceData() {
        if(currentActivity == null || RegHelper.isNetwork(currentActivity)) {
            UserData userData= appDefault.getUserData();
            JSONObject jsonObject = new JSONObject();
        	try {
        		jsonObject.put("userid", (userData== null? "": userData.getUserid()));
        		jsonObject.put("token", (userData== null? "": userData.getToken()));
            }catch(Exception e) {
            	e.printStackTrace();
                if(currentActivity != null) {
                    Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
                }
            }
            HttpRequest.getInstance().executePost(true, Constants.API_REPLAY_REJOICE_DATA, jsonObject,
			new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onRejoiceDataResult(response);
					}
	
					@Override
					public void onErrorResult(String errorMsg) {
						onRejoiceDataResult(null);
					}
				});
        }
    }
	/**
	 * Unlike the attention and share handlers, this always calls the listener with the error code
	 * and leaves the reaction to the caller. For example, a null response gives -1, balance 0 and
	 * the network_exception text, while a server error code keeps the server's message with
	 * balance 0.
	 */
	public void onRejoiceDataResult(String response) {
    	int error_code= -1;
        String message = "";
        int balance = 0;
        try {
    		JSONObject jsonObject = new JSONObject(response);
    		error_code = jsonObject.getInt("error_code");
    		message = RegHelper.getJSONString(jsonObject, "message");
    		if(error_code == 0 && RegHelper.getJSONObjectText(jsonObject, "data")) {
    			jsonObject= jsonObject.getJSONObject("data");
    			balance = RegHelper.getJSONInt(jsonObject, "balance");
    		}
        }catch(Exception e) {
        	e.printStackTrace();
        	error_code = -1;
            if(currentActivity != null) {
                message = currentActivity.getResources().getString(
                		(response == null? R.string.network_exception: R.string.json_exception));
            }
        }
		if(mListener != null) {
			mListener.onRejoiceDataCallback(error_code, balance, message);
		}
	}
	/**
	 * amount is sent as the caller's string without parsing; RejoiceView supplies the trimmed text
	 * it has already checked to lie between 1 and 100000.
	 */
	public void setRejoiceSubmit(String amount, int tf_userid, int room_id) {
        if(currentActivity == null || RegHelper.isNetwork(currentActivity)) {
            UserData userData= appDefault.getUserData();
            JSONObject jsonObject = new JSONObject();
        	try {
        		jsonObject.put("userid", (userData== null? "": userData.getUserid()));
        		jsonObject.put("token", (userData== null? "": userData.getToken()));
            	jsonObject.put("amount", amount);
            	jsonObject.put("tf_userid", tf_userid);
            	jsonObject.put("room_id", room_id);
            }catch(Exception e) {
            	e.printStackTrace();
                if(currentActivity != null) {
                    Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
                }
            }
            HttpRequest.getInstance().executePost(true, Constants.API_REPLAY_REJOICE_SUBMIT, jsonObject,
			new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onRejoiceSubmitResult(response);
					}
	
					@Override
					public void onErrorResult(String errorMsg) {
						onRejoiceSubmitResult(null);
					}
				});
        }
    }
	/**
	 * Forwards every outcome to the listener: the server's error_code and message, or -1 with the
	 * network or parse fallback text when the response is missing or unreadable.
	 */
	public void onRejoiceSubmitResult(String response) {
    	int error_code= -1;
        String message = "";
        try {
    		JSONObject jsonObject = new JSONObject(response);
    		error_code = jsonObject.getInt("error_code");
    		message = RegHelper.getJSONString(jsonObject, "message");
        }catch(Exception e) {
        	e.printStackTrace();
        	error_code = -1;
            if(currentActivity != null) {
                message = currentActivity.getResources().getString(
                		(response == null? R.string.network_exception: R.string.json_exception));
            }
        }
		if(mListener != null) {
			mListener.onRejoiceSubmitCallback(error_code, message);
		}
	}
}
