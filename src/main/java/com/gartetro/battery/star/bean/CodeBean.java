/*
 * Pairs one ID code with a status string; instances are the elements of BatteryCodeBean's
 * codeBeans list.
 */
package com.gartetro.battery.star.bean;

public class CodeBean {
    private String idcode;
    private String codeStatus;

    public String getIdcode() {
        return idcode;
    }

    public void setIdcode(String idcode) {
        this.idcode = idcode;
    }

    public String getCodeStatus() {
        return codeStatus;
    }

    public void setCodeStatus(String codeStatus) {
        this.codeStatus = codeStatus;
    }
}
