/*
 * Runs on its own thread and posts each crash report file in a directory to the error endpoint.
 * Files the server accepts are renamed with an upload.txt suffix so later runs skip them. Reports
 * are sent one after another, and the first exception from any send stops the rest of the run.
 */
package com.brarador.buddhas.tools;

import android.util.Log;

import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CrashReporter extends Thread {
	
	final String filedir;
	final String version;
	
	public CrashReporter(String filedir, String version){
		
		this.filedir = filedir;
		this.version = version;
		
	}

	@Override
	public void run(){
		
		try{
			
			List<String> tasklist = new ArrayList<String>();
			File fileDir = new File(filedir);
			File[] files = fileDir.listFiles();
			// listFiles returns null when the path is not a readable directory; that throws here,
			// is caught below, and ends the run.
			if(files.length > 0){
				for(File file : files){
					// Files already renamed after a successful upload end with upload.txt and are
					// skipped.
					if(!file.getName().endsWith("upload.txt")){
						tasklist.add(file.getAbsolutePath());
					}
				}
				for(String filepath : tasklist){
					sendError(filepath);
				}
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void sendError(String filepath) throws Exception{

		File file = new File(filepath);
		// For crash1.txt the key is "crash1", and the sent file becomes crash1upload.txt.
		String key = file.getName().replace(".txt", "");
		String error = StringUtils.stringFromFile(filepath);
		
		JSONObject json = new JSONObject();
		json.put("bugkey", 0);
		json.put("phonetype", 2);
		json.put("version", version);
		json.put("exception", error);
		
		String backContent = HttpSubtask.executePost(null, 0, Constants.API_ERROR_UPDATE, false, json);
		
		Log.i("---", "debug");
		
		JSONObject bJson = new JSONObject(backContent);
		int error_code = bJson.getInt("error_code");
		// A nonzero error_code leaves the file in place, so it is sent again on the next run.
		if(error_code == 0){

			// mark the report as sent by renaming it
			file = new File(filepath);
			String newpath = file.getParent() + "/" + key + "upload.txt";
			file.renameTo(new File(newpath));
		}
		
		
		
	}
	
	
}
