/*
 * Describes a supplier as a choice: its id, name, type string, address, coordinates, distance,
 * rating, position count, a price text and pictures.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

public class SupplierAdaption implements Serializable {

	public Long supplier_id;
    public String supplier_name;
    public String supplier_mold;
    public String address;
    public String address_name;
    public Double longitude;
    public Double latitude;
    public Double distance;
    public Double rating;
    public Integer position_count;
    public String selected_ware_price;
    /**
     * attachments_id holds Picture objects, not ids.
     */
    public List<Picture> attachments_id;
    
}
