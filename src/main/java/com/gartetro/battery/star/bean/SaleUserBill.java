/*
 * Holds eighteen String fields with plain getters and setters and no parsing or checks, so each
 * field is null until set and values such as bankaccount keep any leading zeros or spaces they
 * came with.
 */
package com.gartetro.battery.star.bean;

/**
 * A dealer's VAT invoice details: billing names and type, unit, tax number, registered address and
 * phone, bank, invoice receiver and address, the four uploaded pictures and the review status.
 */
public class SaleUserBill {

	private String usercode;
	/**
	 * billname1 and billname2 are independent fields; neither is copied from or checked against
	 * the other.
	 */
	private String billname1;
	private String billname2;
	/**
	 * billtype is a String, so any code compared against it must compare text, not numbers.
	 */
	private String billtype;
	private String unitname;
	private String nsrcode;
	private String regaddress;
	private String regphone;
	/**
	 * bankdeposit and bankaccount are stored as given; no format or length is checked.
	 */
	private String bankdeposit;
	private String bankaccount;
	private String invoicename;
	private String calltaker;
	/**
	 * invoiceaddress is separate from regaddress; setting one leaves the other unchanged.
	 */
	private String invoiceaddress;
	/**
	 * pic1 to pic4 are four separate slots, each independently null or set; nothing here counts
	 * them or requires all four.
	 */
	private String pic1;
	private String pic2;
	private String pic3;
	private String pic4;
	/**
	 * status is free text; this class does not restrict it to any set of values.
	 */
	private String status;

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getBillname1() {
		return billname1;
	}

	public void setBillname1(String billname1) {
		this.billname1 = billname1;
	}

	public String getBillname2() {
		return billname2;
	}

	public void setBillname2(String billname2) {
		this.billname2 = billname2;
	}

	public String getBilltype() {
		return billtype;
	}

	public void setBilltype(String billtype) {
		this.billtype = billtype;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public String getNsrcode() {
		return nsrcode;
	}

	public void setNsrcode(String nsrcode) {
		this.nsrcode = nsrcode;
	}

	public String getRegaddress() {
		return regaddress;
	}

	public void setRegaddress(String regaddress) {
		this.regaddress = regaddress;
	}

	public String getRegphone() {
		return regphone;
	}

	public void setRegphone(String regphone) {
		this.regphone = regphone;
	}

	public String getBankdeposit() {
		return bankdeposit;
	}

	public void setBankdeposit(String bankdeposit) {
		this.bankdeposit = bankdeposit;
	}

	public String getBankaccount() {
		return bankaccount;
	}

	public void setBankaccount(String bankaccount) {
		this.bankaccount = bankaccount;
	}

	public String getInvoicename() {
		return invoicename;
	}

	public void setInvoicename(String invoicename) {
		this.invoicename = invoicename;
	}

	public String getCalltaker() {
		return calltaker;
	}

	public void setCalltaker(String calltaker) {
		this.calltaker = calltaker;
	}

	public String getInvoiceaddress() {
		return invoiceaddress;
	}

	public void setInvoiceaddress(String invoiceaddress) {
		this.invoiceaddress = invoiceaddress;
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}

	public String getPic4() {
		return pic4;
	}

	public void setPic4(String pic4) {
		this.pic4 = pic4;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
