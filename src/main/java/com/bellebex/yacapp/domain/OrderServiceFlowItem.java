/*
 * Serializable record inside a service-flow step: a name and its Picture list.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 服务流程记录
 */
public class OrderServiceFlowItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public List<Picture> pics;
}
