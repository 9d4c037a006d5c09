/*
 * Plain mutable row with public fields and no checks; callers toggle selected directly.
 */
package com.brarador.buddhas.dialog;

/**
 * 法脉多选列表的一行：selected 为 1 表示选中。
 */
public class InheritObject {
	public int id;
	public String title;
	public int selected;

	public InheritObject(int id, String title, int selected) {
		this.id = id;
		this.title = title;
		this.selected = selected;
	}
}
