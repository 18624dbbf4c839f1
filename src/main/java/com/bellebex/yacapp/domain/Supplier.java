package com.bellebex.yacapp.domain;

import java.io.Serializable;

public class Supplier implements Serializable {

	private static final long serialVersionUID = 1L;
	public Long id; // 供应商标识
    public String name; // 名称
    public String contact_name; // 联系人
    public String phone_number; // 电话
    public String mobile_number; // 移动电话
    public String address; // 地址
     public Double latitude;
        public Double longitude;
    public Double rating; // 评分
    public String type; // 类别(4s店 维修商)
    public Boolean layoff; // 是否被淘汰
    public String evaluation; // 评估
    public Long keeper_id;
    /**
     * Separate from id, even though both carry the same description.
     */
    public Long supplier_id; // 供应商标识
    /**
     * The six score fields are Integers, while rating is a Double.
     */
    public Integer confirm_score; // 接车评分
    public Integer price_score; // 价格评分
    public Integer service_score; // 服务评分
    public Integer work_score; // 工作量评分
    public Integer time_score; // 时间评分
    public Integer part_score; // 配件质量
    
}
