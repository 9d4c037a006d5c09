/*
 * Holds one city: its id, display name and the index letter used for sorting.
 */
package com.brarador.buddhas.tools;

public class CityObject {
	
	public int cid;
	public String name;
	public String firstChar;

	public CityObject(int cid, String name, String firstChar){
		
		this.cid = cid;
		this.name = name;
		this.firstChar = firstChar;
		
	}
	
	
	
}
