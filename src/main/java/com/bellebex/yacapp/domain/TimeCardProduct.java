/*
 * Describes a times card product: its ids, name, buy and send amounts, supplier, disabled flag,
 * total price and cover image.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

public class TimeCardProduct implements Serializable {
	public Long store_ware_id;
	public String times_card_product_name;
	public Integer buy_amount;
	public Integer send_amount;
	public Long supplier_id;
	public Boolean disabled;
	public Double total_price;
	public Picture cover_img;
	public Long times_card_product_id;
}
