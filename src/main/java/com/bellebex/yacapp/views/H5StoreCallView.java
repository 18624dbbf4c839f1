package com.bellebex.yacapp.views;

/**
 * H5商城页面通过androidBridge.route传来的数据（Gson解析）
 */
public class H5StoreCallView {

	/**
	 * 0 web page, 1 maintenance, 2-5 other services, 6 six services, 7 ware.
	 */
	private int type;
	private String web_url;
	private Long ware_id;

	public int getType() {
		return type;
	}

	public String getWeb_url() {
		return web_url;
	}

	public Long getWare_id() {
		return ware_id;
	}
}
