/*
 * Groups a named part, its numeric type and its list of products; the three constants spell those
 * field names.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

public class ProductPart implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String KEY_PART_NAME = "part_name";
    
    public static final String KEY_PART_TYPE = "part_type";
    
	public static final String KEY_PRODUCTS = "products";
	    
    public String part_name;    
    public Long part_type;    
    public List<Product> products;    
}
