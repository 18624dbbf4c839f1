/*
 * Shows the items of one topic. It reads a topic id and a location from the launching intent and
 * requests "/topic/<id>.json" through Utils.get, and the reply comes back to mHandler as message
 * 1. The handler stops the refresh spinner and dialog, then Gson turns the text into a
 * TopicListDomain whose name, header image and blocks fill the title, the top image and a
 * MyTopicListAdapter. Codes 98 and 99 go to the failure handler instead. A pull-to-refresh repeats
 * the same request.
 */
package com.bellebex.yacapp.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.adapter.MyTopicListAdapter;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.domain.TopicListDomain;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.MyDisplayImageOptions;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.views.LinearLayoutForListView;

import java.util.HashMap;

/**
 * 话题 对应 的 列表（类似商品列表页）
 */
public class TopicListActivity extends BaseActivity implements View.OnClickListener {

	private static final int GET_TOPIC_LIST_WHAT = 1;
	private LinearLayout back_ll;
	private TextView actionbar_title_tv;
	private Long topic_id;
	private AsyncHttpClient mClient;
	private Location mLocation;
	
	private SwipeRefreshLayout swiperefresh_layout;
	private TopicListDomain mTopicListDomain;
	private ImageView topic_top_img;
	//topic_ware_linearlayout
	private LinearLayoutForListView topic_ware_linearlayout;
	private Gson mGson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list);
	//1.全局参数  初始化
		topic_id = this.getIntent().getLongExtra("topic_id", 0);
		// The location is not used to fetch the topic; it is only handed to the adapter in
		// invalidateViews.
		mLocation = (Location) this.getIntent().getSerializableExtra("location");
		mGson = new Gson();
		mClient = new AsyncHttpClient();
		// These display options are used only for the header image in invalidateViews, with the
		// default loading banner drawable as their image.
		mOptions=MyDisplayImageOptions.getDisplayImageOptions(R.drawable.default_loading_banner);
	//2.初始化控件
		initView();
	//3.获取数据
		initData();
	}

	private void initData() {
		// If the intent carried no topic_id, the id defaults to 0 and the path becomes
		// "/topic/0.json".
		String url = "/topic/" + topic_id + ".json";
		// The reply arrives on mHandler with what set to GET_TOPIC_LIST_WHAT, and the failure
		// codes 98 and 99 are handled beside it.
		Utils.get(this, mClient, url, new HashMap<String, String>(), mHandler, GET_TOPIC_LIST_WHAT, true);
	}

	private void initView() {
		//1. actionbar_title_layout
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		ImageView mClose_img = (ImageView) findViewById(R.id.close_img);
		mClose_img.setOnClickListener(this);
		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		actionbar_title_tv.setText("商品列表");
		swiperefresh_layout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_layout);
		
		//show details
		topic_top_img = (ImageView) findViewById(R.id.topic_top_img);
		topic_ware_linearlayout = (LinearLayoutForListView) findViewById(R.id.topic_ware_linearlayout);
		
		swiperefresh_layout.setColorSchemeResources(
				android.R.color.holo_blue_light, 
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light, 
				android.R.color.holo_green_light);
		
		// A refresh only resends the request; the spinner is turned off in mHandler, on success
		// and on codes 98 and 99 alike.
		swiperefresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				initData();
			}
		});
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
		default:
			break;
		}
	}

	/**
	 * The handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch the views directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String content = (String) msg.obj;
			switch (msg.what) {
			case GET_TOPIC_LIST_WHAT:
				swiperefresh_layout.setRefreshing(false);
				dismissDialog();
				parserTopicListData(content);
				break;
			// Code 98 is also posted by parserTopicListData when parsing gives null; that message
			// has no obj, so content is null then.
			case 98:
			case 99:
				swiperefresh_layout.setRefreshing(false);
				dismissDialog();
				handlePARSERJSON_NET_FAILURE(content);
				break;
			}
		};
	};
	
	
	/**
	 * 
	 * @param content
	 * @description	解析数据
	 */
	private void parserTopicListData(String content) {
		// Gson returns null for a null or empty reply. That case is reported as code 98, and any
		// other result rebuilds the views.
		mTopicListDomain = mGson.fromJson(content, TopicListDomain.class);
		if(mTopicListDomain != null){
			//添加相关的商品列表  list<Topic_blocks>
			invalidateViews();
		} else {
			mHandler.sendEmptyMessage(98);
		}
	}

	private void invalidateViews() {
		actionbar_title_tv.setText(mTopicListDomain.topic_name);
		mImageLoader.displayImage(mTopicListDomain.header_img.raw_url, topic_top_img, mOptions);
		// A new adapter is built on every load, so a refresh replaces the shown blocks instead of
		// adding to them.
		MyTopicListAdapter topicListAdapter = new MyTopicListAdapter(this, mTopicListDomain.topic_blocks);
		topicListAdapter.updateLocation(mLocation);
		topic_ware_linearlayout.setAdapter(topicListAdapter);
	}

}
