/*
 * Records a times card order: order id and number, buy and send amounts, paid flag, product id and
 * name, price and user id.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

public class TimesCardOrder implements Serializable {

	public Long times_card_order_id;
	public Integer buy_amount;
	public Integer send_amount;

	public Boolean paid;
	public Long times_card_product_id;
	public String times_card_order_number;
	public Double total_price;
	public String times_card_product_name;
	public Long user_id;
}
