/*
 * Shows home product sections, each a title over a grid of products backed by its own
 * MyHomeWareItemAdapter. A grid tap needs a location set through updateLocation first. It then
 * opens the time card screen when the product has a time card, or otherwise the commodity page
 * with the ware id and location. updateData and updateLocation only swap references, so the caller
 * decides when the list is redrawn.
 */
package com.bellebex.yacapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.activities.CommodityActivity;
import com.bellebex.yacapp.activities.ProductTimesCardActivity;
import com.bellebex.yacapp.domain.HomeWareList;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.domain.WareDomain;
import com.bellebex.yacapp.icounts.ICounts;
import com.bellebex.yacapp.views.MyGridView;
import com.bellebex.yacapp.views.MyToast;

import java.util.ArrayList;
import java.util.List;

public class MyHomeWareAdapter extends BaseAdapter implements ICounts {

	private Context mContext;

	private LayoutInflater mInflater;

	private List<HomeWareList> mHomeWareLists;
	
	/**
	 * Stays null until updateLocation is called; while it is null, every grid tap only shows a
	 * toast.
	 */
	private Location mLocation;
	
	public MyHomeWareAdapter(Context mContext, List<HomeWareList> mHomeWareLists) {
		super();

		this.mContext = mContext;

		this.mHomeWareLists = mHomeWareLists;

		this.mInflater = LayoutInflater.from(mContext);

	}

	public void updateData(List<HomeWareList> mHomeWareLists) {

		// Nothing is notified here, so the caller must trigger a refresh for the new sections to
		// appear.
		this.mHomeWareLists = mHomeWareLists;

	}
	

	public void updateLocation(Location location) {

		this.mLocation = location;

	}
	
	@Override
	public int getCount() {
		return mHomeWareLists.size();
	}

	@Override
	public HomeWareList getItem(int position) {
		return mHomeWareLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if(convertView == null) {
			
			convertView = mInflater.inflate(R.layout.item_home_ware, null);
			
			holder = new ViewHolder();
			
			holder.ware_title_tv = (TextView) convertView.findViewById(R.id.ware_title_tv);
			
			holder.ware_gridview = (MyGridView) convertView.findViewById(R.id.ware_gridview);
			
			// Each row view owns one inner adapter, created with an empty list and reused whenever
			// the row is recycled.
			holder.mGridViewAdapter = new MyHomeWareItemAdapter(mContext, new ArrayList<WareDomain>());
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			
		}

		
		final HomeWareList homeWareList = getItem(position);
		
		holder.ware_title_tv.setText(homeWareList.ware_type_name);
		
		// Reloaded with the section's products on every bind; setAdapter just below makes the grid
		// read them again.
		holder.mGridViewAdapter.updateData(homeWareList.ware_list);
		
		holder.ware_gridview.setAdapter(holder.mGridViewAdapter);
		holder.ware_gridview.setFocusable(false);
		// A new listener per bind captures this row's section, so a recycled row opens its current
		// products. Inside, position is the grid index, not the row index.
		holder.ware_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(mLocation == null) {
					
					MyToast.makeText(mContext, R.color.pay_color, mContext.getString(R.string.no_location_str), 1000L).show();
					
					return;
				}
				
				// A null list, or a null entry at the tapped index, makes the tap do nothing.
				if(homeWareList.ware_list == null || homeWareList.ware_list.get(position) == null) {
					
					return;
				}
				final WareDomain domain = homeWareList.ware_list.get(position);
				// A time card product opens ProductTimesCardActivity with its time card and
				// supplier data; no location is passed on this path.
				if(domain.timeCardProduct!=null) { //ProductTimesCardActivity
					Intent intent = new Intent(mContext, ProductTimesCardActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("TimeCardProduct", domain.timeCardProduct);
					intent.putExtra("SupplierAdaption", domain.supplierAdaption);
					mContext.startActivity(intent);
				}else { 
					Intent intent = new Intent(mContext, CommodityActivity.class);
					
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					intent.putExtra("ware_id", domain.ware_id);
					
					intent.putExtra("location", mLocation);
					
					mContext.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}


	class ViewHolder {

		TextView ware_title_tv;
		
		MyGridView ware_gridview;
		
		MyHomeWareItemAdapter mGridViewAdapter;
		
	}
	
}
