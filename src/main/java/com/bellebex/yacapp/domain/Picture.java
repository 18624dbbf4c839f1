/*
 * Describes one image by its ids, an index and three URL strings, with a constant holding the
 * field name beside most fields.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

public class Picture implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String KEY_ID = "id";
	public Long id;
	
	public static final String KEY_IMG_INDEX = "img_index";
	public Long img_index;
	
	public static final String KEY_THUMBNAIL_URL = "thumbnail_url";
	public String thumbnail_url;
	
	public static final String KEY_ORIGINAL_URL = "original_url";
	public String original_url;
	
	public static final String KEY_RAW_URL = "raw_url";
	public String raw_url;
	
	/**
	 * img_id is the only field with no matching KEY_ constant.
	 */
	public Long img_id;

	
}
