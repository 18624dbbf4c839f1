/*
 * Serializable customer feedback: star counts for the order and the keeper, a comment, and whether
 * it was submitted.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

/**
 * 客户反馈
 */
public class ClientFeedback implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer order_stars;
	public Integer keeper_stars;
	public String comment;
	public Boolean if_feedback_committed;
}
