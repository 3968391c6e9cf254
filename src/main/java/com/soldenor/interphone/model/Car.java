/*
 * Holds one vehicle's identifying data and, optionally, its latest RenvenixLocation.
 * ParseNotifyLogic fills it from the vehicle and location JSON of location messages.
 */
package com.soldenor.interphone.model;

public class Car {

	/**
	 * 唯一序号
	 */
	private int number;

	/**
	 * 车牌号
	 */
	private String plateNumber;

	/**
	 * 车辆类型
	 */
	private String vehicleType;

	/**
	 * 车辆位置
	 */
	private RenvenixLocation location;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public RenvenixLocation getLocation() {
		return location;
	}

	public void setLocation(RenvenixLocation location) {
		this.location = location;
	}

	/**
	 * A null location prints as an empty string rather than "null", giving output ending in
	 * "location=]".
	 */
	@Override
	public String toString() {
		return "Car [number=" + number + ", plateNumber=" + plateNumber + ", vehicleType=" + vehicleType
				+ ", location=" + (location == null ? "" : location.toString()) + "]";
	}

}
