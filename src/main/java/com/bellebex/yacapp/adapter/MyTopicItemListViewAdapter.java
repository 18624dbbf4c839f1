/*
 * Binds a list of WareDomain items to rows of item_topic_ware_item, each showing a cover image, a
 * name, a price or price range and an optional struck-through full price. The constructor fetches
 * the shared ImageLoader singleton and builds the display options once, with default_loading as
 * the placeholder, so every row reuses them. getView recycles rows through a tagged ViewHolder and
 * reads each ware via getItem, so the list must stay non-null and hold an entry for every position
 * below getCount.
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

public class MyTopicItemListViewAdapter extends BaseAdapter {
    /**
     * Keeps the caller's list reference, so later changes to that list appear on the next bind.
     */
    public MyTopicItemListViewAdapter(Context mContext, List<WareDomain> mWare_list) {
        this.mContext = mContext;
        this.mWare_list = mWare_list;
        mInflater = LayoutInflater.from(this.mContext);
        mImageLoader = ImageLoader.getInstance();
        mOptions = MyDisplayImageOptions.getDisplayImageOptions(R.drawable.default_loading);
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private List<WareDomain> mWare_list;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    /**
     * Only replaces the list reference; no observer is notified here, so rows change when the host
     * next redraws the list.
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
        // The row position serves as its id, so ids follow positions rather than wares.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // run only once per inflated row.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied; the list supplies defaults.
            convertView = mInflater.inflate(R.layout.item_topic_ware_item, null);
            holder.home_ware_item_img = (ImageView) convertView.findViewById(R.id.home_ware_item_img);
            holder.home_ware_item_name_tv = (TextView) convertView.findViewById(R.id.home_ware_item_name_tv);
            holder.home_ware_item_mark_price_tv = (TextView) convertView.findViewById(R.id.home_ware_item_mark_price_tv);
            holder.home_ware_item_full_price_tv = (TextView) convertView.findViewById(R.id.home_ware_item_full_price_tv);
            convertView.setTag(holder);
        }
        WareDomain ware_domain = getItem(position);
        // An image is requested only when the ware has a cover and its raw_url is non-empty.
        if (ware_domain.cover_img != null && !TextUtils.isEmpty(ware_domain.cover_img.raw_url)) {
            // The raw URL is rewritten by Utils2.getQiNiuImageUrl with the fixed arguments 240 and
            // 95 before it is loaded.
            String end_url = Utils2.getQiNiuImageUrl(mContext, ware_domain.cover_img.raw_url, 240, 95);
            mImageLoader.displayImage(end_url, holder.home_ware_item_img, mOptions);
        } else {
            // The loader is still called with a null URL, so a recycled ImageView does not keep
            // showing the previous ware's picture.
            mImageLoader.displayImage(null, holder.home_ware_item_img, mOptions);
        }
        holder.home_ware_item_name_tv.setText(ware_domain.ware_name);
        // Equal min and max show one price, and that price is ware_mark_price, not the min; e.g.
        // min 10 and max 10 give price_str with the mark price, while min 5 and max 12 give
        // price_to_price_str with both values.
        if (ware_domain.ware_price_min.doubleValue() - ware_domain.ware_price_max.doubleValue() == 0) {
            holder.home_ware_item_mark_price_tv.setText(mContext.getString(R.string.price_str, String.valueOf(ware_domain.ware_mark_price)));
        } else {
            holder.home_ware_item_mark_price_tv.setText(mContext.getString(R.string.price_to_price_str, String.valueOf(ware_domain.ware_price_min),
                                                                           String.valueOf(ware_domain.ware_price_max)));
        }
        // A null full price leaves the struck-through field empty.
        if (ware_domain.ware_full_price != null) {
            holder.home_ware_item_full_price_tv.setText(mContext.getString(R.string.price_str, String.valueOf(ware_domain.ware_full_price)));
            // setFlags replaces all of the text paint's flags with the strike-through flag rather
            // than adding to them.
            holder.home_ware_item_full_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Clearing the text keeps a recycled row from showing the previous ware's full price.
            holder.home_ware_item_full_price_tv.setText("");
        }
        return convertView;
    }

    /**
     * Caches the row's child views so each bind skips the id lookups.
     */
    class ViewHolder {
        ImageView home_ware_item_img;
        TextView home_ware_item_name_tv, home_ware_item_mark_price_tv, home_ware_item_full_price_tv;
    }
}
