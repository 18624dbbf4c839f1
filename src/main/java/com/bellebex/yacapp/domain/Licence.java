/*
 * Serializable licence plate kept as a province and a number.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

/**
 * 车牌
 */
public class Licence implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String KEY_PROVINCE = "province";
	public static final String KEY_NUMBER = "number";
	public String province;
	public String number;

	@Override
	public String toString() {
		// Joined with one space, so province "A" and number "12345" give "A 12345"; a null part
		// prints as "null".
		return province + " " + number;
	}
}
