/*
 * Groups five numeric values: part type, product type, a referee keeper id, a unit count and a
 * selection mode. Each one sits beside a constant that spells its field name exactly.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

public class Product4Create implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String KEY_PART_TYPE = "part_type";
	public Long part_type;
	
	public static final String KEY_PRODUCT_TYPE = "product_type";
	public Long product_type;	
	
	public static final String KEY_REFEREE_KEEPER_ID = "referee_keeper_id";
	public Long referee_keeper_id;	
	
	public static final String KEY_UNIT_COUNT = "unit_count";
	public Integer unit_count;	
	
	public static final String KEY_SELECTION_MODE = "selection_mode";
	public Integer selection_mode;
}
