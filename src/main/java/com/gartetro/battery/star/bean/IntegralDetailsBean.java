/*
 * Serializable entry for one points change. It holds the change type and type name, the points
 * gained this time, the running total and an overflow value. It also holds the user code, a
 * remark, a status, the creation time, and the order, check-in or return record the change links
 * to.
 */
package com.gartetro.battery.star.bean;

import java.io.Serializable;

public class IntegralDetailsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every field, points and time included, is a String, so numeric or date work must parse it
     * first. Unset fields are null.
     */
    private String id;// 积分详情id
    private String integrals_type;// 积分类型
    private String integrals_type_name;// 类型名称
    private String integrals;// 本次获得的积分
    private String all_integrals;// 总积分
    private String overflow_integral;
    private String usercode;// 用户编码
    private String remark;// 备注
    private String status;// 记录状态
    private String c_time;// 创建时间
    /**
     * order_id, testupload_id and batteryrecycling_id are independent. The class does not require
     * that exactly one of them be set.
     */
    private String order_id;//订单号
    private String testupload_id;//打卡时的标识
    private String batteryrecycling_id;// 归还时的标识


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTestupload_id() {
        return testupload_id;
    }

    public void setTestupload_id(String testupload_id) {
        this.testupload_id = testupload_id;
    }

    public String getOverflow_integral() {
        return overflow_integral;
    }

    public void setOverflow_integral(String overflow_integral) {
        this.overflow_integral = overflow_integral;
    }

    public String getIntegrals() {
        return integrals;
    }

    public void setIntegrals(String integrals) {
        this.integrals = integrals;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the stored string as is; no date formatting happens here.
     */
    public String getC_time() {

        return c_time;
    }

    public void setC_time(String c_time) {
        this.c_time = c_time;
    }

    public String getAll_integrals() {
        return all_integrals;
    }

    public void setAll_integrals(String all_integrals) {
        this.all_integrals = all_integrals;
    }

    public String getIntegrals_type() {
        return integrals_type;
    }

    public void setIntegrals_type(String integrals_type) {
        this.integrals_type = integrals_type;
    }

    public String getIntegrals_type_name() {
        return integrals_type_name;
    }

    public void setIntegrals_type_name(String integrals_type_name) {
        this.integrals_type_name = integrals_type_name;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getBatteryrecycling_id() {
        return batteryrecycling_id;
    }

    public void setBatteryrecycling_id(String batteryrecycling_id) {
        this.batteryrecycling_id = batteryrecycling_id;
    }
}
