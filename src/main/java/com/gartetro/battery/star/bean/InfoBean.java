/*
 * Message text plus a boolean flag named iseerror, both settable through either constructor or
 * setters.
 */
package com.gartetro.battery.star.bean;

public class InfoBean {
    private String info;
    private boolean iseerror;
    /**
     * Leaves info null and iseerror false.
     */
    public InfoBean(){}
    public InfoBean(String info ,boolean iseerror){
        this.info = info;
        this.iseerror = iseerror;
    }
    public void setInfo(String msg){
        this.info = msg;
    }
    public String getInfo(){
        return this.info;
    }

    public boolean isIseerror() {
        return iseerror;
    }

    public void setIseerror(boolean iseerror) {
        this.iseerror = iseerror;
    }
}
