package com.bellebex.yacapp.icounts;

/**
 * 公共常量接口
 */
public interface ICounts {
}
