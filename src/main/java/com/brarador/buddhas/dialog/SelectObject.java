/*
 * Mutable item for selection lists: an id, display text, a selected flag that starts false, and a
 * price that the two-argument constructor leaves at 0.
 */
package com.brarador.buddhas.dialog;

public class SelectObject {
	public int id;
	public String content;
	public boolean isSelect;
	public int price;
	
	public SelectObject(int id, String content) {
		this.id = id;
		this.content = content;
		isSelect = false;
	}

	public SelectObject(int id, String content, int price) {
		this.id = id;
		this.content = content;
		this.price = price;
		isSelect = false;
	}
}
