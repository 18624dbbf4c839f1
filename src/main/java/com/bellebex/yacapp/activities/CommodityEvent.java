/*
 * Wraps one SupplierAdaption so it can be passed along as a single event object.
 */
package com.bellebex.yacapp.activities;

import com.bellebex.yacapp.domain.SupplierAdaption;

class CommodityEvent {
    SupplierAdaption adaption;

    public CommodityEvent(SupplierAdaption adaptions) {
        adaption = adaptions;
    }

	public SupplierAdaption getAdaption() {
		return adaption;
	}
    
}
