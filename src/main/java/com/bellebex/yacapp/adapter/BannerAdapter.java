/*
 * Feeds an endless, looping banner. Each position maps back onto the product list by remainder,
 * and that product's title image is loaded into a reused image view. Clicks go to the owning
 * ProductStoreFragment through bannerOnclick.
 */
package com.bellebex.yacapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.RecommendProductDomain;
import com.bellebex.yacapp.fragments.ProductStoreFragment;
import com.bellebex.yacapp.utils.MyDisplayImageOptions;
import com.bellebex.yacapp.utils.Utils2;

import java.util.List;

public class BannerAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<RecommendProductDomain> mList;
	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions;
	private ProductStoreFragment fragment;
	
	public BannerAdapter(Activity mActivity, ProductStoreFragment fragment, List<RecommendProductDomain> mList) {
		super();
		
		this.mList = mList;
		this.fragment = fragment;
		
		this.mActivity = mActivity;
		// Display options are built once here and reused for every image load.
		mOptions = MyDisplayImageOptions.getDisplayImageOptions(-1);
		mInflater = LayoutInflater.from(mActivity);
		
	}
	
	@Override
	public int getCount() {
		// effectively endless so the banner can scroll in a loop
		return Integer.MAX_VALUE; 
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position, not a product, since positions run far past the list size.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			
			// The inflated root is cast to ImageView below, so item_imageview_fitxy must have an
			// ImageView as its root.
			convertView = mInflater.inflate(R.layout.item_imageview_fitxy, null);
			
		}
		
		// The remainder wraps positions onto the list: with 3 products, position 7 gives index 1.
		// The list must not be empty.
		final RecommendProductDomain domain = mList.get(position % mList.size());
		
		String end_url = Utils2.getQiNiuImageUrl(mActivity, domain.title_img_view.raw_url, 480, 320);
		ImageLoader.getInstance().displayImage(end_url, ((ImageView) convertView), mOptions);
		
		
		// A new listener is set on every bind, so a recycled view clicks through to its current
		// product and not an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.bannerOnclick(domain);
			}
		});
		
		return convertView;
	}


	
}
