/*
 * Shows one car-owner order loaded from the server and lets the user act on it: accept or refuse
 * pending additions, pay the unpaid balance through a popup, rate a finished order, or navigate to
 * the supplier. onResume and pull-to-refresh call getNetData, whose reply reaches mHandler as
 * GETORDER_WHAT. The handler parses the reply into mOrder, and initData fills the keeper and
 * supplier views. initData then calls initProductsItemsLL, which splits the additions and sets the
 * pay button through setAccountBtnStatus. Payment runs settleAccounts, then message 96, then
 * startZFBActivity, then onActivityResult; confirming additions posts and then reloads through
 * UPDATE_ADDPRODUCTS_WHAT. mOrder and the two addition lists are shared state rebuilt on each load
 * and read by the click handlers, so those handlers depend on a load having completed.
 */
package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.adapter.MyOrderItemAdapter;
import com.bellebex.yacapp.adapter.MyOrderSelectedItemAdapter;
import com.bellebex.yacapp.domain.Order;
import com.bellebex.yacapp.domain.OrderKeeperBasic;
import com.bellebex.yacapp.domain.OrderProduct;
import com.bellebex.yacapp.domain.OrderSupplier;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.MyDisplayImageOptions;
import com.bellebex.yacapp.utils.PopHud;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.utils.Utils2;
import com.bellebex.yacapp.views.CustomDialog;
import com.bellebex.yacapp.views.LinearLayoutForListView;
import com.bellebex.yacapp.views.MyListView;
import com.bellebex.yacapp.views.MyToast;
import com.bellebex.yacapp.views.RatingGridViewNew;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so that one onClick switch serves every view registered with this.
 */
