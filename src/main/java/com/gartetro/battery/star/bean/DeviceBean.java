/*
 * Carries one battery record from a server reply as a mutable, serializable set of strings. It
 * parses and checks nothing, so callers must treat any field as possibly null.
 * BatteryRecyclingBean extends it with its own recycling fields, and both can be written with Java
 * serialization.
 */
package com.gartetro.battery.star.bean;

import java.io.Serializable;

/**
 * One battery as the server reports it: warranty query (status, times, owner, payment status) or
 * repair record (check time, area, result, error code). All values are text as received; fields a
 * reply does not carry stay null.
 */
public class DeviceBean implements Serializable {

	/**
	 * A fixed id keeps streams readable across field changes. On read, fields missing from the
	 * stream stay null and fields the class no longer has are skipped. The subclass declares its
	 * own id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id is separate from idCode. equals and hashCode are not overridden, so two beans for the
	 * same battery compare unequal.
	 */
	private String id;
	private String statuStr;
	private String status;
	private String outOfService;
	private String userName;
	private String userCode;
	private String deviceName;
	private String deviceTypeName;
	private String deviceTypeNo;
	private String usedTime;
	private String serviceTime;
	private String productTime;
	private String idCode;
	private String record_usercode;
	private String record_exists;
	private String payment_status;
	private String areaname;
	private String result;
	private String equidCode;
	private String errorCode;
	private String checkTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setStatuStr(String statuStr) {
		this.statuStr = statuStr;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setOutOfService(String outOfService) {
		this.outOfService = outOfService;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

	public void setDeviceTypeNo(String deviceTypeNo) {
		this.deviceTypeNo = deviceTypeNo;
	}

	public String getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(String usedTime) {
		this.usedTime = usedTime;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getProductTime() {
		return productTime;
	}

	public void setProductTime(String productTime) {
		this.productTime = productTime;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public void setRecord_usercode(String record_usercode) {
		this.record_usercode = record_usercode;
	}

	public void setRecord_exists(String record_exists) {
		this.record_exists = record_exists;
	}

	public String getPayment_status() {
		return payment_status;
	}

	public void setPayment_status(String payment_status) {
		this.payment_status = payment_status;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getEquidCode() {
		return equidCode;
	}

	public void setEquidCode(String equidCode) {
		this.equidCode = equidCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getCheckTime() {
		return checkTime;
	}

	/**
	 * Setters store values as given, so an empty string and null stay distinct and checks on these
	 * fields must handle both.
	 */
	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}
}
