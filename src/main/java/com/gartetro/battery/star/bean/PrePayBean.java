/*
 * Serializable row holding user name, area name and user code, plus four *nums strings: bpnewnums,
 * bpservicenums, notreturnnums and bpnums.
 */
package com.gartetro.battery.star.bean;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the serialization runtime derives one from the class shape.
 * Adding or removing a field changes that derived value.
 */
public class PrePayBean implements Serializable {
    private String userName;
    private String areaName;
    private String bpnewnums;
    private String bpservicenums;
    private String notreturnnums;
    private String bpnums;
    private String usercode;

    public String getNotreturnnums() {
        return notreturnnums;
    }

    public void setNotreturnnums(String notreturnnums) {
        this.notreturnnums = notreturnnums;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getBpnewnums() {
        return bpnewnums;
    }

    public void setBpnewnums(String bpnewnums) {
        this.bpnewnums = bpnewnums;
    }

    public String getBpservicenums() {
        return bpservicenums;
    }

    public void setBpservicenums(String bpservicenums) {
        this.bpservicenums = bpservicenums;
    }

    public String getBpnums() {
        return bpnums;
    }

    public void setBpnums(String bpnums) {
        this.bpnums = bpnums;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }
}
