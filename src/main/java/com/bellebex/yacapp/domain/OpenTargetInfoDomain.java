/*
 * Pairs an open-target type with its parameters, both kept as plain strings.
 */
package com.bellebex.yacapp.domain;

/**
 * 打开目标详情
 */
public class OpenTargetInfoDomain {
	// 打开目标类型
	public String open_target_type;
	public String open_target_params;
}
