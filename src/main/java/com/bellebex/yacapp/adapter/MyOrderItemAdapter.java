/*
 * Feeds a list with order products, one row each showing the product name and its total price
 * prefixed with the yuan sign. Each row is inflated once, and its two TextViews are cached in a
 * ViewHolder stored as the view's tag, so recycled rows skip findViewById. The list is held by
 * reference and there is no update method, so a change to it shows only after the caller calls
 * notifyDataSetChanged.
 */
package com.bellebex.yacapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.OrderProduct;

import java.util.List;

/**
 * 订单产品（含已确认增项和优惠行）：每行显示名称和价格
 */
public class MyOrderItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<OrderProduct> mProducts;

	public MyOrderItemAdapter(Context context, List<OrderProduct> products) {
		this.inflater = LayoutInflater.from(context);
		this.mProducts = products;
	}

	@Override
	public int getCount() {
		return mProducts.size();
	}

	@Override
	public OrderProduct getItem(int position) {
		return mProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_order_item, null);
			holder.order_item_name_tv = (TextView) convertView.findViewById(R.id.order_item_name_tv);
			holder.order_item_price_tv = (TextView) convertView.findViewById(R.id.order_item_price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderProduct product = getItem(position);
		holder.order_item_name_tv.setText(product.product_name);
		// The Double is appended as Java prints it: 12.5 shows as "￥12.5" and 12.0 as "￥12.0".
		holder.order_item_price_tv.setText("￥" + product.total_price);
		return convertView;
	}

	class ViewHolder {
		TextView order_item_name_tv, order_item_price_tv;
	}
}
