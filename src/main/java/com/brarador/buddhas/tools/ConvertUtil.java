/*
 * Parses numbers from strings, returning the given default when the string is null, empty or
 * unparseable.
 */
package com.brarador.buddhas.tools;

import android.text.TextUtils;

public class ConvertUtil {

	public static float convertToFloat(String str, float def_value){
		float num = def_value;
		if(!TextUtils.isEmpty(str)){
			try {
				// Malformed text such as "1.2.3" throws here and is ignored, which leaves
				// def_value.
				num = Float.parseFloat(str);
			} catch (Exception e){
				
			}
		}
		return num;		
	}
	
	public static double convertToDouble(String str, double def_value){
		double num = def_value;
		if(!TextUtils.isEmpty(str)){
			try {
				num = Double.parseDouble(str);
			} catch (Exception e){
				
			}
		}
		return num;		
	}
	
	public static int convertToInt(String str, int def_value){
		int num = def_value;
		if(!TextUtils.isEmpty(str)){
			// Out-of-range text such as "3000000000" also throws and falls back to def_value.
			try {
				num = Integer.parseInt(str);
			} catch (Exception e){
				
			}
		}
		return num;		
	}
	
}
