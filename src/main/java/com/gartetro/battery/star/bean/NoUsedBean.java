/*
 * Serializable per-bar-code record with two flags, checkNormal and serviceBattery.
 */
package com.gartetro.battery.star.bean;

import java.io.Serializable;

public class NoUsedBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String barCode;
	/**
	 * checkNormal starts true while serviceBattery starts false. A fresh bean therefore reads as
	 * normal and not a service battery until a setter changes it.
	 */
	private boolean checkNormal = true; 
	private boolean serviceBattery;

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public boolean isCheckNormal() {
		return checkNormal;
	}

	public void setCheckNormal(boolean checkNormal) {
		this.checkNormal = checkNormal;
	}

	public boolean isServiceBattery() {
		return serviceBattery;
	}

	public void setServiceBattery(boolean serviceBattery) {
		this.serviceBattery = serviceBattery;
	}
	
	
}
