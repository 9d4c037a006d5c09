/*
 * Downloads the city list on a background thread, retrying until one response is processed, then
 * hands the hot cities and a letter-sorted city list to a listener. The request carries the app's
 * current city list version, and only a reply with isUpdate 1 builds the lists and calls the
 * listener. startCityDownload starts at most one task. pauseCityDownload flags that task to stop
 * and drops it, so a later start creates a new thread. The listener runs on the worker thread.
 */
package com.brarador.buddhas.tools;

import android.app.Activity;

import com.brarador.buddhas.App;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.utils.CharacterParser;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityListLoader {
	
	/**
	 * Stays set after the task finishes, so startCityDownload does nothing again until
	 * pauseCityDownload clears it.
	 */
	CityTask cityTask = null;
	OnCityListListener listener = null;
	List<CityObject> citylist = null;
	List<CityObject> hotclist = null;
	Activity mActivity = null;

	public CityListLoader(Activity activity){
		mActivity = activity;
	}

	public void setOnCityListener(OnCityListListener listener){
		this.listener = listener;
	}

	public void startCityDownload(){
		if(cityTask == null){
			cityTask = new CityTask();
			cityTask.start();
		}
	}

	public void pauseCityDownload(){
		if(cityTask != null){
			cityTask.exit();
			cityTask = null;
		}
	}

	class CityTask extends Thread{

		/**
		 * Checked only at the top of each loop pass, so exit takes effect before the next attempt,
		 * not during a sleep or an in-flight post.
		 */
		boolean taskExit = false;
		long lastTime = 0;

		@Override
		public void run(){
			boolean load = false;
			// Retry delay: starts at 100 ms and grows by 100 ms per failure up to 2000 ms; after
			// three failures it is 400 ms.
			int sleeptime = 100;
			while(load == false){
				if(taskExit){
					break;
				}
				try {
					// The sleep runs before every attempt, including the first.
					Thread.sleep(sleeptime);

					JSONObject data = new JSONObject();
					App application = (App)mActivity.getApplication();
					try {
						data.put("keyVersion", application.getCityListVersion());
					} catch (Exception e) {
						e.printStackTrace();
					}

					String content = HttpSubtask.executePost(null, 0, Constants.API_CITY_LIST, false, data);
					JSONObject json = new JSONObject(content);

					// New lists on each attempt, so a parse that failed partway leaves nothing
					// behind for the next try.
					citylist = new ArrayList<CityObject>();
					hotclist = new ArrayList<CityObject>();

					int error_code = json.getInt("error_code");
					RegHelper.getJSONString(json, "message");
					int isUpdate = 0;
					String keyVersion = "";
					// A nonzero error_code or a missing data object still counts as loaded below,
					// so no retry happens and the listener is not called.
					if(error_code == 0 && RegHelper.getJSONObjectText(json, "data")){

						json = json.getJSONObject("data");
						keyVersion = RegHelper.getJSONString(json, "version");
						isUpdate = RegHelper.getJSONInt(json, "isUpdate");
						if(isUpdate == 1){

							JSONArray clist1 = new JSONArray(RegHelper.getJSONArrayText(json, "hotCity"));
							for(int i = 0; i < clist1.length(); i++){
								JSONObject group = clist1.getJSONObject(i);
								int cid = RegHelper.getJSONInt(group, "cid");
								String name = RegHelper.getJSONString(group, "name");
								hotclist.add(new CityObject(cid, name, ""));
							}

							JSONArray clist2 = new JSONArray(RegHelper.getJSONArrayText(json, "city"));
							for(int i = 0; i < clist2.length(); i++){
								JSONObject group = clist2.getJSONObject(i);
								int cid = RegHelper.getJSONInt(group, "cid");
								String name = RegHelper.getJSONString(group, "name");
								String pinyin = CharacterParser.getInstance().getSelling(name);
								// The first pinyin letter becomes the index: a name whose pinyin
								// starts with "b" gets "B", and a non-letter start gets "#". An
								// empty pinyin throws here, and the catch turns that into a retry
								// of the whole download.
								String sortString = pinyin.substring(0, 1).toUpperCase(Locale.US);
								if (sortString.matches("[A-Z]")) {
									sortString = sortString.toUpperCase(Locale.US);
								} else {
									sortString = "#";
								}
								citylist.add(new CityObject(cid, name, sortString));
							}

							Collections.sort(citylist, new PinYinComparator());

						}
					}

					// Set only after parsing succeeds; any exception above skips this and loops
					// again.
					load = true;
					if(listener != null && isUpdate == 1){
						listener.onCityListener(keyVersion, citylist, hotclist);
					}

				} catch (Exception e) {
					// Any failure (network, bad JSON, missing field) lengthens the delay and
					// retries.
					sleeptime += 100;
					sleeptime = Math.min(sleeptime, 2000);
					e.printStackTrace();
				}
			}
		}
		public void exit(){
			taskExit = true;
		}
	};
	
    /**
     * "@" sorts before everything and "#" after everything; other index letters compare
     * alphabetically.
     */
    private class PinYinComparator implements Comparator<CityObject> {
        @Override
        public int compare(CityObject o1, CityObject o2) {
            int ret = 0;

            if (o1.firstChar.equals("@") || o2.firstChar.equals("#")) {
                ret = -1;
            } else if (o1.firstChar.equals("#") || o2.firstChar.equals("@")) {
                ret = 1;
            } else {
                ret = o1.firstChar.compareTo(o2.firstChar);
            }

            return ret;

        }
    }

	/**
	 * Called with the server's version string and both lists, on the CityTask thread.
	 */
	public interface OnCityListListener {
		public void onCityListener(String version, List<CityObject> citylist, List<CityObject> hotclist);
	}


}
