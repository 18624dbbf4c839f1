/*
 * Binds a list of SupplierAdaption records to ListView rows. getCount and getItem read straight
 * from the current list, and getView builds item_supplier_layout only when no recycled row is
 * given, keeping the row's child views in a ViewHolder stored as its tag. Each call fills the
 * image from the first attachment's raw_url through the shared ImageLoader. It then sets the name,
 * a store-type badge chosen by supplier_mold, the selected ware price, the address and the
 * distance text. updateData swaps the whole list and calls notifyDataSetChanged so the ListView
 * asks for its rows again.
 */
package com.bellebex.yacapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.SupplierAdaption;
import com.bellebex.yacapp.icounts.ICounts;
import com.bellebex.yacapp.utils.Utils2;

import java.util.List;

/**
 * 门店适配器
 */
public class SupplierListviewAdapter extends BaseAdapter implements ICounts {

	private Context context;
	/**
	 * Fetched once from the constructor's context so getView can resolve badge colors without
	 * reaching the context on every row.
	 */
	private Resources resources;

	private LayoutInflater inflater;

	/**
	 * Held by reference, not copied, so the caller's list and this adapter share one object.
	 */
	private List<SupplierAdaption> supplierAdaptions;

	private ImageLoader mImageLoader;

	public SupplierListviewAdapter(Context context, List<SupplierAdaption> supplierAdaptions) {
		this.context = context;
		this.resources = context.getResources();
		this.inflater = LayoutInflater.from(context);

		this.supplierAdaptions = supplierAdaptions;

		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Replaces the list instead of merging into it; notifyDataSetChanged makes the ListView
	 * re-read getCount and rebind the visible rows.
	 */
	public void updateData(List<SupplierAdaption> supplierAdaptions) {
		this.supplierAdaptions = supplierAdaptions;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return supplierAdaptions.size();
	}

	@Override
	public SupplierAdaption getItem(int position) {
		return supplierAdaptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id points to a different item after updateData
		// reorders or replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available; otherwise the row was built here
		// earlier and its tag already holds the ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_supplier_layout, null);
			holder.supplier_img = (ImageView) convertView.findViewById(R.id.supplier_img);
			holder.supplier_name_tv = (TextView) convertView.findViewById(R.id.supplier_name_tv);
			holder.supplier_model_tv = (TextView) convertView.findViewById(R.id.supplier_model_tv);
			holder.supplier_price_tv = (TextView) convertView.findViewById(R.id.supplier_price_tv);
			holder.supplier_address_tv = (TextView) convertView.findViewById(R.id.supplier_address_tv);
			holder.supplier_distance_tv = (TextView) convertView.findViewById(R.id.supplier_distance_tv);

			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SupplierAdaption supplierAdaption = getItem(position);

		// 图片
		if (supplierAdaption != null && supplierAdaption.attachments_id != null && supplierAdaption.attachments_id.size() > 0)
			mImageLoader.displayImage(supplierAdaption.attachments_id.get(0).raw_url, holder.supplier_img);
		else
			mImageLoader.displayImage(null, holder.supplier_img);

		// 门店名称
		holder.supplier_name_tv.setText(supplierAdaption.supplier_name);

		// 模式
		if ("self_support".equals(supplierAdaption.supplier_mold)) {
			// The "self_support" mold gets the red-outlined badge and "community" the blue one;
			// any other value, null included, falls to the green default. Calling equals on the
			// literal keeps a null mold from throwing.
			holder.supplier_model_tv.setText("自营店");
			holder.supplier_model_tv.setTextColor(resources.getColor(R.color.yac_other_r));
			holder.supplier_model_tv.setBackgroundResource(R.drawable.bg_corner_r_line);
		} else if ("community".equals(supplierAdaption.supplier_mold)) {
			holder.supplier_model_tv.setText("社区店");
			holder.supplier_model_tv.setTextColor(resources.getColor(R.color.yac_other_b));
			holder.supplier_model_tv.setBackgroundResource(R.drawable.bg_corner_blue_line);
		} else {
			holder.supplier_model_tv.setText("综合店");
			holder.supplier_model_tv.setTextColor(resources.getColor(R.color.yac_green));
			holder.supplier_model_tv.setBackgroundResource(R.drawable.bg_corner_green_line);
		}
		// 价格
		if (!TextUtils.isEmpty(supplierAdaption.selected_ware_price))
			holder.supplier_price_tv.setText("￥" + supplierAdaption.selected_ware_price + "元");
		else
			holder.supplier_price_tv.setText("");

		// 地址
		holder.supplier_address_tv.setText(supplierAdaption.address);
		// 距离
		holder.supplier_distance_tv.setText(Utils2.parserM2KM(supplierAdaption.distance));

		// Every shown field is set on each call, with an empty price and a null image as the
		// fallbacks, so a recycled row does not carry over the previous item's values.
		return convertView;
	}

	class ViewHolder {
		ImageView supplier_img;
		TextView supplier_name_tv, supplier_model_tv, supplier_price_tv, supplier_address_tv, supplier_distance_tv;
	}
}
