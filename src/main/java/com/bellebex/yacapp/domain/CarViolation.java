package com.bellebex.yacapp.domain;

import java.io.Serializable;

/**
 * 车辆违章记录
 */
public class CarViolation implements Serializable {

	/**
	 * 违章时间
	 */
	public String date;
	/**
	 * 违章地点
	 */
	public String area;
	/**
	 * 违章行为
	 */
	public String act;
	/**
	 * 罚分
	 */
	public Integer fen;
	/**
	 * 罚款
	 */
	public Double money;
	/**
	 * 是否处理
	 */
	public String handled;
}
