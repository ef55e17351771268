/*
 * Serializable holder of seven String fields with plain accessors and no logic, so a serialized
 * instance restores with the same values it had.
 */
package com.gartetro.battery.star.bean;

import java.io.Serializable;

/**
 * The organisation a return shipment goes to: name, id, address, post code, phone, contact and
 * status.
 */
public class OrgInfo implements Serializable {

	/**
	 * The fixed UID lets serialized copies be read after recompiling; changing a field's type
	 * while keeping it makes older copies fail to load, and a renamed field reads back as null.
	 */
	private static final long serialVersionUID = 1L;

	private String orgidStr;
	private String orgname;
	private String address;
	private String postalcode;
	private String phone;
	private String username;
	private String status;

	public String getOrgidStr() {
		return orgidStr;
	}

	public void setOrgidStr(String orgidStr) {
		this.orgidStr = orgidStr;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostalcode() {
		return postalcode;
	}

	public void setPostalcode(String postalcode) {
		this.postalcode = postalcode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
