/*
 * Splits the products for one service type into a required list and optional lists grouped by
 * part.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

public class ServiceProductsDomain implements Serializable {
        public Integer service_type;
        public List<ServiceProduct> required_products;
        public List<ServicePartDomain> optional_products;
}
