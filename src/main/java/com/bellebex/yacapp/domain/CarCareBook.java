/*
 * Serializable care entry that pairs a miles value with a list of event strings; KEY_MILES and
 * KEY_EVENTS repeat the field names as string keys.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆养护手册
 */
public class CarCareBook implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String KEY_MILES = "miles";
    public static final String KEY_EVENTS = "events";

    public Integer miles;
    public List<String> events;
}
