package com.gartetro.battery.star.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list of vehicle brands so it can travel as one Serializable extra to and from the brand
 * picker.
 */
public class CarList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty rather than null, so an unfilled wrapper gives the picker zero brands.
	 */
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();

	public List<CarInfo> getCarInfos() {
		return carInfos;
	}

	public void setCarInfos(List<CarInfo> carInfos) {
		this.carInfos = carInfos;
	}
}
