/*
 * Pairs a Bluetooth device's name with its address as two plain strings that start null; nothing
 * here checks or formats them.
 */
package com.gartetro.battery.star.bean;

/**
 * One remembered Bluetooth tester, a row of table blue_tooth_list.
 */
public class BlueToothBean {

	private String blueToothName;
	private String blueToothAddress;

	public String getBlueToothName() {
		return blueToothName;
	}

	public void setBlueToothName(String blueToothName) {
		this.blueToothName = blueToothName;
	}

	public String getBlueToothAddress() {
		return blueToothAddress;
	}

	public void setBlueToothAddress(String blueToothAddress) {
		this.blueToothAddress = blueToothAddress;
	}
}
