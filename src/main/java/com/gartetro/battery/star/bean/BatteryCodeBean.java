/*
 * Groups four *nums strings (originalnums, bpservicenums, bpnewnums, canybpnums) with two lists.
 * One list holds plain ID code strings. The other holds CodeBean entries, each pairing an ID code
 * with a status.
 */
package com.gartetro.battery.star.bean;

import java.util.ArrayList;
import java.util.List;

public class BatteryCodeBean {

    /**
     * The *nums values are Strings, so any arithmetic on them must parse them first. An unset one
     * is null.
     */
    private String originalnums;
    private String bpservicenums;
    private String bpnewnums;
    private String canybpnums;
    /**
     * Both lists start empty rather than null, so callers can add to them or iterate at once. The
     * setters replace the list object itself, and a null passed in is stored as is.
     */
    private List<String> idCodes = new ArrayList<String>();

    public String getOriginalnums() {
        return originalnums;
    }

    public void setOriginalnums(String originalnums) {
        this.originalnums = originalnums;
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

    public List<String> getIdCodes() {
        return idCodes;
    }

    public void setIdCodes(List<String> idCodes) {
        this.idCodes = idCodes;
    }

    public String getCanybpnums() {
        return canybpnums;
    }

    public void setCanybpnums(String canybpnums) {
        this.canybpnums = canybpnums;
    }
    private List<CodeBean> codeBeans = new ArrayList<CodeBean>();
    public List<CodeBean> getCodeBeans() {
        return codeBeans;
    }

    public void setCodeBeans(List<CodeBean> codeBeans) {
        this.codeBeans = codeBeans;
    }
}