public class MyOrderDetailsNewActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request code for the payment screen started by startZFBActivity; onActivityResult matches on
     * it.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    /**
     * Posted from onActivityResult when the payment screen returns RESULT_CANCELED, so the pay
     * button is enabled again.
     */
    private static final int PAY_FAILURE_WHAT = 2;
    /**
     * Message what for the reply to the additions confirmation post; the handler does not read
     * that reply and only reloads the order.
     */
    private static final int UPDATE_ADDPRODUCTS_WHAT = 3;
    /**
     * Request code for the rating screen; a RESULT_OK reply reloads the order, so the button can
     * move to its rated state.
     */
    private static final int ORDER_RATING_REQUEST = 4;
    /**
     * Message what for the order fetch reply requested in getNetData.
     */
    protected static final int GETORDER_WHAT = 0;
    /**
     * Read from the launching intent's "order_id" extra, or -1 when that extra is missing; it is
     * sent with the fetch, the charge and the rating request.
     */
    private Long mOrder_id; //order_id

    private LinearLayout back_ll;
    private TextView back_tv;
    private TextView actionbar_title_tv;
    private ImageView mClose_img;

    private SwipeRefreshLayout swiperefresh_layout;
    private LinearLayoutForListView order_items_contains_ll; //服务套餐列表
    /**
     * Rebuilt on each load by initProductsItemsLL: the agreed additions, then the order's
     * products, then an optional coupon row. settleAccounts sends the id of every row here.
     */
    private List<OrderProduct> additionsConfirmedItems;
    /**
     * Pending additions (selection_mode 2). Item clicks toggle them and
     * confirmationAdditionsProducts reads them.
     */
    private List<OrderProduct> additionsUnConfirmedItems;
    private Button self_accounts_btn; //结算按钮
    private TextView pay_status_tv; //支付情况
    private TextView pay_assist_tv; //待支付标记
    private TextView total_price_tv; //结算价钱

    //保管人页面
    private LinearLayout keeper_info_ll; //保管人整行的ll
    private ImageView orderKeeperImg;
    private TextView orderKeeperName;
    private TextView orderKeeperTime;
    private TextView orderKeeperAddress;
    private ImageView order_details_call;

    //服务商
    private ImageView order_servicer_img;
    private TextView order_servicer_name_tv; //服务商名称
    private RatingGridViewNew supplier_star_count_grid; //服务商信用度
    private TextView order_servicer_station_counts; //订单工位数
    private ImageView order_servicer_call; //服务商电话

    //服务项目
    private Order mOrder; //订单
    private TextView shopAddress; //商家地址
    private RelativeLayout shopAddressLayout;

    private LinearLayout order_additions_item_ll;
    private MyListView adds_items_contains_ll; //增项加载进去的ll
    private TextView agree_btn;
    private TextView refuse_btn;

    private TextView product_remark_tv; //订单备注

    private Context mContext;
    private RatingGridViewNew keeper_star_count_grid; //保管人信用度(选加)
    /**
     * One client reused for the fetch, the confirmation post and the charge post.
     */
    private AsyncHttpClient mClient;
    private Gson mGson;


    /**
     * Built during field initialisation on the UI thread, so handleMessage runs on the main
     * looper. Every reply arrives with msg.obj holding the response body as a String, which is why
     * each case can use content.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            final String content = (String) msg.obj;
            switch (msg.what) {
                case GETORDER_WHAT:
                    // Ends whichever indicator started this fetch: the dialog from onResume or a
                    // confirmation, or the pull-to-refresh spinner.
                    dismissDialog();
                    swiperefresh_layout.setRefreshing(false);
                    // Gson yields null for empty content, and in that case, as for a reply it
                    // cannot read, the views are left untouched.
                    try {
                        mOrder = mGson.fromJson(content, Order.class);
                    } catch (JsonSyntaxException e) {
                    }
                    if(mOrder != null)
                        initData();
                    break;
                // Reply to the charge post from settleAccounts; its body is passed unparsed to the
                // payment screen as the charge.
                case 96:
                    startZFBActivity(content);
                    break;
                case PAY_FAILURE_WHAT:
                    // settleAccounts greyed out and detached the pay button; restoring both lets
                    // the user pay again.
                    self_accounts_btn.setBackgroundResource(R.drawable.orange_bg_rect_buttom);
                    self_accounts_btn.setOnClickListener(MyOrderDetailsNewActivity.this);
                    MyToast.makeText(MyOrderDetailsNewActivity.this, R.color.pay_color, "取消支付，请稍后重新支付", 1000).show();
                    break;
                case UPDATE_ADDPRODUCTS_WHAT:
                    // The server now holds the new selection modes, so a full reload re-sorts the
                    // additions and recomputes the amounts.
                    getNetData();
                    break;
                // Both codes get the same button reset as PAY_FAILURE_WHAT, stop both progress
                // indicators, and hand the content to handlePARSERJSON_NET_FAILURE.
                case 99:
                case 98:
                    self_accounts_btn.setBackgroundResource(R.drawable.orange_bg_rect_buttom);
                    self_accounts_btn.setOnClickListener(MyOrderDetailsNewActivity.this);
                    swiperefresh_layout.setRefreshing(false);
                    dismissDialog();
                    handlePARSERJSON_NET_FAILURE(content);
                    break;
            }
        };
    };
    /**
     * Root view of the layout, kept so that openPayModelPop can anchor the popup to it.
     */
    private View parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        parentView = getLayoutInflater().inflate(R.layout.activity_myorder_details_temporary, null);
        // The keeper avatar uses these options; the supplier image loads with the loader's
        // defaults.
        mOptions = MyDisplayImageOptions.getDisplayImageOptions(R.drawable.default_loading_advertisement);
        setContentView(parentView);
        mOrder_id = getIntent().getLongExtra("order_id", -1);
        mClient = new AsyncHttpClient();
        mGson = new Gson();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on first start and again after returning from payment, rating or other
        // screens, so the order is fetched each time. The dialog closes when the reply or a
        // failure message arrives.
        myProgressDialog.show();
        getNetData();
    }

    /**
     * Only finds views and wires listeners that do not depend on data. The call buttons, agree,
     * refuse and pay listeners are set later, once mOrder exists.
     */
    private void initView() {
        back_ll = (LinearLayout) findViewById(R.id.back_ll);
        back_tv = (TextView) findViewById(R.id.back_tv);
        actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
        mClose_img = (ImageView) findViewById(R.id.close_img);
        swiperefresh_layout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_layout);
        order_items_contains_ll = (LinearLayoutForListView) findViewById(R.id.order_items_contains_ll);
        self_accounts_btn = (Button) findViewById(R.id.self_accounts_btn);
        pay_status_tv = (TextView) findViewById(R.id.pay_status_tv);
        pay_assist_tv = (TextView) findViewById(R.id.pay_assist_tv);
        total_price_tv = (TextView) findViewById(R.id.total_price_tv);
        keeper_star_count_grid = (RatingGridViewNew) findViewById(R.id.keeper_star_count_grid);

        back_ll.setVisibility(View.VISIBLE);
        back_ll.setOnClickListener(this);
        back_tv.setText("我的订单");
        actionbar_title_tv.setText("订单详情");

        mClose_img.setOnClickListener(this);

        swiperefresh_layout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // A pull fetches again without the progress dialog; the GETORDER_WHAT case or the failure
        // case stops the spinner.
        swiperefresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getNetData();
            }
        });

        keeper_info_ll = (LinearLayout) findViewById(R.id.keeper_info_ll);
        orderKeeperImg = (ImageView) findViewById(R.id.order_keeper_img);
        orderKeeperName = (TextView) findViewById(R.id.order_keeper_name_tv);
        orderKeeperTime = (TextView) findViewById(R.id.order_time_tv);
        orderKeeperAddress = (TextView) findViewById(R.id.keeper_address_tv);
        order_details_call = (ImageView) findViewById(R.id.order_details_call);

        order_servicer_img = (ImageView) findViewById(R.id.order_servicer_img);
        order_servicer_name_tv = (TextView) findViewById(R.id.order_servicer_name_tv);
        supplier_star_count_grid = (RatingGridViewNew) findViewById(R.id.supplier_star_count_grid);
        order_servicer_station_counts = (TextView) findViewById(R.id.order_servicer_station_counts);
        order_servicer_call = (ImageView) findViewById(R.id.order_servicer_call);
        shopAddress = (TextView) findViewById(R.id.self_address_tv);
        shopAddressLayout = (RelativeLayout) findViewById(R.id.self_address_rl);
        product_remark_tv = (TextView) findViewById(R.id.product_remark_tv);

        order_additions_item_ll = (LinearLayout) findViewById(R.id.order_additions_item_ll);
        adds_items_contains_ll = (MyListView) findViewById(R.id.adds_items_contains_ll);
        agree_btn = (TextView) findViewById(R.id.agree_btn);
        refuse_btn = (TextView) findViewById(R.id.refuse_btn);

        // The address row's click goes through onClick to startNavi.
        shopAddressLayout.setOnClickListener(this);
    }
    /**
     * Sends a GET to /orders.json with the user type, this order's id and the logged-in user's id.
     * Utils.get delivers the reply to mHandler as GETORDER_WHAT.
     */
    @Override
    protected void getNetData() {
        Map<String, String> map = new HashMap<String,String>();
        map.put("user_type", "caruser");
        map.put("order_id", String.valueOf(mOrder_id));
        map.put("user_id", String.valueOf(App.mCarUser.user_id));

        Utils.get(this, mClient, "/orders.json", map, mHandler, GETORDER_WHAT, true, "v3", null);
    }
    /**
     * Runs after each successful parse. A view it skips keeps its value from an earlier load, for
     * example when the pick time is empty or there are no suppliers.
     */
    private void initData() {
        //订单中增项需要用户同意的放在additionsUnConfirmedItems中
        //增项中确认的商品放在additionsConfirmedItems与原products一起展示出来 --原ListView
        if("keeper".equals(mOrder.service_type)) {
            // No branch hides this section again, so it changes only for keeper-type orders.
            keeper_info_ll.setVisibility(View.VISIBLE); //有保管人才展示
            if(!TextUtils.isEmpty(mOrder.pick_time))
                orderKeeperTime.setText(mOrder.pick_time+"\n"+mOrder.pick_time_segment);
            if(mOrder.client_basic != null && mOrder.client_basic.location != null)
                orderKeeperAddress.setText(mOrder.client_basic.location.address);

            //保管人
            if(mOrder.keeper_basics!= null && mOrder.keeper_basics.size()>0) {
                // Only the first entry whose type is "keeper" is shown, and the loop stops there.
                // A list with only client entries leaves the name, avatar and call button
                // untouched.
                for (OrderKeeperBasic keeperBasic : mOrder.keeper_basics) { //keeper,client
                    if("keeper".equals(keeperBasic.type)) {
                        orderKeeperName.setText("管家  "+keeperBasic.name);
                        mImageLoader.displayImage(keeperBasic.avatar_img, orderKeeperImg, mOptions);
                        // The listener captures this entry, and each reload replaces it with a new
                        // listener for the new entry.
                        order_details_call.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils2.phoneCall(mContext, keeperBasic.phone_number);
                            }
                        });

                        keeper_star_count_grid.setCount(keeperBasic.star_count); //显示保管人的信用度
                        break;
                    }
                }
            }
        }
        //服务商
        if(mOrder.suppliers != null && mOrder.suppliers.size()>0) {
            // Only the first supplier is shown, called and used for navigation.
            final OrderSupplier supplier = mOrder.suppliers.get(0);
            shopAddress.setText(supplier.address);
            order_servicer_name_tv.setText(supplier.name);
            // The rating is rounded to whole stars, for example 3.5 becomes 4 and 4.49 becomes 4.
            supplier_star_count_grid.setCount((int) Math.round(supplier.rating)); //显示订单对应供应商的评分
            order_servicer_call.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils2.phoneCall(mContext, supplier.phone_number);
                }
            });
            // The supplier picture is the raw_url of the first attachment.
            if(supplier.attachments_id != null && supplier.attachments_id.size()>0) {
                mImageLoader.displayImage(supplier.attachments_id.get(0).raw_url, order_servicer_img);
            }

        }
        if(mOrder.order_position != null)
            order_servicer_station_counts.setText(mOrder.order_position.position_name);

        initProductsItemsLL(); //初始化订单products的内容
    }

    /**
     * Builds both product lists from mOrder and binds them to their adapters, then sets the paid
     * text, the unpaid total and the pay button. additionsConfirmedItems is reused across loads,
     * so settleAccounts always reads the latest rows.
     */
    private void initProductsItemsLL() {
        // Cleared in place rather than replaced, then refilled from this load below.
        if(additionsConfirmedItems == null) {
            additionsConfirmedItems = new ArrayList<>();
        } else {
            additionsConfirmedItems.clear(); //还是服务端的 原products + increase_products
        }
        // With no increase_products, the additions section is hidden; the pending list and
        // existAdditions keep their values from the previous load.
        if (mOrder.increase_products != null && mOrder.increase_products.size() > 0) {
            // Emptied before refilling so a reload does not duplicate pending items; the list is
            // created only when the first pending item is found.
            if(additionsUnConfirmedItems != null)
                additionsUnConfirmedItems.clear();
            for (OrderProduct orderProduct : mOrder.increase_products) {
                // selection_mode 2 marks an addition still waiting for the user. Only agreed ones
                // (3) are shown with the normal products; refused ones (4) are left out.
                if (orderProduct.selection_mode == 2) { //pending等待用户确认的
                    if(additionsUnConfirmedItems == null)
                        additionsUnConfirmedItems = new ArrayList<>();
                    orderProduct.checkedFlag = true ; //默认全选
                    additionsUnConfirmedItems.add(orderProduct);
                } else if (orderProduct.selection_mode == 3) {
                    additionsConfirmedItems.add(orderProduct);
                }
            }

            // Agree and refuse get listeners only when something is pending, and a new adapter is
            // bound on each load.
            if (additionsUnConfirmedItems != null && additionsUnConfirmedItems.size() > 0) {
                final MyOrderSelectedItemAdapter myOrderAddItemAdapter = new MyOrderSelectedItemAdapter(this, additionsUnConfirmedItems);
                order_additions_item_ll.setVisibility(View.VISIBLE);
                product_remark_tv.setVisibility(View.VISIBLE);
                adds_items_contains_ll.setAdapter(myOrderAddItemAdapter);
                // A tap flips that item's checkedFlag, and updateData rebinds the same list to
                // redraw it. Only checked items are sent when agree or refuse is pressed.
                adds_items_contains_ll.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        boolean checkedFlag = myOrderAddItemAdapter.getItem(position).checkedFlag;
                        myOrderAddItemAdapter.getItem(position).checkedFlag = !checkedFlag;
                        myOrderAddItemAdapter.updateData(additionsUnConfirmedItems);
                    }
                });
                agree_btn.setOnClickListener(this);
                refuse_btn.setOnClickListener(this);
            } else {
                order_additions_item_ll.setVisibility(View.GONE);
                product_remark_tv.setVisibility(View.GONE);
            }

            // True only when this load found at least one agreed addition.
            if(additionsConfirmedItems != null && additionsConfirmedItems.size() > 0) {
                existAdditions = true;
            } else {
                existAdditions = false;
            }
        } else {
            order_additions_item_ll.setVisibility(View.GONE);
            product_remark_tv.setVisibility(View.GONE);
        }
        // Products come after the agreed additions, so additions are listed first. addAll throws
        // on a null collection, so mOrder.products must be present.
        additionsConfirmedItems.addAll(mOrder.products);
        // A nonzero coupon_price adds a display row on which only the name and total_price are
        // set.
        if(mOrder.coupon_price != 0) {
            OrderProduct product = new OrderProduct();
            product.product_name = "订单优惠";
            product.total_price = mOrder.coupon_price;
            additionsConfirmedItems.add(product);
        }
        final MyOrderItemAdapter myOrderItemAdapter = new MyOrderItemAdapter(this, additionsConfirmedItems);
        order_items_contains_ll.setAdapter(myOrderItemAdapter);

        // pay_status 1, and pay_status 2 when paid, show the paid amount and hide the unpaid
        // total. pay_status 2 when unpaid shows only the unpaid total. pay_status 3 shows both,
        // for example paid 100 and unpaid 30. Any other value leaves the status text empty and the
        // two price views as they were.
        StringBuffer pay_status_str = new StringBuffer();
        if(mOrder.pay_status == 1) {
            pay_status_str.append("已支付"+" ￥").append(mOrder.paid_price);
            total_price_tv.setVisibility(View.GONE);
            pay_assist_tv.setVisibility(View.GONE);
        } else if(mOrder.pay_status == 2) {
            if (mOrder.paid) {
                pay_status_str.append("已支付"+" ￥").append(mOrder.paid_price);
                total_price_tv.setVisibility(View.GONE);
                pay_assist_tv.setVisibility(View.GONE);
            } else {
                pay_assist_tv.setVisibility(View.VISIBLE);
                total_price_tv.setVisibility(View.VISIBLE);
                total_price_tv.setText(getString(R.string.price_str, String.valueOf(mOrder.not_paid_price)));//未支付-其实就是待支付的
            }
        } else if(mOrder.pay_status == 3) {
            pay_status_str.append("已支付"+" ￥").append(mOrder.paid_price);
            pay_assist_tv.setVisibility(View.VISIBLE);
            total_price_tv.setVisibility(View.VISIBLE);
            total_price_tv.setText(getString(R.string.price_str, String.valueOf(mOrder.not_paid_price)));//未支付-其实就是待支付的
        }
        // Fully paid (status 1), or nothing left to pay, counts as paid. Any positive
        // not_paid_price, even 0.01, takes the payment path; for example status 3 with 30 unpaid
        // passes false.
        if(mOrder.pay_status == 1) { //全部支付完成
            setAccountBtnStatus(true);
        }
        else if(mOrder.not_paid_price > 0) {  //有未支付的，弹出支付方式
            setAccountBtnStatus(false);
        }
        else {  // 未支付的金额为0
            setAccountBtnStatus(true);
        }
        pay_status_tv.setText(pay_status_str.toString());
    }

    /**
     * Cancelled or closed orders always disable the button and show the server's status text,
     * whatever paied says. Otherwise a paid order shows rate, done or a disabled button, and an
     * unpaid one enables the pay popup. The popup is rebuilt on every load so its amount stays
     * current.
     */
    private void setAccountBtnStatus(boolean paied) {
        if ("cancelled".equals(mOrder.order_status_key) || "closed".equals(mOrder.order_status_key)) {
            self_accounts_btn.setText(mOrder.order_status_value);
            self_accounts_btn.setOnClickListener(null);
            self_accounts_btn.setBackgroundResource(R.drawable.bg_rect_buttom_pressed);

        } else if (paied) {
            // A completed order that has not been rated opens the rating screen. Its RESULT_OK
            // reply triggers a reload in onActivityResult.
            if ("completed".equals(mOrder.order_status_key)
                    && !mOrder.customerEvaluated) {
                //需要评价
                self_accounts_btn.setText("去评价");
                self_accounts_btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyOrderDetailsNewActivity.this, MyOrderRatingNewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("order_id", mOrder_id);
                        startActivityForResult(intent, ORDER_RATING_REQUEST);
                    }
                });
                self_accounts_btn.setBackgroundResource(R.drawable.orange_bg_rect_buttom);
            }
            else if(mOrder.customerEvaluated) { //已被评价过了
                self_accounts_btn.setText("已完成");
                self_accounts_btn.setOnClickListener(null);
                self_accounts_btn.setBackgroundResource(R.drawable.bg_rect_buttom_pressed);
            }
            else {
                //全部支付完成
                self_accounts_btn.setOnClickListener(null);
                self_accounts_btn.setBackgroundResource(R.drawable.bg_rect_buttom_pressed);
            }
        } else {
            // Clicks reach onClick's self_accounts_btn case, which calls openPayModelPop.
            self_accounts_btn.setOnClickListener(this);
            self_accounts_btn.setBackgroundResource(R.drawable.orange_bg_rect_buttom);
            initPopupWindow();
        }
    }
    private PopupWindow mPopupWindow;
    private LinearLayout acount_service_popup_ll;
    private RadioGroup place_order_radiogroup;
    /**
     * Only builds the full-screen popup with the unpaid amount and a channel choice;
     * openPayModelPop shows it. A tap on the outer popup_ll or on the close icon dismisses it.
     */
    private void initPopupWindow() {
        mPopupWindow = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.pay_model_popup, null);
        view.findViewById(R.id.popup_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
            }
        });
        acount_service_popup_ll = (LinearLayout) view.findViewById(R.id.acount_service_popup_ll);

        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(R.color.transparent_a))); //设置透明色
        mPopupWindow.setFocusable(true);// 设置PopupWindow可获得焦点
        mPopupWindow.setOutsideTouchable(false);// 点击外部不消失
        mPopupWindow.setContentView(view);

        mPopupWindow.setAnimationStyle(R.style.mypopup_anim);

        TextView not_price_tv = (TextView) view.findViewById(R.id.not_price_tv);
        // Reads mOrder when the popup is built, so the amount shown is the one from the load that
        // built it.
        if(mOrder != null) {
            not_price_tv.setText(getString(R.string.price_str, String.valueOf(mOrder.not_paid_price)));
        }

        view.findViewById(R.id.close_pop_img).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        place_order_radiogroup = (RadioGroup) view.findViewById(R.id.place_order_radiogroup);

        final RadioButton wx_pay_rb = (RadioButton) view.findViewById(R.id.wx_pay_rb);
        final RadioButton zhifubao_pay_rb = (RadioButton) view.findViewById(R.id.zhifubao_pay_rb);

        // Only recolours the two labels; the chosen channel is read from the group when the
        // accounts button is pressed.
        place_order_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.wx_pay_rb) {
                    wx_pay_rb.setTextColor(getResources().getColor(R.color.white));
                    zhifubao_pay_rb.setTextColor(getResources().getColor(R.color.text_common));
                } else {
                    wx_pay_rb.setTextColor(getResources().getColor(R.color.text_common));
                    zhifubao_pay_rb.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        acount_service_popup_ll.setOnClickListener(null);
        view.findViewById(R.id.accounts_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than the WeChat button being checked pays with "alipay",
                // including when nothing is checked, because getCheckedRadioButtonId then returns
                // -1.
                if(place_order_radiogroup.getCheckedRadioButtonId() == R.id.wx_pay_rb)
                    settleAccounts("wx");
                else
                    settleAccounts("alipay");
                mPopupWindow.dismiss();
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
            case R.id.refuse_btn: //增项的拒绝和接受
                confirmationAdditionsProducts(false);
                break;
            case R.id.agree_btn: //增项的拒绝和接受
                confirmationAdditionsProducts(true);
                break;
            case R.id.keeper_rl: {
                Intent intent = new Intent(this, MyOrderKeepersActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Passes the whole Order as an extra, which requires Order to be Serializable or
                // Parcelable.
                intent.putExtra("order", mOrder);
                startActivity(intent);
                break;
            }
            case R.id.self_accounts_btn: //弹出支付框--显示支付方式
                openPayModelPop();
                break;
            case R.id.look_cheekbook_btn: //查看增项清单
                Intent intent = new Intent(this, AddProductItemsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("order_id", mOrder_id);
                startActivity(intent);
                break;
            case R.id.self_address_rl:
                startNavi();
                break;
            default:
                break;
        }
    }

    /**
     * Needs the Baidu Maps app installed and otherwise shows a toast. With no supplier, a toast
     * says that no repair shop has been assigned yet.
     */
    private void startNavi() {
        if(mOrder.suppliers != null && mOrder.suppliers.size() > 0) {
            final OrderSupplier supplier = mOrder.suppliers.get(0);
            String baidu = "com.baidu.BaiduMap";
            if(Utils2.isAppAvilible(this, baidu)) {
                getLocationAndOpenBaidu(supplier);
            } else {
                Toast.makeText(this, R.string.only_support_baidunavi_str, Toast.LENGTH_SHORT).show();
            }
        }
        else Toast.makeText(this, "订单还没有分配修理厂", Toast.LENGTH_SHORT).show();
    }

    LocationClient locationClient;
    /**
     * The location client is created, configured and started once per activity, and later calls
     * only request a new fix. Every fix that arrives opens driving directions from that fix to the
     * supplier captured on the first call, because the listener keeps that supplier.
     */
    private void getLocationAndOpenBaidu(final OrderSupplier supplier) {
        if (locationClient == null) {
            locationClient = new LocationClient(this);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setAddrType("all");// 返回的定位结果包含地址信息

            // Fixes are returned as bd09ll latitude and longitude, which go straight into the
            // origin of the map intent below.
            option.setCoorType("bd09ll");// 设置坐标类型

            locationClient.setLocOption(option);
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(final BDLocation location) {
                    if (location != null) {
                        try {
                        // Intent.getIntent parses an intent: URI. A malformed URI throws
                        // URISyntaxException and shows the same toast as a missing app.
                        Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:"
                                +location.getLatitude()+","+location.getLongitude()
                                +"|name:我的位置&destination=latlng:"
                                +supplier.latitude+","+supplier.longitude
                                +"|name:"+supplier.address+"&mode=driving&region=北京&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                            startActivity(intent); //启动baidu 数据
                        } catch (URISyntaxException e) {
                            Toast.makeText(MyOrderDetailsNewActivity.this, R.string.only_support_baidunavi_str, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            });


            locationClient.start();
        }
        // Requests a fresh fix on every tap; the registered listener handles each fix it receives.
        locationClient.requestLocation();
    }
    /**
     * Does nothing until setAccountBtnStatus(false) has built the popup. Then the inner panel
     * slides in while the popup is placed at the bottom of parentView.
     */
    private void openPayModelPop() {
        if(acount_service_popup_ll != null && mPopupWindow != null) {
            Animation animationTranslate = AnimationUtils.loadAnimation(this, R.anim.activity_translate_in);
            acount_service_popup_ll.startAnimation(animationTranslate);
            mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        }
    }
    boolean existAdditions = false;

    /**
     * Sends one entry per checked pending item, with selection_mode 3 for agree and 4 for refuse.
     * For example, checked ids 11 and 12 with agree give
     * [{"order_item_id":11,"selection_mode":3},{"order_item_id":12,"selection_mode":3}]. When
     * nothing is checked, nothing is sent and a toast asks for a choice.
     */
    private void confirmationAdditionsProducts(boolean flag) { //true同意，false拒绝
        List<AdditionConfirm> additionConfirms = new ArrayList<>();
        for(OrderProduct orderProduct : additionsUnConfirmedItems) {
            if(orderProduct.checkedFlag) {
                AdditionConfirm additionConfirm = new AdditionConfirm();
                additionConfirm.order_item_id = orderProduct.id;
                additionConfirm.selection_mode = flag ? 3 : 4;
                additionConfirms.add(additionConfirm);
            }
        }
        if(additionConfirms.size() > 0) {
            myProgressDialog.show();
            String json_str = mGson.toJson(additionConfirms);
            // The reply comes back as UPDATE_ADDPRODUCTS_WHAT, which reloads the order. The reply
            // to that reload closes the dialog shown above.
            Utils.post(this, mClient, "/order_addition/confirmation.json", json_str, mHandler, UPDATE_ADDPRODUCTS_WHAT, true);
        } else {
            MyToast.makeText(this, R.color.pay_color, "没有选择增项，请选择增项", 1000).show();
        }
    }
    /**
     * Gson writes these field names as written, so they are the JSON keys of each entry.
     */
    class AdditionConfirm {
        Long order_item_id;
        Integer selection_mode;
    }
    /**
     * Starts this app's own .wxapi.WXPayEntryActivity by a component name built from the package.
     * The charge reply goes in under the extra key shown, and the result comes back under
     * REQUEST_CODE_PAYMENT.
     */
    protected void startZFBActivity(String data) {
        Intent intent = new Intent();
        String packageName = getPackageName();
        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    private void settleAccounts(String channel) {
        self_accounts_btn.setBackgroundResource(R.drawable.bg_rect_buttom_pressed); //防止用户屡次点击
        self_accounts_btn.setOnClickListener(null);
        myProgressDialog.show();
        RequestCharge charge = new RequestCharge();
        // The amount is sent in whole fen, so an unpaid 12.5 goes out as 1250 and 69.99 as 6999.
        charge.amount = Math.round(mOrder.not_paid_price * 100);
        charge.order_id = mOrder_id;
        charge.subject = "养爱车费用";
        charge.body = "养爱车费用";
        charge.channel = channel;

        // The extra always carries an alipay_wap block, even when the channel is "wx".
        AlipayWapParams alipayWapParams = new AlipayWapParams("");
        ChargeExtra chargeExtra = new ChargeExtra();
        chargeExtra.alipay_wap = alipayWapParams;
        charge.extra = chargeExtra;
        // product_ids lists the id of every row in the product list built by initProductsItemsLL,
        // in display order, including any coupon row.
        charge.product_ids = new ArrayList<>();
        if(additionsConfirmedItems != null) {
            for (OrderProduct orderProduct : additionsConfirmedItems) {
                charge.product_ids.add(orderProduct.id); //结算product_ids
            }
        }

        String json_str = new Gson().toJson(charge);
        // mHandler's case 96 passes this reply on to startZFBActivity.
        Utils.post(this, mClient, "/charge.json", json_str, mHandler, 96, true, "v3", null);
    }
    class ChargeExtra {
        AlipayWapParams alipay_wap;
    }
    class AlipayWapParams {
        String success_url;
        public AlipayWapParams(String success_url) {
            this.success_url = success_url;
        }
    }


    /**
     * Field names are the JSON keys of the charge request; amount is in fen.
     */
    class RequestCharge {
        Long amount;
        String body;
        String channel;
        Long order_id;
        List<Long> product_ids;
        ChargeExtra extra;
        String subject;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            dismissDialog();
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK the payment screen's intent carries "pay_result". "success" ends
                // this screen; "cancel" or any other value shows a dialog.
                String result = data.getExtras().getString("pay_result");
                if("success".equals(result)){
                    startOkActivity(true);
                } else {
                    CustomDialog.Builder mBuilder = new CustomDialog.Builder(this);
                    sendUpdateBroadcastReceiver("com.bellebex.yacapp.updateuserinfoaction");
                    mBuilder.setTitle(R.string.prompt);
                    if("cancel".equals(result))
                        mBuilder.setMessage(R.string.cancel_pay_str);
                    else
                        mBuilder.setMessage(R.string.fail_pay_str);
                    mBuilder.setCancelable(false);
                    mBuilder.setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    mBuilder.create().show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) { //"cancel" 取消了，就可以继续支付
                // Goes through the PAY_FAILURE_WHAT case, which enables the pay button again and
                // shows a retry toast.
                mHandler.sendEmptyMessage(PAY_FAILURE_WHAT);
            }
        } else if (requestCode == ORDER_RATING_REQUEST) {
            // Other result codes leave the screen as it is until the next onResume fetch.
            if (resultCode == Activity.RESULT_OK){  //评价成功,返回此界面的ok
                myProgressDialog.show();
                getNetData();
            }
        }
    }
    /**
     * Shows a success HUD. When its callback fires, the activity returns RESULT_OK to whoever
     * started this screen and finishes.
     */
    private void startOkActivity(boolean isHome) {
        PopHud.getInstace(this).success(getResources().getString(R.string.order_success),
                new PopHud.Callback() {
            @Override
            public void onCallback() {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Stops the location client if it was started, so no further fixes reach the listener after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            locationClient = null;
        }
    }
}
