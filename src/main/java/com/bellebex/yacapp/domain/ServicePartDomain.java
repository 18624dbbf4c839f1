/*
 * Groups a named, numerically typed part with its list of service products.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

public class ServicePartDomain implements Serializable {
	public String part_name;
	public Long part_type;
	public List<ServiceProduct> products;
}
