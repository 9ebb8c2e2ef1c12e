/*
 * Plain holder for three integers (a drop id, a drop key and a drag view position), each read and
 * written through its own getter and setter, with no checks of its own.
 */
package com.obvalia.prescription.util;

public class DragDropInfo {
	private int drop_id;
	private int drop_key;
	private int drag_view_position;

	public int getDrop_id() {
		return drop_id;
	}

	public void setDrop_id(int drop_id) {
		this.drop_id = drop_id;
	}

	public int getDrag_view_position() {
		return drag_view_position;
	}

	public void setDrag_view_position(int drag_view_position) {
		this.drag_view_position = drag_view_position;
	}

	public int getDrop_key() {
		return drop_key;
	}

	public void setDrop_key(int drop_key) {
		this.drop_key = drop_key;
	}

}
