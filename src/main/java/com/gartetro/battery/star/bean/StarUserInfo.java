/*
 * Holds one account as twenty-seven String fields plus a list of CarInfo objects, with plain
 * accessors and no logic, so every String stays null until set and nothing converts or validates
 * it; several of these fields match user_account columns, which the database helper also declares
 * as text.
 */
package com.gartetro.battery.star.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account (or a stored one) with its profile, payment and third-party login data.
 * Every value is kept as the text the server or the database gave; carInfos starts as an empty
 * list so callers can iterate it before anything is set.
 */
public class StarUserInfo {

	private String userCode;
	private String userName;
	/**
	 * userPwd corresponds to the text column user_pwd of user_account; the value is stored
	 * unchanged.
	 */
	private String userPwd;
	private String userPhone;
	/**
	 * userId, userCode, pid, orgId and areaId are all text, so identifiers are compared as strings
	 * and keep leading zeros.
	 */
	private String userId;
	private String pid;
	private String orgId;
	private String areaId;
	/**
	 * area and areaId are separate; setting one never fills the other.
	 */
	private String area;
	private String deviceNumber;
	private String createTime;
	private String address;
	private String email;
	private String userIdentityCard;
	private String userType;
	/**
	 * cardType, bankCard, bankName and bankUserName are independent text fields with no
	 * cross-check.
	 */
	private String cardType;
	private String bankCard;
	private String bankName;
	private String bankUserName;
	private String taobaoCard;
	private String taobaoUserName;
	private String receiver;
	private String actingbrand;
	/**
	 * qqopenid and wxopenid match the text columns of the same names in user_account; each may be
	 * null independently of the other.
	 */
	private String qqopenid;
	private String wxopenid;
	/**
	 * rememberPwd and autoLogin are Strings, not booleans, as are the remember_pwd and auto_login
	 * columns, so any test on them is a text comparison and null must be handled apart from any
	 * false-like value.
	 */
	private String rememberPwd;
	private String autoLogin;
	/** 代理品牌 */
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(String deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserIdentityCard() {
		return userIdentityCard;
	}

	public void setUserIdentityCard(String userIdentityCard) {
		this.userIdentityCard = userIdentityCard;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankUserName() {
		return bankUserName;
	}

	public void setBankUserName(String bankUserName) {
		this.bankUserName = bankUserName;
	}

	public String getTaobaoCard() {
		return taobaoCard;
	}

	public void setTaobaoCard(String taobaoCard) {
		this.taobaoCard = taobaoCard;
	}

	public String getTaobaoUserName() {
		return taobaoUserName;
	}

	public void setTaobaoUserName(String taobaoUserName) {
		this.taobaoUserName = taobaoUserName;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getActingbrand() {
		return actingbrand;
	}

	public void setActingbrand(String actingbrand) {
		this.actingbrand = actingbrand;
	}

	public String getQqopenid() {
		return qqopenid;
	}

	public void setQqopenid(String qqopenid) {
		this.qqopenid = qqopenid;
	}

	public String getWxopenid() {
		return wxopenid;
	}

	public void setWxopenid(String wxopenid) {
		this.wxopenid = wxopenid;
	}

	public String getRememberPwd() {
		return rememberPwd;
	}

	public void setRememberPwd(String rememberPwd) {
		this.rememberPwd = rememberPwd;
	}

	public String getAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(String autoLogin) {
		this.autoLogin = autoLogin;
	}

	/**
	 * Returns the live list itself, not a copy, so adding to the result changes this object; it
	 * starts empty, but returns null after setCarInfos(null).
	 */
	public List<CarInfo> getCarInfos() {
		return carInfos;
	}

	/**
	 * Replaces the list reference without copying, so later changes to the caller's list show
	 * through this object.
	 */
	public void setCarInfos(List<CarInfo> carInfos) {
		this.carInfos = carInfos;
	}
}
