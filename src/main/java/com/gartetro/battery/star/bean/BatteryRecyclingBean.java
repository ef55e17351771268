package com.gartetro.battery.star.bean;

/**
 * A battery queried for recycling: the device data plus the recycling message, price and status
 * ("1" means recycling is not allowed).
 */
public class BatteryRecyclingBean extends DeviceBean {

	private static final long serialVersionUID = 1L;

	private String recyclingmsg;
	/**
	 * The price is kept as text and must be parsed before any arithmetic.
	 */
	private String recyclingprice;
	/**
	 * Compared as a string, so check with "1".equals(...), not as a number.
	 */
	private String recyclingstatus;

	public String getRecyclingmsg() {
		return recyclingmsg;
	}

	public void setRecyclingmsg(String recyclingmsg) {
		this.recyclingmsg = recyclingmsg;
	}

	public String getRecyclingprice() {
		return recyclingprice;
	}

	public void setRecyclingprice(String recyclingprice) {
		this.recyclingprice = recyclingprice;
	}

	public String getRecyclingstatus() {
		return recyclingstatus;
	}

	public void setRecyclingstatus(String recyclingstatus) {
		this.recyclingstatus = recyclingstatus;
	}
}
