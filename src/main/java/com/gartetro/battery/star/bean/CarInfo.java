package com.gartetro.battery.star.bean;

import java.io.Serializable;

/**
 * One vehicle brand: its display text, its value (the id sent to the server) and whether it is
 * ticked in the brand picker.
 */
public class CarInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text;
	private String value;
	/**
	 * Defaults to false, so a brand starts unticked. The flag is serialized with the list when it
	 * goes to the picker and back.
	 */
	private boolean checked;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
