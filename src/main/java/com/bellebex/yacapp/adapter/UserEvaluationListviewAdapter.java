/*
 * Binds UserEvaluation comments to ListView rows and reuses recycled rows through a ViewHolder
 * kept as the view tag. For each row, getView cuts the commenter's name down to its first
 * character and formats the creation time with Utils2.getDateFromUTC3. It then shows the comment
 * text and renders the service and keeper ratings both as formatted text and as read-only
 * RatingBars. updateData replaces the list and triggers a redraw through notifyDataSetChanged.
 */
package com.bellebex.yacapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.UserEvaluation;
import com.bellebex.yacapp.icounts.ICounts;
import com.bellebex.yacapp.utils.MyDisplayImageOptions;
import com.bellebex.yacapp.utils.Utils2;

import java.util.List;

/**
 * 用户评论适配器
 */
public class UserEvaluationListviewAdapter extends BaseAdapter implements ICounts {

	private Context context;

	private LayoutInflater inflater;

	private List<UserEvaluation> userEvaluations;


	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public UserEvaluationListviewAdapter(Context context, List<UserEvaluation> userEvaluations) {
		this.context = context;

		this.inflater = LayoutInflater.from(context);

		this.userEvaluations = userEvaluations;

		mImageLoader = ImageLoader.getInstance();
		options = MyDisplayImageOptions.getDisplayImageOptions(R.drawable.default_user_icon);
	}

	/**
	 * Replaces the list by reference; notifyDataSetChanged makes the ListView re-query getCount
	 * and rebind the visible rows.
	 */
	public void updateData(List<UserEvaluation> userEvaluations) {
		this.userEvaluations = userEvaluations;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return userEvaluations.size();
	}

	@Override
	public UserEvaluation getItem(int position) {
		return userEvaluations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change meaning when updateData changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means the row must be built and its views looked up once; a recycled
		// row brings its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_evaluation_listview, null);
			holder.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.comment_tv = (TextView) convertView.findViewById(R.id.comment_tv);
			holder.service_rating_tv = (TextView) convertView.findViewById(R.id.service_rating_tv);
			holder.keeper_rating_tv = (TextView) convertView.findViewById(R.id.keeper_rating_tv);

			holder.user_icon_img = (ImageView) convertView.findViewById(R.id.user_icon_img);
			holder.service_rating = (RatingBar) convertView.findViewById(R.id.service_rating);
			holder.keeper_rating = (RatingBar) convertView.findViewById(R.id.keeper_rating);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserEvaluation userEvaluation = getItem(position);

		// 用户名
		String name_str = userEvaluation.comment_user_name;
		// Only the first character is kept. A name such as "Wang" shows as "W * *", and an empty
		// or null name shows just " * *".
		if (!TextUtils.isEmpty(name_str)) {
			name_str = name_str.substring(0, 1);
		} else {
			name_str = "";
		}
		holder.user_name_tv.setText(name_str + " * *");
		// 时间
		String[] times = Utils2.getDateFromUTC3(userEvaluation.create_time);
		// time_tv is set only when the parser returns exactly two parts, which are joined with one
		// space; for any other result the line does not touch it.
		if (times != null && times.length == 2) {
			holder.time_tv.setText(times[0] + " " + times[1]);
		}

		// 评论内容
		holder.comment_tv.setText(userEvaluation.comment_text);

		// 门店评分
		holder.service_rating_tv.setText(context.getString(R.string.ratting_msg_str, userEvaluation.service_rating));
		// If service_rating is a fractional type, intValue drops the fraction, so 4.5 sets
		// progress 4 while the text above formats the full value through ratting_msg_str. A null
		// rating throws a NullPointerException at intValue.
		holder.service_rating.setProgress(userEvaluation.service_rating.intValue());
		// Disabling the bar keeps it for display only, so a touch cannot change the shown rating.
		holder.service_rating.setEnabled(false);
		// 门店管家评分
		holder.keeper_rating_tv.setText(context.getString(R.string.ratting_msg_str, userEvaluation.keeper_rating));
		// Same progress handling and display-only setting as the service rating.
		holder.keeper_rating.setProgress(userEvaluation.keeper_rating.intValue());
		holder.keeper_rating.setEnabled(false);

		return convertView;
	}

	class ViewHolder {
		ImageView user_icon_img;
		RatingBar service_rating, keeper_rating;
		TextView user_name_tv, time_tv, comment_tv, service_rating_tv, keeper_rating_tv;
	}
}
