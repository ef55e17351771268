/*
 * Holds one check record as twenty-one String fields with plain getters and setters and no
 * conversion, checking or defaults, so every field is null until its setter runs and each getter
 * returns exactly the reference last stored.
 */
package com.gartetro.battery.star.bean;

/**
 * The full record of one repair check, as text: buyer and car, battery and box codes, check time,
 * error codes, results and status.
 */
public class MaintranDetailBean {

	/**
	 * The id is kept as text rather than a number, so no parsing happens here and no format is
	 * enforced.
	 */
	private String id;
	private String areaname;
	private String buyername;
	private String carname;
	private String cartype;
	private String checktime;
	/**
	 * customerName, buyername and userName are three distinct fields; none falls back to another
	 * when it is null.
	 */
	private String customerName;
	private String equidcode;
	/**
	 * errorCode and errorcodestr are separate fields; setting one never fills or changes the
	 * other, so whoever fills the bean must set both when both are shown.
	 */
	private String errorCode;
	private String errorcodestr;
	private String productTypeNo;
	private String changeStr;
	private String returnStr;
	private String boxcode;
	/**
	 * phone and phone2 are independent; either may be null while the other is set.
	 */
	private String phone;
	private String phone2;
	private String result;
	/**
	 * result and loadResult are stored separately and neither is derived from the other.
	 */
	private String loadResult;
	/**
	 * status and statusStr are two separate strings; nothing here keeps them in step, so changing
	 * status leaves statusStr as it was.
	 */
	private String status;
	private String statusStr;
	private String userName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getBuyername() {
		return buyername;
	}

	public void setBuyername(String buyername) {
		this.buyername = buyername;
	}

	public String getCarname() {
		return carname;
	}

	public void setCarname(String carname) {
		this.carname = carname;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	public String getChecktime() {
		return checktime;
	}

	public void setChecktime(String checktime) {
		this.checktime = checktime;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getEquidcode() {
		return equidcode;
	}

	public void setEquidcode(String equidcode) {
		this.equidcode = equidcode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorcodestr() {
		return errorcodestr;
	}

	public void setErrorcodestr(String errorcodestr) {
		this.errorcodestr = errorcodestr;
	}

	public String getProductTypeNo() {
		return productTypeNo;
	}

	public void setProductTypeNo(String productTypeNo) {
		this.productTypeNo = productTypeNo;
	}

	public String getChangeStr() {
		return changeStr;
	}

	public void setChangeStr(String changeStr) {
		this.changeStr = changeStr;
	}

	public String getReturnStr() {
		return returnStr;
	}

	public void setReturnStr(String returnStr) {
		this.returnStr = returnStr;
	}

	public String getBoxcode() {
		return boxcode;
	}

	public void setBoxcode(String boxcode) {
		this.boxcode = boxcode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getLoadResult() {
		return loadResult;
	}

	public void setLoadResult(String loadResult) {
		this.loadResult = loadResult;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
