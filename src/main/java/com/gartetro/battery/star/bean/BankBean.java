package com.gartetro.battery.star.bean;

/**
 * One bank from the server's bank list: id, display name and value.
 */
public class BankBean {

	/**
	 * Not Serializable, so it cannot be passed as a Serializable Intent extra.
	 */
	private String id;
	private String bankName;
	private String bankValue;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankValue(String bankValue) {
		this.bankValue = bankValue;
	}
}
