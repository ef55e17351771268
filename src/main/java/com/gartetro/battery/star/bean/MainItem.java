package com.gartetro.battery.star.bean;

/**
 * One cell of the home page grid: an icon (0 for none), a name and the id that the click handler
 * switches on. Padding cells have icon 0 and an empty name.
 */
public class MainItem {

	private int icon;
	private String itemName;
	/**
	 * This is not necessarily the grid index. It is the id the click handler switches on.
	 */
	private int position;

	public MainItem(int icon, String itemName, int position) {
		this.icon = icon;
		this.itemName = itemName;
		this.position = position;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getItemName() {
		return itemName;
	}

	public int getPosition() {
		return position;
	}
}
