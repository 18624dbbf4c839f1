/*
 * Fills a product grid cell with a cover image, name, selling price and a struck-through full
 * price. The list comes from updateData, which only swaps the reference. The owning
 * MyHomeWareAdapter calls setAdapter right after, so the grid re-reads the list. Images load
 * through the shared ImageLoader, using options built once in the constructor.
 */
package com.bellebex.yacapp.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.WareDomain;
import com.bellebex.yacapp.utils.MyDisplayImageOptions;
import com.bellebex.yacapp.utils.Utils2;

import java.util.List;

public class MyHomeWareItemAdapter extends BaseAdapter {

	
	private Context mContext;

	private LayoutInflater mInflater;

	private List<WareDomain> mWare_list;

	private ImageLoader mImageLoader;

	private DisplayImageOptions mOptions;
	
	public MyHomeWareItemAdapter(Context mContext, List<WareDomain> mWare_list) {
		super();

		this.mContext = mContext;

		this.mWare_list = mWare_list;

		this.mInflater = LayoutInflater.from(mContext);

		this.mImageLoader = ImageLoader.getInstance();

		this.mOptions = MyDisplayImageOptions.getDisplayImageOptions(R.drawable.default_loading);

	}

	/**
	 * Nothing is notified here; the new list shows only once the grid re-reads the adapter, as
	 * setAdapter does.
	 */
	public void updateData(List<WareDomain> mWare_list) {

		this.mWare_list = mWare_list;

	}
	
	@Override
	public int getCount() {
		return mWare_list.size();
	}

	@Override
	public WareDomain getItem(int position) {
		return mWare_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if(convertView == null) {
			
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.item_home_ware_item, null);
			
			holder.home_ware_item_img = (ImageView) convertView.findViewById(R.id.home_ware_item_img);
			
			holder.home_ware_item_name_tv = (TextView) convertView.findViewById(R.id.home_ware_item_name_tv);
			
			holder.home_ware_item_mark_price_tv = (TextView) convertView.findViewById(R.id.home_ware_item_mark_price_tv);
			
			holder.home_ware_item_full_price_tv = (TextView) convertView.findViewById(R.id.home_ware_item_full_price_tv);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		
		WareDomain mWareDomain = getItem(position);
		
		// A fixed 240 by 95 size is passed with the raw url to Utils2 to build the address of the
		// loaded image.
		int image_width = 240;
		int image_height = 95;
		
		if (mWareDomain.cover_img != null && !TextUtils.isEmpty(mWareDomain.cover_img.raw_url)) {

			String end_url = Utils2.getQiNiuImageUrl(mContext, mWareDomain.cover_img.raw_url, image_width, image_height);

			mImageLoader.displayImage(end_url, holder.home_ware_item_img, mOptions);

		} else {

			// Called with null instead of skipped, so a missing or empty cover url still replaces
			// whatever image a recycled cell was showing.
			mImageLoader.displayImage(null, holder.home_ware_item_img, mOptions);

		}
		
		holder.home_ware_item_name_tv.setText(mWareDomain.ware_name);
		
		// Equal min and max show the single mark price. Otherwise a range is shown: min 30 and max
		// 50 fill price_to_price_str with "30" and "50".
		if ((mWareDomain.ware_price_min - mWareDomain.ware_price_max) == 0) {

			holder.home_ware_item_mark_price_tv.setText(mContext.getString(R.string.price_str, String.valueOf(mWareDomain.ware_mark_price)));

		} else {

			holder.home_ware_item_mark_price_tv.setText(mContext.getString(R.string.price_to_price_str, String.valueOf(mWareDomain.ware_price_min), String.valueOf(mWareDomain.ware_price_max)));

		}
		
		// A full price is shown only when non-null; otherwise the text is cleared, so a recycled
		// cell never shows an old price.
		if (mWareDomain.ware_full_price != null) {

			holder.home_ware_item_full_price_tv.setText(mContext.getString(R.string.price_str, String.valueOf(mWareDomain.ware_full_price)));

			// setFlags replaces the paint's flags with the strike-through flag. The flag stays set
			// on recycled cells, but cleared text leaves nothing struck.
			holder.home_ware_item_full_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		} else {

			holder.home_ware_item_full_price_tv.setText("");

		}
		
		
		return convertView;
	}

	/**
	 * Holds the cell's four views so findViewById runs only on first inflation.
	 */
	class ViewHolder {

		ImageView home_ware_item_img;
		
		TextView home_ware_item_name_tv;
		
		TextView home_ware_item_mark_price_tv;
		
		TextView home_ware_item_full_price_tv;
		
	}
	
}
