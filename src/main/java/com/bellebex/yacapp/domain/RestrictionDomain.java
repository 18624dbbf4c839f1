/*
 * Holds a restriction status string and a list of tail numbers.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

public class RestrictionDomain implements Serializable{

	public String restriction_status;
	public List<String> restriction_tail_number; 
}
