/*
 * Pairs a Car with a RenvenixLocation as two separately set references, with no link kept to the
 * Car's own location field.
 */
package com.soldenor.interphone.model;

public class CarLocationInfo {

	/**
	 * 车
	 */
	private Car car;
	
	/**
	 * 位置
	 */
	private RenvenixLocation location;

	public Car getCar() {
		return car;
	}

	public void setCar(Car car) {
		this.car = car;
	}

	public RenvenixLocation getLocation() {
		return location;
	}

	public void setLocation(RenvenixLocation location) {
		this.location = location;
	}
	
	
}
