/*
 * Lists push messages and highlights the one whose time equals the push time passed to updateData.
 * Some messages become links, picked by type in getView. Type 1201 opens a web page or product
 * from its open-target info, while types 201642, 201 and 301 with a non-zero order id open an
 * order screen. Rows reuse views through a ViewHolder, so every branch sets both the visibility
 * and the listener of the details area.
 */
package com.bellebex.yacapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.activities.CommodityActivity;
import com.bellebex.yacapp.activities.MyOrderDetailsNewActivity;
import com.bellebex.yacapp.activities.MyWebViewActivity;
import com.bellebex.yacapp.activities.OrderServiceFlowFragmentActivity;
import com.bellebex.yacapp.domain.PushDomain;

import java.util.List;

public class MessagesCenterAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private List<PushDomain> pushDomains;

	/**
	 * Starts at -1 and changes only through updateData, which also refreshes the list.
	 */
	private long push_time = -1;

	public MessagesCenterAdapter(Context mContext, List<PushDomain> pushDomains) {
		super();

		this.mContext = mContext;

		this.mInflater = LayoutInflater.from(mContext);

		this.pushDomains = pushDomains;

	}

	public void updateData(List<PushDomain> pushDomains, long push_time) {

		this.pushDomains = pushDomains;

		this.push_time = push_time;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pushDomains.size();
	}

	@Override
	public PushDomain getItem(int position) {
		return pushDomains.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_message_view, null);

			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);

			holder.message_tv = (TextView) convertView.findViewById(R.id.message_tv);
			
			holder.details_tv = (TextView) convertView.findViewById(R.id.details_tv);

			holder.message_bg_ll = (LinearLayout) convertView.findViewById(R.id.message_bg_ll);

			holder.details_ll = (LinearLayout) convertView.findViewById(R.id.details_ll);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		final PushDomain domain = getItem(position);

		holder.time_tv.setText(domain.getTime());

		holder.message_tv.setText(domain.getMessage());

		// highlight the message matching the given push time
		if (push_time - domain.time == 0) {

			holder.message_bg_ll.setBackgroundResource(R.drawable.yac_green_circle_border_bg);

		} else {

			// Resetting to white is needed because a recycled row could still carry the green
			// highlight.
			holder.message_bg_ll.setBackgroundResource(R.drawable.white_circle_border_bg);
		}

		// Type 1201 opens a target chosen by open_target_type. "h5" opens the web view with the
		// params as url. "store_product" opens the commodity page with the params parsed as
		// ware_id. If parsing fails, the page opens without a ware_id. Any other type opens nothing.
		if (domain.getType() - 1201 == 0) {

			// Type 1201 is checked first, so it wins even when the message also carries an order
			// id.
			holder.details_ll.setVisibility(View.VISIBLE);

			holder.details_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();

					if ("h5".equals(domain.open_target_info.open_target_type)) {

						intent.setClass(mContext, MyWebViewActivity.class);

						intent.putExtra("url", domain.open_target_info.open_target_params);

					} else if ("store_product".equals(domain.open_target_info.open_target_type)) {

						intent.setClass(mContext, CommodityActivity.class);

						try {

							intent.putExtra("ware_id", Long.parseLong(domain.open_target_info.open_target_params));

						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

					}

					// getComponent is set only by the setClass calls above, so this check keeps
					// unknown target types from starting anything.
					if (intent.getComponent() != null) {

						mContext.startActivity(intent);

					}

				}
			});

		} else if (domain.getOrder_id() != 0 && domain.getType() == 201642) {

			holder.details_ll.setVisibility(View.VISIBLE);

			holder.details_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext, OrderServiceFlowFragmentActivity.class);

					// SINGLE_TOP reuses the screen instead of stacking a copy when it is already
					// on top of the task.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					intent.putExtra("order_id", domain.getOrder_id());

					mContext.startActivity(intent);

				}
			});

		} else if (domain.getOrder_id() != 0 && (domain.getType() == 201 || domain.getType() == 301)) {

			holder.details_ll.setVisibility(View.VISIBLE);

			holder.details_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext, MyOrderDetailsNewActivity.class);

					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					intent.putExtra("order_id", domain.getOrder_id());

					mContext.startActivity(intent);

				}
			});

		} else {

			// Hiding the area and clearing its listener stops a recycled row from keeping the link
			// of the message it showed before.
			holder.details_ll.setVisibility(View.GONE);

			holder.details_ll.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Static holder caching the row's views, so findViewById runs only on first inflation.
	 */
	static class ViewHolder {

		TextView time_tv;

		TextView message_tv;
		
		TextView details_tv;
		
		LinearLayout details_ll;

		LinearLayout message_bg_ll;

	}

}
