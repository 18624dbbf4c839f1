/*
 * Lists added items that wait for the user's decision, one row each with a checked or unchecked
 * icon, the name and the yuan-prefixed total. Rows reuse a ViewHolder kept in the view's tag, so
 * each recycled row only rebinds its data. The icon is read from each item's checkedFlag on every
 * bind, so whoever toggles the flags must trigger a redraw. updateData swaps in a whole new list
 * and redraws.
 */
package com.bellebex.yacapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.OrderProduct;

import java.util.List;

/**
 * 待用户确认的增项：每行显示是否选中、名称和价格
 */
public class MyOrderSelectedItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<OrderProduct> mProducts;

	public MyOrderSelectedItemAdapter(Context context, List<OrderProduct> products) {
		this.inflater = LayoutInflater.from(context);
		this.mProducts = products;
	}

	/**
	 * Replaces the list reference rather than copying it, then notifies, so visible rows rebind at
	 * once; later edits to that same list still need a notify.
	 */
	public void updateData(List<OrderProduct> products) {
		this.mProducts = products;
		this.notifyDataSetChanged();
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
			convertView = inflater.inflate(R.layout.item_my_order_selected_item, null);
			holder.order_selected_check_img = (ImageView) convertView.findViewById(R.id.order_selected_check_img);
			holder.order_selected_name_tv = (TextView) convertView.findViewById(R.id.order_selected_name_tv);
			holder.order_selected_price_tv = (TextView) convertView.findViewById(R.id.order_selected_price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderProduct product = getItem(position);
		// Flipping checkedFlag on an item redraws nothing by itself; the icon changes only when
		// getView runs again after updateData or notifyDataSetChanged.
		holder.order_selected_check_img.setImageResource(product.checkedFlag ? R.drawable.icon_checked : R.drawable.icon_no_check);
		holder.order_selected_name_tv.setText(product.product_name);
		// The Double is appended as Java prints it, e.g. 8.0 shows as "￥8.0".
		holder.order_selected_price_tv.setText("￥" + product.total_price);
		return convertView;
	}

	class ViewHolder {
		ImageView order_selected_check_img;
		TextView order_selected_name_tv, order_selected_price_tv;
	}
}
