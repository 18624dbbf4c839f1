/*
 * Holds a push message with its time, target, type, order id and silence flag, and adds getters
 * that format the time and parse the order id.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class PushDomain implements Serializable {
	public String message;
	public Long time;
	public OpenTargetInfoDomain open_target_info;
	public Integer type;
	public String order_id;
	public Boolean silence;
	/**
	 * Treats time as epoch milliseconds and formats it in the default time zone; a null time is
	 * first stored as 0, so it shows the epoch start.
	 */
	public String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (time == null) {
			time = 0L;
		}
		return sdf.format(new Timestamp(time));
	}

	public Integer getType() {
		return type;
	}
	/**
	 * Parses the string order_id; null or non-numeric text leaves the result at 0, so "abc" gives
	 * 0 and "42" gives 42.
	 */
	public Long getOrder_id() {
		Long orderId = 0L;
		try{
			orderId =  Long.parseLong(order_id);
		}catch(Exception e ){
			// not a number: keep 0
		}
		return orderId;
	}

	public String getMessage() {
		return message;
	}

}
