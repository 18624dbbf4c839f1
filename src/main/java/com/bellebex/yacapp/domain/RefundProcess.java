/*
 * One refund step; its status and creation time are private with getters only, so code holding an
 * instance cannot change them.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

/**
 * 退款流程
 */
public class RefundProcess implements Serializable {

	private static final long serialVersionUID = 1L;

	private String refund_status; // applaying, processing, completed, canceled
	private String create_time;

	public String getRefund_status() {
		return refund_status;
	}

	public String getCreate_time() {
		return create_time;
	}
}
