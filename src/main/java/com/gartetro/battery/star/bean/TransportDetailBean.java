/*
 * Holds one transport record as a flat set of String properties, each read and written through a
 * plain getter and setter with no validation, conversion or defaults, apart from idList. Counts,
 * times, codes and messages are all kept as text, so any parsing or formatting is left to the code
 * that fills or reads the bean. Nested records of the same type can hang off list2 and list3,
 * giving a tree of beans that Java serialization writes along with its parent, provided the list
 * implementations are serializable.
 */
package com.gartetro.battery.star.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable so an instance can be passed whole through Java serialization; none of
 * the fields is transient, so every one of them, including the nested lists, is part of the
 * serialized form.
 */
public class TransportDetailBean implements Serializable {
    /**
     * A fixed version ID makes Java serialization match streams by this ID alone: fields added
     * later read back as null and fields no longer present are dropped, instead of the read
     * failing with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every property below starts as null, so readers must handle null for any field never set;
     * none of the setters rejects null or empty text.
     */
    private String id;
    private String phone;
    private String status;
    private String statusStr;
    private String batteryNum;
    private String sendTime;

    /**
     * Count-like fields such as originalnums hold text, not numbers, so a value like "12" must be
     * parsed by whoever reads it, and a non-numeric value is kept exactly as set.
     */
    private String originalnums;
    private String orgName;
    private String transportName;
    private String transportNum;
    private String address;

    private String batteryrecyclingnums;
    private String payNewBattery;
    private String payServiceBattery;
    private String bpnewnums;
    private String bpservicenums;
    private String bpqstime;
    private String cynums;
    private String msgHint;

    private String notexists;
    private String areaName;
    private String username;
    private String usercode;
    private String alreadyybpnums;
    private String canybpnums;
    /**
     * orgname is a separate field from orgName above, each with its own accessors, so writing one
     * leaves the other unchanged and callers must use the one their data source fills.
     */
    private String orgname;
    private String fhcity;
    private String servicenums;
    private String bptime;

    private String notexistsmsg;
    private String newnums;
    private String fcqstime;
    private String waybillname;
    private String waybillnum;

    private String outservicemsg;
    private String transportType;
    private String returnFactorySignTime;
    /**
     * bpnewnums2 is independent of bpnewnums, as bpservicenums2 below is of bpservicenums; nothing
     * here copies or derives one from the other.
     */
    private String bpnewnums2;

    /**
     * Snake_case fields such as new_battery_barcode keep the underscore in their accessor names,
     * so JavaBeans-style introspection sees the property under that exact name.
     */
    private String new_battery_barcode;
    private String fhtime;
    private String bpservicenums2;

    private String allNum;
    private String paymentcounts;

    private String logistics_company;

    private String shnums;
    /**
     * paymentcounts2 is read and written independently of paymentcounts; no accessor keeps the two
     * in step.
     */
    private String paymentcounts2;
    /**
     * waybillnumber is its own field, separate from waybillnum declared earlier.
     */
    private String waybillnumber;
    private String sjnums;

    private String battery_type;
    private String recheck_result;
    /**
     * sende_time is separate from sendTime; setting one never changes the other.
     */
    private String sende_time;
    /**
     * Child records of the same type; both start as null rather than empty, so check for null
     * before iterating, and each child can hold its own list2 and list3, forming a tree of any
     * depth.
     */
    private List<TransportDetailBean> list2;
    private List<TransportDetailBean> list3;
    private String battery_bar_code;

    /**
     * fhCity and userName are distinct from fhcity and username declared earlier; each pair holds
     * two independent values with separate accessors.
     */
    private String fhCity;
    private String signTime;
    private String userName;

    public String getNew_battery_barcode() {
        return new_battery_barcode;
    }

    public void setNew_battery_barcode(String new_battery_barcode) {
        this.new_battery_barcode = new_battery_barcode;
    }

