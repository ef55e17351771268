/*
 * Serializable bean carrying one advertisement URL string, with serialVersionUID fixed at 1.
 */
package com.gartetro.battery.star.bean;

import java.io.Serializable;

public class Advertisement implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String advertisementUrl;

	public String getAdvertisementUrl() {
		return advertisementUrl;
	}

	public void setAdvertisementUrl(String advertisementUrl) {
		this.advertisementUrl = advertisementUrl;
	}
	
}
