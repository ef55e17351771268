package com.gartetro.battery.star.bean;

/**
 * One logistics company from the server's list: id, display text and value.
 */
public class TransportBean {

	private String id;
	private String text;
	/**
	 * id, text and value are independent strings, and none is derived from another.
	 */
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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
}
