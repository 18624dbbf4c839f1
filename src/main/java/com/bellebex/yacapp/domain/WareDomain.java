/*
 * Summarises one ware: id, name, prices and price range, type and subtype codes, status, product
 * name and cover, plus nested supplier and times card objects.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

public class WareDomain implements Serializable {

	public Long ware_id;
    public String ware_name;
    public Double ware_full_price;
    public Double ware_mark_price;
    public String ware_type_code;
    public String ware_type_name;
    public String ware_status;
    public String ware_sub_type_code;
    public Double ware_price_min;
    public Double ware_price_max;
    public String product_name;
    public Picture cover_img;
    /**
     * Unlike the snake_case fields above, these two hold whole SupplierAdaption and
     * TimeCardProduct objects.
     */
    public SupplierAdaption supplierAdaption;
    public TimeCardProduct timeCardProduct;
    
}
