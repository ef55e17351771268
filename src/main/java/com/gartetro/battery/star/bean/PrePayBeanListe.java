/*
 * Serializable wrapper that carries an ArrayList of PrePayBean as one object. The list field stays
 * null until setPrePayBeans is called.
 */
package com.gartetro.battery.star.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PrePayBeanListe implements Serializable {
    private ArrayList<PrePayBean> prePayBeans;

    public ArrayList<PrePayBean> getPrePayBeans() {
        return prePayBeans;
    }

    public void setPrePayBeans(ArrayList<PrePayBean> prePayBeans) {
        this.prePayBeans = prePayBeans;
    }
}
