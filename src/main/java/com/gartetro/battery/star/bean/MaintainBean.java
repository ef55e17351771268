package com.gartetro.battery.star.bean;

import java.util.ArrayList;

/**
 * One month of repair records: year, month, the total for the month and the records themselves.
 * deviceBeans starts empty and is the live list, so callers may append to it.
 */
public class MaintainBean {

	/**
	 * Initialised here so the getter does not return null unless setDeviceBeans is given null. The
	 * getter hands out this same list, so appends change the bean.
	 */
	private ArrayList<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();
	private int month;
	private int year;
	private int total;

	public ArrayList<DeviceBean> getDeviceBeans() {
		return deviceBeans;
	}

	public void setDeviceBeans(ArrayList<DeviceBean> deviceBeans) {
		this.deviceBeans = deviceBeans;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
