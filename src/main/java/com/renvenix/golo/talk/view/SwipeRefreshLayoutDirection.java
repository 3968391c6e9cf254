/*
 * Maps the integer values of a layout attribute to a swipe direction; getFromInt scans the
 * constants and returns BOTH for any value with no match, such as 5.
 */
package com.renvenix.golo.talk.view;

public enum SwipeRefreshLayoutDirection {
	/**
	 * 上下
	 */
	TOP(0),
	/**
	 * 下上
	 */
	BOTTOM(1), 
	/**
	 * 上下下上
	 */
	BOTH(2);

	private int mValue;

	private SwipeRefreshLayoutDirection(int value) {
		this.mValue = value;
	}

	/**
	 * Convert attr integer to value.
	 */
	public static SwipeRefreshLayoutDirection getFromInt(int value) {
		for (SwipeRefreshLayoutDirection direction : values()) {
			if (direction.mValue == value) {
				return direction;
			}
		}
		return BOTH;
	}
}
