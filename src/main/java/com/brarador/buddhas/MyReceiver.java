/*
 * Handles broadcasts from the JPush SDK by their action. Registration IDs are saved to shared
 * preferences. Custom messages and most received notifications are re-posted as local
 * notifications by processCustomMessage, whose tap intent broadcasts ACTION_NOTIFICATION_OPENED
 * with the push extras. A received notification whose extras hold topage 11 is cleared and
 * broadcast inside the app instead, but only when the app-running and screen-on preference flags
 * are both true and no live room is on top. An opened notification goes by broadcast to a live
 * MainActivity, or otherwise through a fresh LoadingPageActivity.
 */
package com.brarador.buddhas;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// The ID is committed synchronously under KEY_JPUSH_TOKENID in the app-wide
			// preferences file and replaces any earlier one.
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			SharedPreferences sf = context.getSharedPreferences(App.APP_SHARENAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sf.edit();
			editor.putString(App.KEY_JPUSH_TOKENID, regId);
			editor.commit();
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			Bundle bundleIntent = intent.getExtras();
			String message = bundleIntent.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundleIntent.getString(JPushInterface.EXTRA_EXTRA);
			// Each custom message becomes a local notification built from the same bundle.
			processCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.e(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.e(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

			SharedPreferences sf = context.getSharedPreferences(App.APP_SHARENAME, Context.MODE_PRIVATE);
			// Both flags default to false, so if either one is missing the notification is simply
			// re-posted locally.
			boolean flag = sf.getBoolean(App.IS_APP_RUN, false);
			boolean isScrenOn = sf.getBoolean(App.IS_SCREEN_STATU, false);
			Log.e(TAG, "IS_APP_RUN: "+flag+" flag: "+isScrenOn);
			if(flag&&isScrenOn){
				ActivityManager manager  =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// Only the topmost task is requested, and the class name of its top activity
				// decides whether a live room is showing.
				List<ActivityManager.RunningTaskInfo> runningTaskInfos=manager.getRunningTasks(1);

                //得到当前正在运行的activity的信息
                ActivityManager.RunningTaskInfo cinfo=runningTaskInfos.get(0);
				// The match is by substring, so any class whose name contains either text counts
				// as a live room; in that case the push is re-posted locally instead of being
				// acted on.
				if(cinfo.topActivity.getClassName().contains("LivePlayerActivity")||
						cinfo.topActivity.getClassName().contains("LivePublishActivity")){//直播间不接收或者发送直播间推送
					processCustomMessage(context, bundle);
				}else {
					String message = bundle.getString(JPushInterface.EXTRA_ALERT);
					String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
					int id=0,screen_mode=0;
					int topage = -1;
					// An absent extra or the literal string "{}" carries no routing data, so the
					// push is shown as a local notification.
					if(extra == null || extra.equals("{}")){
						processCustomMessage(context, bundle);
					}else {
						try {
							JSONObject json = new JSONObject(extra);
							id = RegHelper.getJSONInt(json,"id");
							topage = RegHelper.getJSONInt(json,"topage");
							screen_mode = RegHelper.getJSONInt(json, "pageurl");
						} catch (JSONException e) {
							e.printStackTrace();
							// When the extras cannot be parsed, topage is forced to -1 so the push
							// falls through to the local re-post below.
							topage = -1;
						}
						// topage 11 removes the SDK notification and sends MESSAGE_JPUSH_RECEIVE
						// with the alert text, the id as PUSHER_ID, and screen_mode, so a running
						// screen can react in place; any other topage is re-posted locally.
						if(topage==11){//开播
							JPushInterface.clearNotificationById(context,notifactionId);
							Intent intent1 = new Intent();
							intent1.putExtra("message",message);
							intent1.putExtra("PUSHER_ID",id);
							intent1.putExtra("screen_mode",screen_mode);
							intent1.setAction(App.MESSAGE_JPUSH_RECEIVE);
							context.sendBroadcast(intent1);
						}else{
							processCustomMessage(context, bundle);
						}
					}

				}
			}else {
				processCustomMessage(context, bundle);
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			// If a MainActivity instance is alive, the whole bundle is passed to it by broadcast
			// and no activity is started.
			List<Activity> activities = ActivityCollector.getActivitys();
			for (Activity a : activities) {
				if (a.getComponentName().toString().contains("MainActivity")) {
					Intent intent1 = new Intent();
					intent1.putExtra("bundle", bundle);
					intent1.setAction(App.MESSAGE_JPUSH_NOTIFICATION);
					context.sendBroadcast(intent1);
					return;
				}
			}

			// Otherwise the app starts through the splash, which can forward the bundle to
			// MainActivity in jumpMainActivty. NEW_TASK is needed because the activity is started
			// from a receiver's context.
			Intent i = new Intent(context, LoadingPageActivity.class);
			i.putExtras(bundle);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	public static String printBundle(Bundle bundle) {
		// Each value is read with a fixed type: int for the notification ID, boolean for the
		// connection flag, and string for every other key.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the class names of this package's activities that resolve ACTION_MAIN, as the
	 * package manager reports them.
	 */
	public ArrayList getActivities(Context ctx) {
        final ArrayList<String> result = new ArrayList<String>();
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.setPackage(ctx.getPackageName());
        final List<ResolveInfo> infos = ctx.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            result.add(info.activityInfo.name);
        }
        return result;
    }
	/**
	 * isNotification chooses the text keys: the notification title and alert when true, the custom
	 * title and message when false; an empty title becomes "观禅". The bundle's notification ID, 0
	 * when absent, is used as the notify ID.
	 */
	private void processCustomMessage( boolean isNotification, Context context, Bundle bundle){
		String result = "  Bundle  Start:  {\n";
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				// Every key and value is appended to a log string before the notification is
				// built.
				result = result + " " + key + " => " + bundle.get(key) + ";\n";
			}
			result += " \n} Bundle  End";
		}
		Log.e(TAG, "isNotification  " + isNotification + result);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
		String title = null;
		if (isNotification) {
			title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		} else {
			title = bundle.getString(JPushInterface.EXTRA_TITLE);
		}
		String msg = null;
		if (isNotification) {
			msg = bundle.getString(JPushInterface.EXTRA_ALERT);
		} else {
			msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		}
		notification.setAutoCancel(true)
				.setContentText(msg)
				.setContentTitle( TextUtils.isEmpty(title) ? "观禅" : title)
				.setSmallIcon(R.mipmap.ic_launcher);

		Log.e(TAG, "title " + title + " ||msg " + msg);
		notification.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131165192"));
		nm.notify(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID), notification.build());
	}
	/**
	 * Builds a local notification from whichever keys the bundle holds: the notification title
	 * falls back to the custom title, and the alert falls back to the custom message.
	 */
	private void processCustomMessage(Context context, Bundle bundle) {
		NotificationManager manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setTicker(bundle.getString(JPushInterface.EXTRA_TITLE));//setTicker是语言字幕，显示的通知栏字眼
		builder.setContentTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE, bundle.getString(JPushInterface.EXTRA_TITLE)));
		builder.setContentText(bundle.getString(JPushInterface.EXTRA_ALERT, bundle.getString(JPushInterface.EXTRA_MESSAGE)));
		builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
		Notification notification = builder.build();
		// Sound and auto-cancel are set directly on the built Notification object, so they apply
		// to what is posted.
		notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131165192");
		builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		//设置点击通知后操作
		Intent clickIntent = new Intent();
		// The tap intent is an app-scoped broadcast with the OPENED action that carries only
		// EXTRA_EXTRA, which matches the opened-notification case that onReceive handles.
		clickIntent.addCategory(context.getPackageName());
		clickIntent.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
		clickIntent.putExtra(JPushInterface.EXTRA_EXTRA, bundle.getString(JPushInterface.EXTRA_EXTRA));

		// The notification ID serves as both request code and notify ID. With FLAG_UPDATE_CURRENT,
		// a later push with the same ID replaces the earlier entry and its extras, and so does a
		// push with no ID, because Bundle.getInt then returns 0.
		PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID) , clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = resultPendingIntent;
		manger.notify(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID), notification);
		}
}
