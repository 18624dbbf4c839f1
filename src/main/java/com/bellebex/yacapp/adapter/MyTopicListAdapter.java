/*
 * Renders a list of topic blocks, each row showing the block name above a nested list or grid of
 * its wares, chosen by block_type. getView builds a fresh child adapter and click listener on
 * every bind, capturing that block so a click resolves the ware from the block that was drawn.
 * Navigation depends on the location passed through updateLocation: until one is set, clicks only
 * show a toast. A tapped ware opens ProductTimesCardActivity when it carries a timeCardProduct and
 * CommodityActivity otherwise.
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
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.domain.TopicBlockDomain;
import com.bellebex.yacapp.domain.WareDomain;
import com.bellebex.yacapp.icounts.ICounts;
import com.bellebex.yacapp.views.MyGridView;
import com.bellebex.yacapp.views.MyListView;
import com.bellebex.yacapp.views.MyToast;

import java.util.List;

public class MyTopicListAdapter extends BaseAdapter implements ICounts {
    private List<TopicBlockDomain> mTopicBlockDomains;

    private LayoutInflater mInflater;
    private Location mLocation;

    public MyTopicListAdapter(Context context, List<TopicBlockDomain> topicBlockDomains) {
        mContext = context;
        mTopicBlockDomains = topicBlockDomains;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only replaces the list reference; nothing notifies observers here, so the rows change on the
     * host's next redraw.
     */
    public void updateData(List<TopicBlockDomain> topicBlockDomains) {
        this.mTopicBlockDomains = topicBlockDomains;
    }

    /**
     * Nothing is rebound here; click listeners read this field when a click happens, so a location
     * set after rows are drawn still applies.
     */
    public void updateLocation(Location location) {
        mLocation = location;
    }

    private Context mContext;

    @Override
    public int getCount() {
        return mTopicBlockDomains.size();
    }

    @Override
    public TopicBlockDomain getItem(int position) {
        return mTopicBlockDomains.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row gets its ViewHolder tagged on, so a recycled row skips the findViewById
        // lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_topic_list_ware, null);
            holder.ware_title_tv = (TextView) convertView.findViewById(R.id.ware_title_tv);

            holder.ware_gridview = (MyGridView) convertView.findViewById(R.id.ware_gridview);
            holder.ware_listview = (MyListView) convertView.findViewById(R.id.ware_listview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the anonymous listeners can capture it; a rebind installs new
        // listeners, so a click always reads the block the row currently shows.
        final TopicBlockDomain topicBlockDomain = getItem(position);
        holder.ware_title_tv.setText(topicBlockDomain.block_name);
        // Only "one_block" and "two_block" are handled; any other type shows the title alone.
        if ("one_block".equals(topicBlockDomain.block_type)) {
            //1 list
            holder.ware_listview.setVisibility(View.VISIBLE);
            // Both visibility calls are needed in every branch because a recycled row may come
            // from a block of the other type.
            holder.ware_gridview.setVisibility(View.GONE);
            // A new MyTopicItemListViewAdapter is built on every bind over this block's own ware
            // list, so the nested list always reflects this block.
            holder.ware_listview.setAdapter(new MyTopicItemListViewAdapter(mContext, topicBlockDomain.block_wares));
            holder.ware_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without a location neither target screen opens; a MyToast with
                    // no_location_str and a duration argument of 1000L is shown instead.
                    if (mLocation == null) {
                        MyToast.makeText(mContext, R.color.pay_color, mContext.getString(R.string.no_location_str), 1000L).show();
                        return;
                    }
                    if (topicBlockDomain.block_wares != null && topicBlockDomain.block_wares.get(position) != null) {
                        WareDomain wareDomain = topicBlockDomain.block_wares.get(position);
                        // A time-card ware goes to ProductTimesCardActivity with its product and
                        // supplier data; any other ware goes to CommodityActivity with its id and
                        // the current location.
                        if (wareDomain.timeCardProduct != null) {
                            Intent intent = new Intent(mContext, ProductTimesCardActivity.class);
                            // If the target activity is already on top of the task it receives
                            // this intent instead of a new instance starting; setFlags replaces
                            // any flags already set on the intent.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("TimeCardProduct", wareDomain.timeCardProduct);
                            intent.putExtra("SupplierAdaption", wareDomain.supplierAdaption);
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, CommodityActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // The extra keys are plain strings that the receiving activity must
                            // read under the same names.
                            intent.putExtra("ware_id", wareDomain.ware_id);
                            intent.putExtra("location", mLocation);
                            mContext.startActivity(intent);
                        }

                    }

                }
            });

        } else if ("two_block".equals(topicBlockDomain.block_type)) {
            //2 grid
            holder.ware_listview.setVisibility(View.GONE);
            holder.ware_gridview.setVisibility(View.VISIBLE);
            // The grid branch binds the same ware list through MyHomeWareItemAdapter and repeats
            // the list branch's click handling.
            holder.ware_gridview.setAdapter(new MyHomeWareItemAdapter(mContext, topicBlockDomain.block_wares));
            holder.ware_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // As in the list branch, a missing location means a toast and no navigation.
                    if (mLocation == null) {
                        MyToast.makeText(mContext, R.color.pay_color, mContext.getString(R.string.no_location_str), 1000L).show();
                        return;
                    }
                    if (topicBlockDomain.block_wares != null && topicBlockDomain.block_wares.get(position) != null) {
                        WareDomain wareDomain = topicBlockDomain.block_wares.get(position);
                        if (wareDomain.timeCardProduct != null) {
                            Intent intent = new Intent(mContext, ProductTimesCardActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("TimeCardProduct", wareDomain.timeCardProduct);
                            intent.putExtra("SupplierAdaption", wareDomain.supplierAdaption);
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, CommodityActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("ware_id", wareDomain.ware_id);
                            intent.putExtra("location", mLocation);
                            mContext.startActivity(intent);
                        }
                    }

                }
            });
        } else {
            // Any other block type hides both nested views so a recycled row does not keep showing
            // the wares of its previous block.
            holder.ware_listview.setVisibility(View.GONE);
            holder.ware_gridview.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView ware_title_tv;
        MyGridView ware_gridview;
        MyListView ware_listview;
    }
}
