/*
 * Builds image-loader display options with memory and disk caching always on, and one placeholder
 * image used for loading, empty and failed cases.
 */
package com.bellebex.yacapp.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片显示配置
 */
public class MyDisplayImageOptions {

	/**
	 * @param resId 加载中、地址为空、加载失败时显示的图片, -1 表示不显示
	 */
	public static DisplayImageOptions getDisplayImageOptions(int resId) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true);
		// Any resId of zero or less, not only -1, leaves all three placeholders unset.
		if (resId > 0) {
			builder.showImageOnLoading(resId)
					.showImageForEmptyUri(resId)
					.showImageOnFail(resId);
		}
		return builder.build();
	}
}
