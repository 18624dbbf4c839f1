/*
 * Shows a paged list of service comments for the product ids passed in the intent. The first page
 * is requested by initData on start and on pull-to-refresh, and later pages by onLoadMore; replies
 * reach mHandler as codes 1 and 2. parserData replaces the list with page 1 and posts 97 so that
 * the handler updates the count and the adapter, while addComments appends a later page and
 * advances page_index only when parsing succeeds. Codes 98 and 99 stop the list's indicators and
 * show the failure text. Once a total_size is known it is sent back with later requests.
 */
package com.bellebex.yacapp.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.adapter.UserEvaluationListviewAdapter;
import com.bellebex.yacapp.domain.ServiceCommentList;
import com.bellebex.yacapp.domain.UserEvaluation;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.icounts.ICounts;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.views.MyToast;
import com.bellebex.yacapp.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户评价列表页面（类似商品评论列表页面）
 */
public class UserEvaluateActivity extends BaseActivity implements ICounts, View.OnClickListener, XListView.IXListViewListener {

	private TextView total_evaluate_tv;
	private XListView evaluate_listview;
	/**
	 * Stays 0 until the first reply. While it is 0, initData leaves the total_size parameter out.
	 */
	private int total_size;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String content = (String) msg.obj;
			switch (msg.what) {
			case GET_COMMENT_WHAT:
				parserData(content);
				break;
			case LOADMORE_COMMENT_WHAT:
				addComments(content);
				break;
			// Posted by parserData only after mCommentList, mEvaluations and the page counts are
			// set, so invalidateView can read them.
			case 97:
				dismissDialog();
				evaluate_listview.stopRefresh();
				invalidateView();
				break;
			// A 98 from parserData has no obj, so content is null; the one from addComments
			// carries "加载失败".
			case 98:
			case 99:
				dismissDialog();
				evaluate_listview.stopRefresh();
				evaluate_listview.stopLoadMore();
				content = (String) msg.obj;
				handlePARSERJSON_NET_FAILURE(content);
				break;
			}
		};
	}; 
	private ServiceCommentList mCommentList;
	/**
	 * 1-based number of the last page merged into mEvaluations; onLoadMore asks for the one after
	 * it.
	 */
	private int page_index = 1;
	private TextView back_tv;
	private TextView actionbar_title_tv;
	private LinearLayout back_ll;
	private ImageView mClose_img;
	private UserEvaluationListviewAdapter mAdapter;
	private List<UserEvaluation> mEvaluations;
	/**
	 * Stays 0 until the first reply, so an early load-more sees 1 < 0 as false and shows the end
	 * toast without a request.
	 */
	private int total_pages;
	private String product_ids_str;
	private AsyncHttpClient mClient;
	private static final int GET_COMMENT_WHAT = 1;
	private static final int LOADMORE_COMMENT_WHAT = 2;
	private static final int PAGE_SIZE = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_evaluate);
		mClient = new AsyncHttpClient();
		//1.init data
		product_ids_str = getIntent().getStringExtra("product_ids");
		//2.init view
		initView();
		//3.init data
		myProgressDialog.show();
		// The dialog is closed by the handler on code 97, 98 or 99. A refresh does not show it
		// again.
		initData();
	}

	private void initData() {
		Map<String,String> map = new HashMap<String,String>();
		// This always asks for page 1, whatever page_index is, which is why onRefresh can simply
		// reset page_index before calling it.
		map.put("page",String.valueOf(1));
		map.put("page_size",String.valueOf(PAGE_SIZE));
		map.put("product_ids",product_ids_str);
		// For example, after a reply with total_size 42, the next refresh sends total_size=42
		// along with page 1.
		if (total_size != 0) {
			map.put("total_size",String.valueOf(total_size));
		}
		String testUrl = null;
		Utils.get(this, mClient, "/order/service_comment/page_list.json", map, mHandler, GET_COMMENT_WHAT, true, true, testUrl);
	}
	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_tv = (TextView) findViewById(R.id.back_tv);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		mClose_img = (ImageView) findViewById(R.id.close_img);
		total_evaluate_tv = (TextView) findViewById(R.id.total_evaluate_tv);
		evaluate_listview = (XListView) findViewById(R.id.evaluate_listview);
		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		back_tv.setText(getString(R.string.back_tv));
		actionbar_title_tv.setText(getString(R.string.user_comment_str));
		mClose_img.setOnClickListener(this);
		//加上列表
		mEvaluations = new ArrayList<UserEvaluation>();
		mAdapter = new UserEvaluationListviewAdapter(this, mEvaluations);
		evaluate_listview.setAdapter(mAdapter);
		evaluate_listview.setPullLoadEnable(true);
		evaluate_listview.setXListViewListener(this);
		TextView empty_view = (TextView) findViewById(R.id.empty_view);
		evaluate_listview.setEmptyView(empty_view);
	}

	private void invalidateView() {
		// Fills the format string user_comment_size with the total from the last parsed reply.
		total_evaluate_tv.setText(getString(R.string.user_comment_size,mCommentList.total_size));
		mAdapter.updateData(mEvaluations);
		total_size=mCommentList.total_size;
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

	@Override
	public void onRefresh() {
		// 刷新后从第一页重新加载
		page_index = 1;
		// parserData will replace mEvaluations with the new first page, so the earlier pages are
		// dropped, not duplicated.
		initData();
	}

	@Override
	public void onLoadMore() {
		// page_index is raised only when the next page arrives, so a failed request asks for it again.
		if (page_index < total_pages) {
			Map<String,String> map = new HashMap<String,String>();
			// With page_index 2 and total_pages 5, this requests page 3.
			map.put("page",String.valueOf(page_index + 1));
			map.put("page_size",String.valueOf(PAGE_SIZE));
			map.put("product_ids",product_ids_str);
			map.put("total_size",String.valueOf(total_size));
			Utils.get(this, mClient, "/order/service_comment/page_list.json", map, mHandler, LOADMORE_COMMENT_WHAT, true, true, null);
		} else {
			// No request is made on this path, so the footer must be stopped here; otherwise it
			// would keep spinning.
			MyToast.makeText(this, R.color.pay_color, "已经到底了", 1000).show();
			evaluate_listview.stopLoadMore();
		}
	}
	
	/**
	 * @param content
	 * @description	解析数据
	 */
	private void parserData(String content) {
		mCommentList = new Gson().fromJson(content, ServiceCommentList.class);
		if (mCommentList != null) {
			// The reply's list becomes the backing list itself, and later pages are appended to it
			// in addComments.
			mEvaluations = mCommentList.items;
			total_size = mCommentList.total_size;
			total_pages = mCommentList.total_page;
			mHandler.sendEmptyMessage(97);
		} else {
			mHandler.sendEmptyMessage(98);
		}
	}
	
	private void addComments(String content) {
		// The footer is stopped before parsing, so it resets whether or not the page parses.
		evaluate_listview.stopLoadMore();
		mCommentList = new Gson().fromJson(content, ServiceCommentList.class);
		if (mCommentList != null) {
			// For example, page_index goes from 2 to 3 only after page 3 parsed, so the next
			// load-more asks for page 4.
			page_index++;
			mEvaluations.addAll(mCommentList.items);
			total_pages = mCommentList.total_page;
			mAdapter.updateData(mEvaluations);
		} else {
			// The message carries text, so the failure handler for 98 has something to show.
			Message msg = mHandler.obtainMessage();
			msg.what = 98;
			msg.obj = "加载失败";
			mHandler.sendMessage(msg);
		}
	}
			
}
