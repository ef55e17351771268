/*
 * Pairs a display name with an int value for one user type, built either empty through the no-arg
 * constructor or filled through the two-argument one.
 */
package com.gartetro.battery.star.bean;

import java.io.Serializable;

public class UserType implements Serializable{
	private static final long serialVersionUID = 1L;
	private String userTypeName;//用户类型名称
	/**
	 * Defaults to 0 when the no-arg constructor is used.
	 */
	private int userTypeValue;//用户类型值
	public UserType() {
		super();
	}
	public UserType(String userTypeName, int userTypeValue) {
		super();
		this.userTypeName = userTypeName;
		this.userTypeValue = userTypeValue;
	}
	public String getUserTypeName() {
		return userTypeName;
	}
	public void setUserTypeName(String userTypeName) {
		this.userTypeName = userTypeName;
	}
	public int getUserTypeValue() {
		return userTypeValue;
	}
	public void setUserTypeValue(int userTypeValue) {
		this.userTypeValue = userTypeValue;
	}
	
}
