/*
 * Gives the full details of one ware: ids, name, type id, code and name, marked and full prices,
 * status, texts, cover image and id, product id, products and introduction pictures.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

public class WareDetails implements Serializable {

    public Long ware_id;
    public String ware_name;
    public Long ware_type_id;
    public String ware_type_code;
    public String ware_type_name;
    public Double ware_mark_price;
    public Double ware_full_price;
    public String ware_status;
    public String brief_introduction;
    public String product_info;
    /**
     * The cover appears both as a Picture and as cover_img_id, and nothing here keeps the two in
     * step.
     */
    public Picture cover_img;
    public Long cover_img_id;
    public Long product_id; 
    public List<WareProduct> ware_products;  
    public List<Picture> introduction_imgs;
}
