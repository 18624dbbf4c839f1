/*
 * Shows a product's pictures in a vertical list. It reads the WareDetails passed in the intent and
 * builds a list with the cover image first, then the introduction images. That list is bound
 * through an adapter to a LinearLayoutForListView. initData must run before initView, because the
 * adapter receives the list when it is constructed.
 */
package com.bellebex.yacapp.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Picture;
import com.bellebex.yacapp.domain.WareDetails;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.views.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.List;

public class ProductIntroductionActivity extends BaseActivity {

	private LinearLayout back_ll;
	private TextView actionbar_title_tv;
	private ImageButton close_img;
	
	private LinearLayoutForListView product_imgs_ll;
	private MyAdapter myAdapter;
	
	private WareDetails mWareDetails;
	private List<Picture> mPictures;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_introduction);
		// Null when the extra is missing, in which case the picture list stays empty.
		mWareDetails = (WareDetails) getIntent().getSerializableExtra("WareDetails");
		initData();
		initView();
	}
	
	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		close_img = (ImageButton) findViewById(R.id.close_img);
		product_imgs_ll = (LinearLayoutForListView) findViewById(R.id.product_imgs_ll);
		myAdapter = new MyAdapter(this, mPictures);
		product_imgs_ll.setAdapter(myAdapter);
		
		actionbar_title_tv.setText(getString(R.string.product_introduction_str));
		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		close_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivities();
			}
		});
	}
	private void initData() {
		// The list is always non-null before the adapter is built, so getCount never meets a null
		// list.
		if (mPictures == null) 
			mPictures = new ArrayList<Picture>();
		if (mWareDetails != null) {
			// The cover is added first, so it appears at position 0 above the introduction images.
			if (mWareDetails.cover_img != null) 
				mPictures.add(mWareDetails.cover_img);
			if (mWareDetails.introduction_imgs != null) 
				mPictures.addAll(mWareDetails.introduction_imgs);
		}
	}
	
	/**
	 * The adapter shares the activity's list object rather than a copy of it, so changes to that
	 * list show up after notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List<Picture> mPictures;
		private LayoutInflater mInflater;
		
		public MyAdapter(Context ctx, List<Picture> pictures) {
			mContext = ctx;
			mPictures = pictures;
			mInflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			return mPictures.size();
		}

		@Override
		public Picture getItem(int position) {
			return mPictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored; the layout's root
			// must be an ImageView or the cast fails.
			ImageView iv = (ImageView) mInflater.inflate(R.layout.item_product_introduction, null);
			// The loader and display options come from BaseActivity, and the full-size
			// original_url is requested for each picture.
			mImageLoader.displayImage(getItem(position).original_url, iv, mOptions);
			return iv;
		}
		
	}
	
}
