/*
 * Shows user evaluations, one row per entry, with a masked name, the creation time, the comment
 * text and a service rating. setData swaps in a new list and refreshes the view. Rows reuse their
 * child views through a ViewHolder kept in the view tag.
 */
package com.bellebex.yacapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.UserEvaluation;
import com.bellebex.yacapp.utils.Utils2;
import com.bellebex.yacapp.views.RatingGridViewNew;

import java.util.ArrayList;
import java.util.List;

public class EvaluateNewAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserEvaluation> mList;
	public EvaluateNewAdapter(Context context) {
		super();
		mContext = context;
		// Starts empty, so getCount returns 0 until setData is first called.
		mList = new ArrayList<UserEvaluation>();
	}
	
	public void setData(List<UserEvaluation> list) {
		// The given list is kept by reference, not copied. It must be non-null, since getCount
		// reads its size.
		this.mList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_evaluate_new, null);
			holder.name = (TextView)convertView.findViewById(R.id.evaluate_item_name);
			holder.time = (TextView)convertView.findViewById(R.id.evaluate_item_time);
			holder.content = (TextView)convertView.findViewById(R.id.evaluate_item_content);
			holder.icon = (ImageView)convertView.findViewById(R.id.evaluate_item_img);
			holder.grid = (RatingGridViewNew)convertView.findViewById(R.id.evaluate_item_grid);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		UserEvaluation bean = mList.get(position);
		String name_str = bean.comment_user_name;
		// only the first character of the user name is shown
		if(!TextUtils.isEmpty(name_str)){
			name_str = name_str.substring(0, 1);
		}else {
			name_str = "";
		}
		// The rest of the name is masked: "Ann" shows as "A * *", and a null or empty name shows
		// as " * *".
		holder.name.setText(name_str+" * *");
		String[] timeArray = Utils2.getDateFromUTC3(bean.create_time);
		// Only a two-part result is joined with a space. Anything else, including null, blanks the
		// time so a recycled row never keeps an old one.
		if(timeArray !=null && timeArray.length ==2){
    	    holder.time.setText(timeArray[0]+" "+ timeArray[1]);
		}else{
			holder.time.setText("");
		}
		holder.content.setText(bean.comment_text);
		holder.grid.setCount(bean.service_rating);
		return convertView;
	}
	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		TextView name;
		TextView time;
		TextView content;
		RatingGridViewNew grid; 
		ImageView icon;
	}

}
