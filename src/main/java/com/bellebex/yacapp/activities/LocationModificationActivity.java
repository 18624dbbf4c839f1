/*
 * Edits one saved address or creates a new one. The caller passes "fromcode" and may pass a
 * "location" extra; with CREATE_LOCATION_REQUEST the picker LocationActivity opens at once,
 * otherwise the passed location is shown for editing. A picked place arrives in onActivityResult
 * and fills the name label and the detail field. Saving copies the trimmed detail text into
 * mLocation.address and posts mLocation as JSON to the create or update endpoint that flag
 * selects. The handler then returns the server's parsed Location to the caller with RESULT_OK and
 * finishes.
 */
package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.views.MyToast;

public class LocationModificationActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Request code for both picker launches, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_PICKADDRESS = 1;// 选取地址
    /**
     * Compared against the "fromcode" extra; any other value, including the default 0, takes the
     * update path.
     */
    private static final int CREATE_LOCATION_REQUEST = 3;// 新地址
    private static final int MODIFIY_LOCATION_REQUEST = 5;// 修改地址
    /**
     * Message codes that Utils.post hands back to mHandler; both lead to the same success branch,
     * and they must stay distinct from 98 and 99.
     */
    private static final int CREATE_LOCATION_WHAT = 2;
    private static final int UPDATE_LOCATION_WHAT = 3;
    private LinearLayout back_ll;
    private TextView actionbar_title_tv;

    private RelativeLayout pick_address_rl;
    private TextView pick_address_tv;
    private EditText address_details_ed;
    private Location mLocation;
    private AsyncHttpClient mClient;
    private TextView save_tv;
    private int flag = 0;// 用来标记是新增还是修改地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_modification);
        mClient = new AsyncHttpClient();

        flag = getIntent().getIntExtra("fromcode", 0);
        if (flag == CREATE_LOCATION_REQUEST) {
            Intent intent = new Intent(this, LocationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The picker's answer arrives later in onActivityResult, after initView has already
            // bound the fields it fills.
            startActivityForResult(intent, REQUEST_CODE_PICKADDRESS);
        }

        initView();
        initData();
    }

    /**
     * initialize data
     */
    private void initData() {
        // In create mode the caller may pass no location, leaving mLocation null until a pick;
        // saveAddress refuses to post while it is null.
        mLocation = (Location) getIntent().getSerializableExtra("location");
        if (mLocation != null) {
            pick_address_tv.setText(mLocation.name);
            address_details_ed.setText(mLocation.address);
        }
    }

    /**
     * initialize view
     */
    private void initView() {
        back_ll = (LinearLayout) findViewById(R.id.back_ll);
        actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
        findViewById(R.id.close_img).setVisibility(View.GONE);
        save_tv = (TextView) findViewById(R.id.save_tv);
        save_tv.setVisibility(View.VISIBLE);

        back_ll.setVisibility(View.VISIBLE);
        back_ll.setOnClickListener(this);
        save_tv.setOnClickListener(this);
        actionbar_title_tv
                .setText(getString(R.string.modification_location_str));
        save_tv.setText(getString(R.string.save_str));

        pick_address_rl = (RelativeLayout) findViewById(R.id.pick_address_rl);
        pick_address_tv = (TextView) findViewById(R.id.pick_address_tv);
        address_details_ed = (EditText) findViewById(R.id.address_details_ed);

        pick_address_rl.setOnClickListener(this);
    }

    /**
     * click listener
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back_ll:
                finish();
                break;
            case R.id.save_tv:
                saveAddress();
                break;
            case R.id.pick_address_rl:
                intent = new Intent(this, LocationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, REQUEST_CODE_PICKADDRESS);
                break;
        }
    }

    /**
     * save location info
     */
    private void saveAddress() {
        if (mLocation == null) {
            // Shown for 1000 ms; nothing is sent to the server.
            MyToast.makeText(this, R.color.pay_color,
                    "请选择接车地址", 1000L).show();
        } else {
            // The dialog is dismissed in mHandler on both the failure and the success codes.
            myProgressDialog.show();
            mLocation.user_id = App.mCarUser.user_id;
            // The detail field's text overwrites the picked address, so whatever the user typed
            // there is what gets saved.
            mLocation.address = address_details_ed.getText().toString().trim();
            String loc_str = new Gson().toJson(mLocation);
            if (flag == CREATE_LOCATION_REQUEST) {
                Utils.post(this, mClient, "/address/create.json", loc_str,
                        mHandler, CREATE_LOCATION_WHAT, true);
            } else {
                Utils.post(this, mClient, "/address/update.json", loc_str,
                        mHandler, UPDATE_LOCATION_WHAT, true);
            }
        }
    }

    /**
     * Handler for network
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String content = (String) msg.obj;
            switch (msg.what) {
                case 98:// json parse error
                case 99:// net work error
                    dismissDialog();
                    handlePARSERJSON_NET_FAILURE(content);
                    break;
                case CREATE_LOCATION_WHAT:
                case UPDATE_LOCATION_WHAT:
                    dismissDialog();
                    // The server's reply replaces mLocation, so the caller receives the stored
                    // record rather than the copy edited here.
                    mLocation = new Gson().fromJson(content, Location.class);
                    Intent intent = new Intent();
                    intent.putExtra("location", mLocation);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Activity result callback
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICKADDRESS) {// 选取地址
            // A cancelled pick leaves the form unchanged.
            if (resultCode == RESULT_OK) {
                Location location = (Location) data
                        .getSerializableExtra("location");
                // Create mode takes the picked object whole; edit mode copies only the name,
                // address and coordinates into the existing record, so its other fields go into
                // the update call unchanged.
                if (flag == CREATE_LOCATION_REQUEST) {
                    mLocation = location;
                } else {
                    mLocation.name = location.name;
                    mLocation.address = location.address;
                    mLocation.latitude = location.latitude;
                    mLocation.longitude = location.longitude;
                }
                if (mLocation != null) {
                    pick_address_tv.setText(mLocation.name);
                    address_details_ed.setText(mLocation.address);
                }
            }
        }
    }
}
