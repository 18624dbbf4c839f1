/*
 * Lists the keepers of an order passed in the intent, with avatar, name, phone, star rating and a
 * call button. onCreate filters order.keeper_basics down to entries whose type is "keeper" and
 * keeps them in mKeepers before building the view. The adapter reads that list directly, and
 * nothing changes it afterwards. No network request is made; a missing order or list just leaves
 * the empty view showing.
 */
package com.bellebex.yacapp.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Order;
import com.bellebex.yacapp.domain.OrderKeeperBasic;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils2;
import com.bellebex.yacapp.views.RatingGridViewNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单的管家列表: 来自传入的order的keeper_basics(type为keeper)
 */
public class MyOrderKeepersActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back_ll;
	private TextView back_tv;
	private TextView actionbar_title_tv;
	private ImageView mClose_img;
	private ListView keepers_listview;
	private TextView empty_tv;

	private List<OrderKeeperBasic> mKeepers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_keepers);
		// getSerializableExtra gives null when "order" is missing, which the next check handles.
		Order order = (Order) getIntent().getSerializableExtra("order");
		mKeepers = new ArrayList<OrderKeeperBasic>();
		if (order != null && order.keeper_basics != null) {
			for (OrderKeeperBasic keeperBasic : order.keeper_basics) { //keeper,client
				// Comparing from the literal side skips a null type instead of throwing; any other
				// type, such as "client", is dropped.
				if ("keeper".equals(keeperBasic.type))
					mKeepers.add(keeperBasic);
			}
		}
		// initView runs after mKeepers is filled, so the adapter's first count is already final.
		initView();
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_tv = (TextView) findViewById(R.id.back_tv);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		mClose_img = (ImageView) findViewById(R.id.close_img);
		keepers_listview = (ListView) findViewById(R.id.keepers_listview);
		empty_tv = (TextView) findViewById(R.id.empty_tv);

		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		back_tv.setText("订单详情");
		actionbar_title_tv.setText(R.string.order_keepers_title_str);
		mClose_img.setOnClickListener(this);

		keepers_listview.setAdapter(new KeepersAdapter(this));
		keepers_listview.setEmptyView(empty_tv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.close_img:
			closeActivities();
			break;
		}
	}

	private class KeepersAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		KeepersAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mKeepers.size();
		}

		@Override
		public OrderKeeperBasic getItem(int position) {
			return mKeepers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_order_keeper, null);
				holder.keeper_img = (ImageView) convertView.findViewById(R.id.keeper_img);
				holder.keeper_name_tv = (TextView) convertView.findViewById(R.id.keeper_name_tv);
				holder.keeper_phone_tv = (TextView) convertView.findViewById(R.id.keeper_phone_tv);
				holder.keeper_star_count_grid = (RatingGridViewNew) convertView.findViewById(R.id.keeper_star_count_grid);
				holder.keeper_call_img = (ImageView) convertView.findViewById(R.id.keeper_call_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// final so the click listener below can capture this row's item.
			final OrderKeeperBasic keeperBasic = getItem(position);
			mImageLoader.displayImage(keeperBasic.avatar_img, holder.keeper_img, mOptions);
			// The keeper label and two spaces precede the name; a null name prints as "null".
			holder.keeper_name_tv.setText("管家  " + keeperBasic.name);
			holder.keeper_phone_tv.setText(keeperBasic.phone_number);
			// A null star_count shows zero stars instead of failing when unboxed.
			holder.keeper_star_count_grid.setCount(keeperBasic.star_count == null ? 0 : keeperBasic.star_count);
			// A new listener is set on every bind, so a recycled row dials the phone of the item
			// it now shows.
			holder.keeper_call_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils2.phoneCall(MyOrderKeepersActivity.this, keeperBasic.phone_number);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView keeper_img, keeper_call_img;
			TextView keeper_name_tv, keeper_phone_tv;
			RatingGridViewNew keeper_star_count_grid;
		}
	}
}
