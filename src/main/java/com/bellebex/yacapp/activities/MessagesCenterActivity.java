/*
 * Shows push messages kept as JSON in shared preferences under "message_center_sp"; no network
 * request is made. Opening the screen and pulling to refresh both run initData, which clears the
 * "message_have_new_sp" flag and re-parses the cache into the adapter together with the
 * "push_time" extra. Load-more is turned off.
 */
package com.bellebex.yacapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.adapter.MessagesCenterAdapter;
import com.bellebex.yacapp.domain.MessagesCenterDomain;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.views.XListView;

import java.util.ArrayList;

public class MessagesCenterActivity extends BaseActivity implements
        View.OnClickListener , XListView.IXListViewListener{

    private LinearLayout back_ll;
    private TextView actionbar_title_tv;
    private ImageView mClose_img;
    private MessagesCenterAdapter mAdapter;
    private Gson mGson;
    private XListView listview;
    private TextView empty_tv;
    private MessagesCenterDomain messagesCenterDomain;
    /**
     * Stays -1 when the launching intent carries no "push_time" extra; the value goes to the
     * adapter unchanged.
     */
    private long push_time = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_page);
        push_time = getIntent().getLongExtra("push_time",-1);
        mGson = new Gson();
        initView();
        initData();
    }

    private void initData() {
        // Ends the pull-to-refresh indicator, since the data below is read at once from local
        // storage.
        listview.stopRefresh();
        if (mSP.getBoolean("message_have_new_sp", false)) {
            mSP.edit().putBoolean("message_have_new_sp", false).commit();
        }
        // When nothing is cached the default empty string parses to null, so the adapter keeps its
        // current rows.
        messagesCenterDomain = mGson.fromJson(mSP
                .getString("message_center_sp", ""),
                MessagesCenterDomain.class);
        if (messagesCenterDomain != null) {
            mAdapter.updateData(messagesCenterDomain.pushDomains , push_time);
        }
    }

    private void initView() {
        back_ll = (LinearLayout) findViewById(R.id.back_ll);
        actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
        mClose_img = (ImageView) findViewById(R.id.close_img);
        listview = (XListView) findViewById(R.id.order_listview);
        empty_tv = (TextView) findViewById(R.id.empty_tv);
        back_ll.setVisibility(View.VISIBLE);
        back_ll.setOnClickListener(this);
        actionbar_title_tv.setText(getString(R.string.my_messages_str));
        mClose_img.setOnClickListener(this);

        listview.setEmptyView(empty_tv);
        mAdapter = new MessagesCenterAdapter(this, new ArrayList<>());
        listview.setAdapter(mAdapter);
        // Load-more is disabled, so the empty onLoadMore below is not expected to run.
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
        initData();
    }

    @Override
    public void onLoadMore() {
    }

}
