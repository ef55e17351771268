/*
 * Serializable record of one battery recycling entry. It holds identifiers for the record, the
 * user and the ID code, a money value, two status fields and three time fields. Every field is a
 * String, so parsing amounts or times is left to the callers.
 */
package com.gartetro.battery.star.bean;

import java.io.Serializable;

public class BatteryRecyclingRecordBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String bpstatus;
    private String usercode;
    private String idcode;
    /**
     * Stored as a String with no checks, so a null or non-numeric value passes through unchanged.
     */
    private String money;
    private String returnstatus;
    /**
     * signtime, bptime and recovertime are plain strings, and this class enforces no format on
     * them.
     */
    private String signtime;
    private String bptime;
    private String recovertime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBpstatus() {
        return bpstatus;
    }

    public void setBpstatus(String bpstatus) {
        this.bpstatus = bpstatus;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getIdcode() {
        return idcode;
    }

    public void setIdcode(String idcode) {
        this.idcode = idcode;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getReturnstatus() {
        return returnstatus;
    }

    public void setReturnstatus(String returnstatus) {
        this.returnstatus = returnstatus;
    }

    public String getSigntime() {
        return signtime;
    }

    public void setSigntime(String signtime) {
        this.signtime = signtime;
    }

    public String getBptime() {
        return bptime;
    }

    public void setBptime(String bptime) {
        this.bptime = bptime;
    }

    public String getRecovertime() {
        return recovertime;
    }

    public void setRecovertime(String recovertime) {
        this.recovertime = recovertime;
    }
}
