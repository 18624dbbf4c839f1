/*
 * Describes one product within a ware: its id, category, name and price.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

public class WareProduct implements Serializable {

	public Long product_id;
    public String product_category;
    public String product_name;
    public Double product_price;
}
