/*
 * Serializable snapshot of one user's points. It holds a total and the amounts from check-ins,
 * purchases, spending, additions and deletions, along with an id, a user code and a status string.
 */
package com.gartetro.battery.star.bean;

import java.io.Serializable;

public class IntegralBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every numeric field is a boxed Long, so each starts null rather than 0. Unboxing an unset
     * one into a long throws NullPointerException.
     */
    private Long id;// 积分id
    private String usercode;// 用户编码
    /**
     * all_integrals is stored on its own. The class computes nothing from the other counters, so
     * keeping them in agreement is up to whoever sets them.
     */
    private Long all_integrals;// 总积分
    private Long daka_integrals;// 打卡获得的积分
    private Long buy_integrals;// 购买获得的积分
    private Long cost_integrals;// 消费的积分
    private Long add_integrals;// 增加的积分数
    private Long del_integrals;// 删除的积分数
    private String status;
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public Long getAll_integrals() {
        return all_integrals;
    }

    public void setAll_integrals(Long all_integrals) {
        this.all_integrals = all_integrals;
    }

    public Long getDaka_integrals() {
        return daka_integrals;
    }

    public void setDaka_integrals(Long daka_integrals) {
        this.daka_integrals = daka_integrals;
    }

    public Long getBuy_integrals() {
        return buy_integrals;
    }

    public void setBuy_integrals(Long buy_integrals) {
        this.buy_integrals = buy_integrals;
    }

    public Long getCost_integrals() {
        return cost_integrals;
    }

    public void setCost_integrals(Long cost_integrals) {
        this.cost_integrals = cost_integrals;
    }

    public Long getAdd_integrals() {
        return add_integrals;
    }

    public void setAdd_integrals(Long add_integrals) {
        this.add_integrals = add_integrals;
    }

    public Long getDel_integrals() {
        return del_integrals;
    }

    public void setDel_integrals(Long del_integrals) {
        this.del_integrals = del_integrals;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
