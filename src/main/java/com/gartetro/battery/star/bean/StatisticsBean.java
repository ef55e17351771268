/*
 * Serializable set of totals. It holds changed counts for one month, three months and all time,
 * bp_nums and received_nums, and two money amounts, ems_money and batteryrecycling_money.
 */
package com.gartetro.battery.star.bean;

import java.io.Serializable;

public class StatisticsBean implements Serializable {

	private static final long serialVersionUID = 1L;


	/**
	 * Counts are primitive int, so an unset count reads as 0 rather than null.
	 */
	private int threemonths_changed_nums;
	private int month_changed_nums;
	/**
	 * Amounts are primitive double, so an unset amount reads as 0.0.
	 */
	private double ems_money;
	private int bp_nums;
	private int received_nums;
	private int all_changed_nums;
	private double batteryrecycling_money;


	public int getThreemonths_changed_nums() {
		return threemonths_changed_nums;
	}

	public void setThreemonths_changed_nums(int threemonths_changed_nums) {
		this.threemonths_changed_nums = threemonths_changed_nums;
	}

	public int getMonth_changed_nums() {
		return month_changed_nums;
	}

	public void setMonth_changed_nums(int month_changed_nums) {
		this.month_changed_nums = month_changed_nums;
	}

	public double getEms_money() {
		return ems_money;
	}

	public void setEms_money(double ems_money) {
		this.ems_money = ems_money;
	}

	public int getBp_nums() {
		return bp_nums;
	}

	public void setBp_nums(int bp_nums) {
		this.bp_nums = bp_nums;
	}

	public int getReceived_nums() {
		return received_nums;
	}

	public void setReceived_nums(int received_nums) {
		this.received_nums = received_nums;
	}

	public int getAll_changed_nums() {
		return all_changed_nums;
	}

	public void setAll_changed_nums(int all_changed_nums) {
		this.all_changed_nums = all_changed_nums;
	}

	public double getBatteryrecycling_money() {
		return batteryrecycling_money;
	}

	public void setBatteryrecycling_money(double batteryrecycling_money) {
		this.batteryrecycling_money = batteryrecycling_money;
	}
}