    /**
     * idList is the only property with a non-null default: a new bean starts with an empty
     * ArrayList, so getIdList can be added to at once until setIdList replaces it, possibly with
     * null.
     */
    private List<String> idList = new ArrayList<>();

    public String getPaymentcounts() {
        return paymentcounts;
    }

    public void setPaymentcounts(String paymentcounts) {
        this.paymentcounts = paymentcounts;
    }

    public String getLogistics_company() {
        return logistics_company;
    }

    public void setLogistics_company(String logistics_company) {
        this.logistics_company = logistics_company;
    }

    public String getSende_time() {
        return sende_time;
    }

    public void setSende_time(String sende_time) {
        this.sende_time = sende_time;
    }

    public String getBpnewnums2() {
        return bpnewnums2;
    }

    public void setBpnewnums2(String bpnewnums2) {
        this.bpnewnums2 = bpnewnums2;
    }

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    public String getBpservicenums2() {
        return bpservicenums2;
    }

    public void setBpservicenums2(String bpservicenums2) {
        this.bpservicenums2 = bpservicenums2;
    }

    public String getBattery_type() {
        return battery_type;
    }

    public void setBattery_type(String battery_type) {
        this.battery_type = battery_type;
    }

    public String getWaybillnumber() {
        return waybillnumber;
    }

    public void setWaybillnumber(String waybillnumber) {
        this.waybillnumber = waybillnumber;
    }

    public String getRecheck_result() {
        return recheck_result;
    }

    public void setRecheck_result(String recheck_result) {
        this.recheck_result = recheck_result;
    }

    public String getAlreadyybpnums() {
        return alreadyybpnums;
    }

    public void setAlreadyybpnums(String alreadyybpnums) {
        this.alreadyybpnums = alreadyybpnums;
    }

    public String getFhcity() {
        return fhcity;
    }

