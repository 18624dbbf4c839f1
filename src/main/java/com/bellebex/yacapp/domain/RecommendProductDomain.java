/*
 * Describes one recommended entry: its ids, title image, code, position, status and the link it
 * leads to.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

public class RecommendProductDomain implements Serializable{
	public Long generalize_id;
	public Long title_img_id;

	public Picture title_img_view;
	public String generalize_code;
	public Integer index_no;
	public Boolean status;
	public Long link_id;
	public String link_text;
	public String link_type;
	public String link_url;
}
