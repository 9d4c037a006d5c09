/*
 * Runs one HTTP request per instance and hands the response text to a listener on the thread that
 * mHandler posts to. A constructor fixes the request kind in type, along with the fields that kind
 * needs. TaskRunnable.run switches on type to call one of the static executors, pads the elapsed
 * time to at least 360 ms unless the kind is TYPE_BACK_NOW, then posts the result. Each static
 * method builds its own client or connection, returns the body text or null, and releases the
 * connection before returning. cancle can be called at any time and suppresses a delivery that has
 * not yet happened.
 */
package com.brarador.buddhas.object;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brarador.buddhas.App;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class HttpSubtask {
	
	/**
	 * Request kinds read by TaskRunnable.run; TYPE_BACK_NOW sends the same POST as TYPE_POST but
	 * skips the 360 ms minimum delay.
	 */
	static final int TYPE_GET = 1;
	static final int TYPE_POST = 2;
	static final int TYPE_FILE = 3;
	static final int TYPE_FILES = 4;
	static final int TYPE_FILE_ONE = 5;
	static final int TYPE_FILE_OTHER = 6;
	static final int TYPE_BACK_NOW =  7; // 立即返回结果
	
	/**
	 * Shared by every instance; when false, most request and response logging is skipped, though
	 * some error paths and upload_files_other log regardless.
	 */
	static boolean isHttpLog = false; // Http 日志模式标记
	
	int type;
	App appDefault;
	/**
	 * Must be set before the runnable executes, since run posts its result through it without a
	 * null check.
	 */
	Handler mHandler;
	TaskRunnable runnable;
	String url;
	/**
	 * Cache lifetime in seconds for the POST kinds; executePost multiplies it by 1000 when
	 * comparing against the stored timestamp.
	 */
	int interval;
	/**
	 * Set by cancle and checked twice: before the request starts and again just before delivery on
	 * the handler thread.
	 */
	boolean cancled;
	/**
	 * Cleared after one delivery or on cancel, so a listener is called at most once per instance.
	 */
	HttpRequest.ResultListener listener;
	JSONObject params;
	boolean isSafe;
	List<String> listFile;
	Map<String, File> files;
	String filePath;
	Map<String, String> fields;
	
	/**
	 * Builds a GET, POST or TYPE_BACK_NOW task; a non-null appDefault enables the response cache
	 * in executePost.
	 */
	HttpSubtask(int type, App appDefault, int interval, String url, boolean isSafe, JSONObject params, HttpRequest.ResultListener listener){
		cancled = false;
		this.type = type;
		this.appDefault = appDefault;
		this.interval = interval;
		this.isSafe = isSafe;
		this.url = url;
		this.params = params;
		this.listener = listener;
		this.runnable = new TaskRunnable();
	}

	/**
	 * Builds a TYPE_FILE task, which sends each file of the map through the hand-built multipart
	 * body of the Map overload of upload_file.
	 */
	HttpSubtask(String url, Map<String, String> fields, Map<String, File> files, HttpRequest.ResultListener listener){
		this.url = url;
		this.type = TYPE_FILE;
		this.fields = fields;
		this.files = files;
		this.listener = listener;
		this.runnable = new TaskRunnable();
	}
	
	/**
	 * more selects TYPE_FILES, where every path is named download[i], or TYPE_FILE_ONE, where a
	 * single path is named download and several are indexed.
	 */
	HttpSubtask(boolean more, String url, Map<String, String> fields, List<String> listFile, HttpRequest.ResultListener listener){
		this.url = url;
		this.type = more ? TYPE_FILES : TYPE_FILE_ONE;
		this.fields = fields;
		this.listFile = listFile;
		this.listener = listener;
		this.runnable = new TaskRunnable();
	}

	/**
	 * TYPE_FILE_OTHER task: filePath, when non-empty, is sent as my_photo alongside the numbered
	 * files.
	 */
	HttpSubtask(String url, Map<String, String> fields, List<String> listFile, String filePath, HttpRequest.ResultListener listener){
		this.url = url;
		this.type = TYPE_FILE_OTHER;
		this.fields = fields;
		this.listFile = listFile;
		this.filePath = filePath;
		this.listener = listener;
		this.runnable = new TaskRunnable();
	}
	
	/**
	 * Same as the first constructor without appDefault or interval, so POST results of this task
	 * are never read from or written to the cache.
	 */
	HttpSubtask(int type, String url, boolean isSafe, JSONObject params, HttpRequest.ResultListener listener){
		cancled = false;
		this.type = type;
		this.isSafe = isSafe;
		this.url = url;
		this.params = params;
		this.listener = listener;
		this.runnable = new TaskRunnable();
	}
	
    /**
     * Reads the enclosing task's fields, performs the blocking request, then moves to mHandler's
     * thread to deliver the result.
     */
    class TaskRunnable implements Runnable{

		@Override
		public void run() {
			// A task cancelled before it starts performs no request and posts nothing.
			if (!cancled) {
				// 执行HTTP请求
				long timestamp = System.currentTimeMillis();
				// Stays null for an unknown type, which is then reported as a connection failure.
				String s = null;
				switch (type) {
				case TYPE_GET:
					s = executeGet(url);
					break;
				case TYPE_POST:
					s = executePost(appDefault, interval, url, isSafe, params);
					break;
				case TYPE_FILE:
					s = upload_file(url, fields, files);
					break;
				case TYPE_FILES:
					s = upload_files(url, fields, listFile);
					break;
				case TYPE_FILE_ONE:
					s = upload_file(url, fields, listFile);
					break;
				case TYPE_FILE_OTHER:
					s = upload_files_other(url, fields, listFile, filePath);
					break;
				case TYPE_BACK_NOW:
					s = executePost(appDefault, interval, url, isSafe, params);
					break;
				}
				// Pads fast responses to 360 ms: a request that took 100 ms sleeps 260 ms more,
				// while one that took 500 ms is not delayed.
				if (type != TYPE_BACK_NOW) {
					// 最少经过360毫秒
					long spendtime = System.currentTimeMillis() - timestamp;
					if (spendtime < 360) {
						try {
							Thread.sleep(360 - spendtime);
						} catch (InterruptedException e) {
							// An interrupt only cuts the padding short; the result is still
							// delivered.
							e.printStackTrace();
						}
					}
				}
				// Copied into a final local so the posted Runnable can capture it.
				final String ss = s;
				// 更新界面
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						// cancled is checked again here because cancle may run after the request
						// finished but before this posted Runnable executes.
						if (listener != null && !cancled) {
							if (ss != null) {
								// 去掉 BOM
								listener.onRightResult(RegHelper.removeBOM(ss));
							}else {
								// Every null result ends here with the same message, whether it
								// came from a network error, a non-200 POST or a failed
								// decryption.
								listener.onErrorResult("连接服务器失败");
							}
							// Dropping the listener rules out a second delivery and releases the
							// reference.
							listener = null;
						}
					}
				});
			}
		}
    } 
	
	/**
	 * Only marks the task; a request already in flight runs to completion and its result is
	 * discarded.
	 */
	public void cancle(){
		cancled = true;
		listener = null;
	}
	
	// Http
	public static String executeGet(String url) {
		// For status 200 this returns the body, and for any other status it returns the
		// error-stream body, so the two look the same to the caller; only an exception gives null.
		String result = null;
		HttpURLConnection connect = null;
		try {
			URL getUrl = new URL(url);
			connect = (HttpURLConnection) getUrl.openConnection();
			connect.setConnectTimeout(30 * 1000);
			connect.setReadTimeout(40 * 1000);
			connect.connect();
			if (connect.getResponseCode() == 200) {
				InputStream is = connect.getInputStream();
				result = StringUtils.stringFromStream(is);
				is.close();
				if (isHttpLog) {
					Log.e("--Http-- executeGet", "url: " + url + "\nresult: " + result);
				}
			 }else {
				InputStream is = connect.getErrorStream();
				result = StringUtils.stringFromStream(is);
				is.close();
				if (isHttpLog) {
					Log.e("--Http-- executeGet", "url: " + url + "\nresult: " + result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
			Log.e("--Http-- executeGet", "Exception: " + e.toString());
		}
		// Sits outside the try so the connection is released on both the success and the failure
		// path.
		if (connect != null) {
			connect.disconnect();
		}
		return result;
	}
	
	/**
	 * Adds the fixed client fields to params, optionally wraps the encrypted JSON as safejson,
	 * then either serves a cached response or posts the JSON body. It returns the decrypted text
	 * when isSafe is true, the raw body when it is false, and null on a non-200 status or any
	 * exception.
	 */
	public static String executePost(App appDefault, int interval, String url, boolean isSafe, JSONObject params) {
		String result = null;
		JSONObject data = new JSONObject();
		JSONObject postParams = new JSONObject();
		try {
			// A null params is replaced by a fresh object so the client fields can still be added;
			// an object supplied by the caller is modified in place.
			if (params == null) {
				params = new JSONObject();
			}
			params.put("version", App.getVersionName()); // 客户端版本号
			params.put("tagfrom", "android"); // 客户端标记
			params.put("uuid", App.getDeviceUuidFactory()); // 客户端uuid
			params.put("phonetype", 2); // 手机类型 2 为安卓
			params.put("sysversion", Build.VERSION.RELEASE); // 手机系统版本
			// 把json字符串加密
			data.put("safejson", GatewayUtils.jsonEncryption(params.toString()));
			// 实际提交的参数
			if (isSafe) {
				// The encrypted wrapper is built in both cases; only this choice decides what is
				// sent.
				postParams = data;
			}else {
				postParams = params;
			}
		} catch (Exception e) {
			// If a step above throws before the assignment, postParams keeps the empty object
			// created earlier and an empty JSON body is sent.
			e.printStackTrace();
		}
		// [缓存处理]
		if (appDefault != null && appDefault.getHttpSubtaskUrl(url, params).equals(url + params) 
				&& System.currentTimeMillis() - appDefault.getHttpSubtaskTimes(url, params) <= interval * 1000) {
			// 跳过IO读写 直接获得
			result = appDefault.getHttpSubtaskResponse(url, params);
		}else {
			// Reached on a cache miss. The key is url plus params, serialized after the client
			// fields were added, so only an identical url and identical parameters match. For
			// example, with interval 30, an entry saved 20 s ago is reused and one saved 31 s ago
			// is not.
			if (isHttpLog) {
				Log.e("--Http-- executePost", "url: " + url + "\nparams: " + params.toString());
			}
			HttpClient client = null;
			try{
				client = new DefaultHttpClient();
				// Connect timeout is 30 s and read timeout is 40 s, as in the other executors
				// except the timeout overload.
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 40 * 1000);
				HttpPost httpPost = new HttpPost(url);
				httpPost.addHeader("Content-Type", "application/json");
				httpPost.addHeader("charset", "UTF-8");
				// postParams always refers to a non-null object at this point, so the body is
				// always set.
				if (postParams != null) {
					httpPost.setEntity(new StringEntity(postParams.toString(), HTTP.UTF_8));
				}
				HttpResponse response = client.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					result = StringUtils.stringFromStream(is);
					is.close();
					// 把Json数据解密
					if (isSafe) {
						// With isSafe, the reply must itself be a JSON object whose safejson value
						// is a string; a missing key or a value of another type throws, and the
						// method returns null.
						JSONObject object = new JSONObject(result);
						result = (String) object.get("safejson");
						result = GatewayUtils.jsonDecrypt(result);
					}
					// [缓存处理]
					if (appDefault != null) {
						// Only 200 responses that passed decryption are cached, so an error reply
						// never overwrites a stored entry.
						appDefault.saveHttpSubtaskData(url, params, System.currentTimeMillis(), result);
					}
					if (isHttpLog) {
						Log.e("--Http-- executePost", "url: " + url + "\nparams: " + params.toString() + "\nresult: " + result);
					}
				}else {
					// A non-200 body is read only for logging; result stays null.
					InputStream is = response.getEntity().getContent();
					String result2 = StringUtils.stringFromStream(is);
					is.close();
					if (isHttpLog) {
						Log.e("--Http-- executePost", "url: " + url + "\nparams: " + params.toString()
							+ "\nStatusCode: "+ response.getStatusLine().getStatusCode() + "\nresult: " + result2);
					}
				}
			}catch (Exception e) {
				result = null;
				if (isHttpLog) {
					Log.e("--Http-- executePost", "Exception: " + e.toString());
				}
			}
			// Shutting down the connection manager releases the connections of this one-off
			// client.
			if(client!=null){  
				ClientConnectionManager manager = client.getConnectionManager();
				if (manager != null) {
					manager.shutdown();
				}
            }
		}
		return result;
	}

	// 单独设置connection time out时间
	public static String executePost(App appDefault, int interval, String url, boolean isSafe, JSONObject params, int timeout) {
		// Follows the same flow as the other executePost, but both timeouts come from timeout in
		// seconds, so 10 gives 10000 ms. Non-200 responses and exceptions are logged regardless of
		// isHttpLog.
		String result = null;
		JSONObject data = new JSONObject();
		JSONObject postParams = new JSONObject();
		try {
			if (params == null) {
				params = new JSONObject();
			}
			params.put("version", App.getVersionName()); // 客户端版本号
			params.put("tagfrom", "android"); // 客户端标记
			params.put("uuid", App.getDeviceUuidFactory()); // 客户端uuid
			params.put("phonetype", 2); // 手机类型 2 为安卓
			params.put("sysversion", Build.VERSION.RELEASE); // 手机系统版本
			// 把json字符串加密
			data.put("safejson", GatewayUtils.jsonEncryption(params.toString()));
			// 实际提交的参数
			if (isSafe) {
				postParams = data;
			}else {
				postParams = params;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// [缓存处理]
		if (appDefault != null && appDefault.getHttpSubtaskUrl(url, params).equals(url + params) 
				&& System.currentTimeMillis() - appDefault.getHttpSubtaskTimes(url, params) <= interval * 1000) {
			// 跳过IO读写 直接获得
			result = appDefault.getHttpSubtaskResponse(url, params);
		}else {
			if (isHttpLog) {
				Log.e("--Http-- executePost", "url: " + url + "\nparams: " + params.toString());
			}
			HttpClient client = null;
			try{
				client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout * 1000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout * 1000);
				HttpPost httpPost = new HttpPost(url);
				httpPost.addHeader("Content-Type", "application/json");
				httpPost.addHeader("charset", "UTF-8");
				if (postParams != null) {
					httpPost.setEntity(new StringEntity(postParams.toString(), HTTP.UTF_8));
				}
				HttpResponse response = client.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					result = StringUtils.stringFromStream(is);
					is.close();
					// 把Json数据解密
					if (isSafe) {
						JSONObject object = new JSONObject(result);
						result = (String) object.get("safejson");
						result = GatewayUtils.jsonDecrypt(result);
					}
					// [缓存处理]
					if (appDefault != null) {
						appDefault.saveHttpSubtaskData(url, params, System.currentTimeMillis(), result);
					}
					if (isHttpLog) {
						Log.e("--Http-- executePost", "url: " + url + "\nparams: " + params.toString() + "\nresult: " + result);
					}
				}else {
					InputStream is = response.getEntity().getContent();
					String result2 = StringUtils.stringFromStream(is);
					is.close();
					Log.e("--Http-- executePost", "url: " + url + "\nparams: " + params.toString()
						+ "\nStatusCode: "+ response.getStatusLine().getStatusCode() + "\nresult: " + result2);
				}
			}catch (Exception e) {
				result = null;
				Log.e("--Http-- executePost", "Exception: " + e.toString());
			}
			if(client!=null){
				ClientConnectionManager manager = client.getConnectionManager();
				if (manager != null) {
					manager.shutdown();
				}
            }
		}
		return result;
	}
	
	// 上传文件(一个或多个服务器端变量名称相同)
	public static String upload_file(String url, Map<String, String> fields, Map<String, File> files) {
		// Writes a multipart/form-data body by hand: all text fields first, then each file, then
		// the closing boundary. It returns the body only for status 200 and null otherwise.
		String result = null;
		HttpURLConnection connect = null;
		try {
			// A random UUID as the boundary makes it unlikely that the delimiter appears inside
			// field or file content.
			String BOUNDARY = UUID.randomUUID().toString();
			String PREFIX = "--";
			String LINEND = "\r\n";
			String MULTIPART_FROM_DATA = "multipart/form-data";
			String CHARSET = "UTF-8";
			URL uri = new URL(url);
			connect = (HttpURLConnection) uri.openConnection();
			connect.setConnectTimeout(30 * 1000);
			connect.setReadTimeout(40 * 1000);
			connect.setDoInput(true);
			connect.setDoOutput(true);
			connect.setUseCaches(false);
			connect.setRequestMethod("POST");
			connect.setRequestProperty("connection", "keep-alive");
			connect.setRequestProperty("Charsert", "UTF-8");
			connect.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary="
					+ BOUNDARY);
			// 首先组拼文本类型的参数
			StringBuilder sb = new StringBuilder();
			// fields must be non-null; an empty map simply contributes no text parts.
			for (Map.Entry<String, String> entry : fields.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
						+ LINEND);
				sb.append("Content-Type: calendar_page/plain; charset=" + CHARSET + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			// Getting the output stream opens the connection, so every request property has to be
			// set before this point.
			OutputStream outStream = connect.getOutputStream();
			outStream.write(sb.toString().getBytes());
			outStream.flush();
			// 发送文件数据
			if (files != null) {
				// Every entry uses the same part name uploadedfile and the file's own name as
				// filename; the map keys are never sent.
				for (Map.Entry<String, File> file : files.entrySet()) {
					StringBuilder sb1 = new StringBuilder();
					sb1.append(PREFIX);
					sb1.append(BOUNDARY);
					sb1.append(LINEND);
					sb1.append("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\""
							+ file.getValue().getName() + "\"" + LINEND);
					sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET
							+ LINEND);
					sb1.append(LINEND);
					outStream.write(sb1.toString().getBytes());
					outStream.flush();
					InputStream is = new FileInputStream(file.getValue());
					// Copies the file in 1 KB chunks.
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
						outStream.flush();
					}
					is.close();
					// The CRLF after the file bytes ends the part before the next boundary line.
					outStream.write(LINEND.getBytes());
					outStream.flush();
				}
			}
			// 请求结束标志
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			// 得到响应码
			int res = connect.getResponseCode();
			InputStream in = connect.getInputStream();
			BufferedReader buffer = new BufferedReader(new InputStreamReader(in,
					"UTF-8"));
			StringBuilder sb1 = new StringBuilder();
			String line = null;
			// Lines are joined without separators, so newlines in the reply are dropped.
			if (res == 200) {
				while ((line = buffer.readLine()) != null) {
					sb1.append(line);
				}
				result = sb1.toString();
			}
			outStream.close();
		} catch (Exception e) {
			// Any exception leaves result null; a status other than 200 also leaves it null
			// without reading the body.
			e.printStackTrace();
		}
		if (connect != null) {
			connect.disconnect();
		}
		return result;
	}
	
	// 上传图片(一张时变量名为 download, 多张时为 download[i])
	public static String upload_file(String url, Map<String, String> params, List<String> listFile) {
		// Uploads through the Apache client: each params entry becomes a UTF-8 text part, followed
		// by the files from listFile. It returns the body on 200 and null otherwise.
		String result = null;
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, Charset.forName(HTTP.UTF_8));
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 40 * 1000); 
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("charset", HTTP.UTF_8);
			MultipartEntity multipartEntity = new MultipartEntity();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				multipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
			}
			// Exactly one path is sent as download. Zero or several paths go through the indexed
			// branch: three paths become download[0], download[1] and download[2], and an empty
			// list adds no file part.
			if (listFile.size() == 1) {
				for (String path : listFile) {
					ContentBody contentBody = new FileBody(new File(path));
					multipartEntity.addPart("download", contentBody);
				}
			}else {
				int i = 0;
				for (String path : listFile) {
					ContentBody contentBody = new FileBody(new File(path));
					multipartEntity.addPart("download[" + i + "]", contentBody);
					i++;
				}
			}
			httpPost.setEntity(multipartEntity);
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				String result2 = StringUtils.stringFromStream(is);
				is.close();
				result = result2;
			}else {
				result = null;
			}
		} catch (Exception e) {
			result = null;
		}
		if (httpClient != null) {
			ClientConnectionManager manager = httpClient.getConnectionManager();
			if (manager != null) {
				manager.shutdown();
			}
		}
		return result;
	}
	
	// 上传多张图片 (指定了服务器端变量名)
	public static String upload_files(String url, Map<String, String> params, List<String> listFile) {
	    // Like the List overload of upload_file but always indexed, so even a single path is sent
	    // as download[0]; a non-200 body is read and discarded.
	    String result = null;
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, Charset.forName(HTTP.UTF_8));
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 40 * 1000); 
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("charset", HTTP.UTF_8);
			MultipartEntity multipartEntity = new MultipartEntity();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				multipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
			}
			int i = 0;
			for (String path : listFile) {
				ContentBody contentBody = new FileBody(new File(path));
				multipartEntity.addPart("download[" + i + "]", contentBody);
				i++;
			}
			httpPost.setEntity(multipartEntity);
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				String result2 = StringUtils.stringFromStream(is);
				result = result2;
				is.close();
			}else {
				InputStream is = response.getEntity().getContent();
				String result2 = StringUtils.stringFromStream(is);
				is.close();
				result = null;
			}
		} catch (Exception e) {
			result = null;
		}
		if (httpClient != null) {
			ClientConnectionManager manager = httpClient.getConnectionManager();
			if (manager != null) {
				manager.shutdown();
			}
		}
		return result;
	}
	
	// 上传图片(带上满足条件的一张图片)
	public static String upload_files_other(String url, Map<String, String> params,
			List<String> listFile, String filePath) {
		String result = null;
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, Charset.forName(HTTP.UTF_8));
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 40 * 1000); 
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("charset", HTTP.UTF_8);
			MultipartEntity multipartEntity = new MultipartEntity();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				multipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
			}
			// filePath is optional: null or empty skips the my_photo part.
			if (filePath != null && !TextUtils.isEmpty(filePath)) {
				ContentBody contentBody2 = new FileBody(new File(filePath));
				multipartEntity.addPart("my_photo", contentBody2);
			}
			// Numbering here has no brackets, so two paths become download0 and download1.
			int i = 0;
			for (String path : listFile) {
				ContentBody contentBody1 = new FileBody(new File(path));
				multipartEntity.addPart("download" + i, contentBody1);
				i++;
			}
			httpPost.setEntity(multipartEntity);
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				String result2 = StringUtils.stringFromStream(is);
				// Logs the reply body every time, not only when isHttpLog is set.
				Log.e("Files1", result2);
				result = result2;
				is.close();
			}else {
				InputStream is = response.getEntity().getContent();
				String result2 = StringUtils.stringFromStream(is);
				is.close();
				Log.e("Files", result2);
				result = null;
			}
		} catch (Exception e) {
			result = null;
		}
		// Cleanup runs whether execute succeeded or threw.
		if (httpClient != null) {
			ClientConnectionManager manager = httpClient.getConnectionManager();
			if (manager != null) {
				manager.shutdown();
			}
		}
		return result;
	}
	


}
