/*
 * Backs a list of saved places or search results, one row each with the place name above its
 * address. Rows are inflated once and their TextViews cached in a ViewHolder kept as the view's
 * tag. updateData swaps the whole list and redraws, which is how new search results reach the
 * screen; the constructor keeps the caller's list, so edits to it show only after a notify.
 */
package com.bellebex.yacapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Location;

import java.util.List;

/**
 * 地址列表（常用地址、检索结果）适配器
 */
public class MySearchLocationAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<Location> mLocations;

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public MySearchLocationAdapter(Context context, List<Location> locations) {
		this.inflater = LayoutInflater.from(context);
		this.mLocations = locations;
	}

	/**
	 * A new list replaces the old reference entirely; passing null would fail on the next
	 * getCount.
	 */
	public void updateData(List<Location> locations) {
		this.mLocations = locations;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mLocations.size();
	}

	@Override
	public Location getItem(int position) {
		return mLocations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_search_location, null);
			holder.search_location_name_tv = (TextView) convertView.findViewById(R.id.search_location_name_tv);
			holder.search_location_address_tv = (TextView) convertView.findViewById(R.id.search_location_address_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Location location = getItem(position);
		// 名称在上，地址在下
		holder.search_location_name_tv.setText(location.name);
		holder.search_location_address_tv.setText(location.address);
		return convertView;
	}

	class ViewHolder {
		TextView search_location_name_tv, search_location_address_tv;
	}
}
