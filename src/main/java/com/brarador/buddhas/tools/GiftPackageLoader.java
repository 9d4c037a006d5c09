/*
 * Loads the user's gift package from the server on a background thread and turns the JSON reply
 * into a single gift group of items, each with its combo options. The group is passed through
 * GiftUtils.getCheckLocalFiles and handed to the listener. startPackDownload starts one
 * PackageTask if none is held. pausePackDownload asks that task to stop and drops it, so a later
 * start creates a fresh thread. The thread retries with a growing delay until one reply has been
 * handled or it is told to exit. The listener runs on that worker thread, not on the caller's.
 */
package com.brarador.buddhas.tools;

import android.content.Context;

import com.brarador.buddhas.App;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.utils.GiftUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftPackageLoader {

    /**
     * The running download thread, or null when none is held; startPackDownload checks it so
     * repeated starts do not launch a second thread.
     */
    PackageTask packageTask = null;

    public interface OnGiftPackageListener {
        void onPackageListener(List<GiftGroupData> packages);
    }

    /**
     * Read only when a reply is delivered, so a listener set after the download has started is
     * still used; if it is null the parsed result is dropped.
     */
    OnGiftPackageListener listener = null;
    public void setOnGiftPackageListener(OnGiftPackageListener listener) {
        this.listener = listener;
    }

    Context mContext = null;
    App appDefault = null;
    public GiftPackageLoader(Context context,App app){
        mContext = context;
        appDefault = app;
    }

    //开始下载包裹
    public void startPackDownload() {
        if(packageTask ==null) {
            packageTask = new PackageTask();
            packageTask.start();
        }
    }

    //停止包裹下载
    public void pausePackDownload() {
        if(packageTask != null) {
            // exit only sets a flag that the loop checks before each attempt, so a request already
            // in progress still finishes and may still call the listener after this returns.
            packageTask.exit();
            packageTask = null;
        }
    }

    class  PackageTask extends  Thread{
        boolean taskExit = false;
        long lastTime = 0;
        public void run() {
            // Delay in milliseconds before each attempt: 100 at first, then 100 more after each
            // failure, capped at 2000 (the third attempt waits 300 ms, and the twentieth and later
            // wait 2000 ms).
            int sleepTime = 100;// 获取礼物包裹时间间隔
            boolean load = false;
            while (!load && !taskExit) {
                try {
					// The sleep comes before every request, including the first, so even a
					// successful load is delayed by at least 100 ms.
					Thread.sleep(sleepTime);// 获取礼物包裹时间间隔
                    JSONObject postData = new JSONObject();
                    try{
                        postData.put("userid",  "");
                        postData.put("token", "");
                        postData.put("isall", 1);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    String content = HttpSubtask.executePost(null, 0, Constants.API_GET_USER_PACKAGE, false, postData);//获取礼物包裹接口
                    // Any failure from the request or from parsing, such as a reply that is not
                    // JSON or has no error_code, goes to the catch below and the loop retries.
                    JSONObject json=new JSONObject(content);
                    List<GiftGroupData> packagelist=new ArrayList<GiftGroupData>();
                    int error_code=json.getInt("error_code");
                    String message=RegHelper.getJSONString(json, "message");
                    // A non-zero error_code, or a reply without a data object, still counts as
                    // handled: the listener gets an empty list and there is no retry.
                    if (error_code == 0) {
                        if (RegHelper.getJSONObjectText(json, "data")) {
                            json = json.getJSONObject("data");
                            JSONArray jsonArray=new JSONArray(RegHelper.getJSONArrayText(json, "list"));
                            List<GiftChildData> childlist=new ArrayList<GiftChildData>();
                            for (int indej = 0; indej < jsonArray.length(); indej++) {
                                JSONObject jsonObject=jsonArray.getJSONObject(indej);
                                int id_c=RegHelper.getJSONInt(jsonObject, "id");
                                String name_c=RegHelper.getJSONString(jsonObject, "name");
                                String face_c=RegHelper.getJSONString(jsonObject, "face");
                                int price_c=RegHelper.getJSONInt(jsonObject, "price");
                                int is_animate_c=RegHelper.getJSONInt(jsonObject, "is_animate");
                                int is_online_c=RegHelper.getJSONInt(jsonObject, "is_online");
                                String multiple_c=RegHelper.getJSONString(jsonObject, "multiple");
                                String desccontent_c=RegHelper.getJSONString(jsonObject, "desccontent");
                                String animate_type_c=RegHelper.getJSONString(jsonObject, "animate_type");
                                String animate_file_c=RegHelper.getJSONString(jsonObject, "animate_file");
                                String animate_file_h_c=RegHelper.getJSONString(jsonObject, "animate_file_h");
                                int corner_mark_c=RegHelper.getJSONInt(jsonObject, "corner_mark");
                                int nums_c=RegHelper.getJSONInt(jsonObject, "nums");
                                String endtime_c=RegHelper.getJSONString(jsonObject, "endtime");
                                // Each item's liansong array becomes that item's list of combo
                                // options (GiftThirdData).
                                JSONArray jsonArray1=new JSONArray(RegHelper.getJSONArrayText(jsonObject, "liansong"));
                                List<GiftThirdData> thirdlist=new ArrayList<GiftThirdData>();
                                for (int indek = 0; indek < jsonArray1.length(); indek++) {
                                    JSONObject jsonObject1=jsonArray1.getJSONObject(indek);
                                    int liansong_id=RegHelper.getJSONInt(jsonObject1, "liansong_id");
                                    int nums_t=RegHelper.getJSONInt(jsonObject1, "nums");
                                    String unit_t=RegHelper.getJSONString(jsonObject1, "unit");
                                    String nums_txt_t=RegHelper.getJSONString(jsonObject1, "nums_txt");
                                    String desccontent_t=RegHelper.getJSONString(jsonObject1, "desccontent");
                                    String animate_type_t=RegHelper.getJSONString(jsonObject1, "animate_type");
                                    String animate_file_t=RegHelper.getJSONString(jsonObject1, "animate_file");
                                    String animate_file_h_t=RegHelper.getJSONString(jsonObject1, "animate_file_h");
                                    int is_animate_t=RegHelper.getJSONInt(jsonObject1, "is_animate");
                                    int is_online_t=RegHelper.getJSONInt(jsonObject1, "is_online");
                                    thirdlist.add(new GiftThirdData(liansong_id, nums_t, unit_t, nums_txt_t, desccontent_t, animate_type_t, animate_file_t, animate_file_h_t, is_animate_t,is_online_t));
                                }
                                // Every item built here gets type 0.
                                int giftType = 0;
                                childlist.add(new GiftChildData(id_c, name_c, face_c, price_c, is_animate_c, is_online_c, multiple_c, desccontent_c, animate_type_c, animate_file_c, animate_file_h_c, corner_mark_c, thirdlist, giftType,nums_c,endtime_c));
                            }
                            // All items go into one group with the fixed id 10020. The group is
                            // added even when the list array is empty, so the listener then gets
                            // one group with no children.
                            packagelist.add(new GiftGroupData(10020, "包裹", childlist));
                        }
                    }
                    // Set before the listener call, so an exception in getCheckLocalFiles or in
                    // the listener still ends the loop after the catch. In that case the listener
                    // is not called again.
                    load = true;
                    if(listener!= null){
                        listener.onPackageListener(GiftUtils.getCheckLocalFiles(mContext,packagelist));
                    }
                } catch (Exception e) {
                    // Backoff step on failure, using the limits described at the sleepTime
                    // declaration.
                    sleepTime += 100;
                    sleepTime = Math.min(sleepTime, 2000);
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only raises the flag; the thread ends after its current sleep and request, at the next
         * loop check.
         */
        public void exit() {
            taskExit = true;
        }
    }
}
