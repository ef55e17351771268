package com.gartetro.battery.star.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list of areas so it can travel as one Serializable extra to the area picker.
 */
public class AreaListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, so a wrapper that is never filled passes zero areas rather than null.
	 */
	private List<AreaBean> areaBeans = new ArrayList<AreaBean>();

	public List<AreaBean> getAreaBeans() {
		return areaBeans;
	}

	public void setAreaBeans(List<AreaBean> areaBeans) {
		this.areaBeans = areaBeans;
	}
}
