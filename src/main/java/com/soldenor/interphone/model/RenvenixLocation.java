/*
 * Mutable record of one location fix, with a getter and a setter per field and a toString that
 * lists them all. Nothing checks ranges or units: each setter stores exactly what it is given.
 */
package com.soldenor.interphone.model;

/**
 * 一次定位结果
 */
public class RenvenixLocation {

	/**
	 * 纬度
	 */
	private double latitude;

	/**
	 * 经度
	 */
	private double longitude;

	/**
	 * 速度
	 */
	private double speed;

	/**
	 * 方向
	 */
	private int direction;

	/**
	 * 坐标系类型
	 */
	private int coordinateType;

	/**
	 * 采集时间(毫秒)
	 */
	private long collectionTime;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getCoordinateType() {
		return coordinateType;
	}

	/**
	 * The coordinate type is an int code, and no value is checked here.
	 */
	public void setCoordinateType(int coordinateType) {
		this.coordinateType = coordinateType;
	}

	public long getCollectionTime() {
		return collectionTime;
	}

	public void setCollectionTime(long collectionTime) {
		this.collectionTime = collectionTime;
	}

	/**
	 * Prints the six fields in declaration order.
	 */
	@Override
	public String toString() {
		return "RenvenixLocation [latitude=" + latitude + ", longitude=" + longitude + ", speed=" + speed
				+ ", direction=" + direction + ", coordinateType=" + coordinateType + ", collectionTime="
				+ collectionTime + "]";
	}

}
