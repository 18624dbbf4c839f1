/*
 * Pairs a string key with a list of strings, and gives each field a constant that spells its name.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

public class PicktimeSegment implements Serializable{

	private static final long serialVersionUID = 1L;

	public final static String KEY_KEY = "key";
	public String key;

	public final static String KEY_DATA = "data";
	public List<String> data;
}
