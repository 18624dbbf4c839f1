/*
 * Empty Serializable type with only a serialVersionUID; it carries no data.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

public class Report implements Serializable {

	private static final long serialVersionUID = 1L;

}