    public void setFhcity(String fhcity) {
        this.fhcity = fhcity;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFhtime() {
        return fhtime;
    }

    public void setFhtime(String fhtime) {
        this.fhtime = fhtime;
    }

    public String getWaybillnum() {
        return waybillnum;
    }

    public void setWaybillnum(String waybillnum) {
        this.waybillnum = waybillnum;
    }

    public String getShnums() {
        return shnums;
    }

    public void setShnums(String shnums) {
        this.shnums = shnums;
    }

    public String getFcqstime() {
        return fcqstime;
    }

    public void setFcqstime(String fcqstime) {
        this.fcqstime = fcqstime;
    }

    public String getWaybillname() {
        return waybillname;
    }

    public void setWaybillname(String waybillname) {
        this.waybillname = waybillname;
    }

    public String getCanybpnums() {
        return canybpnums;
    }

    public void setCanybpnums(String canybpnums) {
        this.canybpnums = canybpnums;
    }

    /**
     * Returns the bean's own list, not a copy, so adding to the result changes this bean's state,
     * and any other holder of the same list sees the change.
     */
    public List<String> getIdList() {
        return idList;
    }

    /**
     * Stores the given reference as is; later changes to the caller's list show up here, and
     * passing null discards the default empty list.
     */
    public void setIdList(List<String> idList) {
        this.idList = idList;
    }

    public String getOriginalnums() {
        return originalnums;
    }

    public void setOriginalnums(String originalnums) {
        this.originalnums = originalnums;
    }

    public String getCynums() {
        return cynums;
    }

    public void setCynums(String cynums) {
        this.cynums = cynums;
    }

    public String getMsgHint() {
        return msgHint;
    }

    public void setMsgHint(String msgHint) {
        this.msgHint = msgHint;
    }

    public String getNotexists() {
        return notexists;
    }

    public void setNotexists(String notexists) {
        this.notexists = notexists;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getBpservicenums() {
        return bpservicenums;
    }

    public void setBpservicenums(String bpservicenums) {
        this.bpservicenums = bpservicenums;
    }

    public String getBpnewnums() {
        return bpnewnums;
    }

    public void setBpnewnums(String bpnewnums) {
        this.bpnewnums = bpnewnums;
    }

    public String getBpqstime() {
        return bpqstime;
    }

    public void setBpqstime(String bpqstime) {
        this.bpqstime = bpqstime;
    }

    public String getBptime() {
        return bptime;
    }

    public void setBptime(String bptime) {
        this.bptime = bptime;
    }

    public String getAllNum() {
        return allNum;
    }

    public void setAllNum(String allNum) {
        this.allNum = allNum;
    }

    public String getServicenums() {
        return servicenums;
    }

    public void setServicenums(String servicenums) {
        this.servicenums = servicenums;
    }

    public String getOutservicemsg() {
        return outservicemsg;
    }

    public void setOutservicemsg(String outservicemsg) {
        this.outservicemsg = outservicemsg;
    }

    public String getSjnums() {
        return sjnums;
    }

    public void setSjnums(String sjnums) {
        this.sjnums = sjnums;
    }

    public String getNotexistsmsg() {
        return notexistsmsg;
    }

    public void setNotexistsmsg(String notexistsmsg) {
        this.notexistsmsg = notexistsmsg;
    }

    public String getNewnums() {
        return newnums;
    }

    public void setNewnums(String newnums) {
        this.newnums = newnums;
    }

    public String getReturnFactorySignTime() {
        return returnFactorySignTime;
    }

    public void setReturnFactorySignTime(String returnFactorySignTime) {
        this.returnFactorySignTime = returnFactorySignTime;
    }

    public String getPayServiceBattery() {
        return payServiceBattery;
    }

    public void setPayServiceBattery(String payServiceBattery) {
        this.payServiceBattery = payServiceBattery;
    }

    public String getPayNewBattery() {
        return payNewBattery;
    }

    public void setPayNewBattery(String payNewBattery) {
        this.payNewBattery = payNewBattery;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFhCity() {
        return fhCity;
    }

    public void setFhCity(String fhCity) {
        this.fhCity = fhCity;
    }

    /**
     * id is plain text with no uniqueness or format check; two beans with the same id are still
     * unequal objects, because equals and hashCode are not overridden.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Setting status leaves statusStr as it was; the bean keeps no link between the two.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getBatteryNum() {
        return batteryNum;
    }

    public void setBatteryNum(String batteryNum) {
        this.batteryNum = batteryNum;
    }

    public String getTransportName() {
        return transportName;
    }

    public void setTransportName(String transportName) {
        this.transportName = transportName;
    }

    public String getTransportNum() {
        return transportNum;
    }

    public void setTransportNum(String transportNum) {
        this.transportNum = transportNum;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBatteryrecyclingnums() {
        return batteryrecyclingnums;
    }

    public void setBatteryrecyclingnums(String batteryrecyclingnums) {
        this.batteryrecyclingnums = batteryrecyclingnums;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public String getPaymentcounts2() {
        return paymentcounts2;
    }

    public void setPaymentcounts2(String paymentcounts2) {
        this.paymentcounts2 = paymentcounts2;
    }

    /**
     * Returns the stored reference, so changes made through it alter this bean's children; it is
     * null until setList2 is called.
     */
    public List<TransportDetailBean> getList2() {
        return list2;
    }

    /**
     * Keeps the caller's list rather than copying it, so after the call the caller and this bean
     * share one list.
     */
    public void setList2(List<TransportDetailBean> list2) {
        this.list2 = list2;
    }

    public List<TransportDetailBean> getList3() {
        return list3;
    }

    /**
     * Like setList2, stores the reference itself, so list3 and the caller's list are the same
     * object afterwards.
     */
    public void setList3(List<TransportDetailBean> list3) {
        this.list3 = list3;
    }

    public String getBattery_bar_code() {
        return battery_bar_code;
    }

    /**
     * battery_bar_code is separate from new_battery_barcode; each changes only through its own
     * setter.
     */
    public void setBattery_bar_code(String battery_bar_code) {
        this.battery_bar_code = battery_bar_code;
    }
}
