/*
 * Shows a maintenance service's details screen: it finds a supplier for the passed location, loads
 * the service's products for the current car and that supplier, then loads a comment preview. It
 * also lets the user pick optional products in a popup and go on to place an order. Requests run
 * as a chain through mHandler: the supplier reply starts the product request, and the product
 * reply starts the comment request. Each reply is parsed under its own message code. The product
 * list, the chosen supplier, the comment paging counters and the popup adapter are state shared by
 * these steps and the click handlers; choosing a car or the login callback restarts part of the
 * chain.
 */
package com.bellebex.yacapp.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.adapter.EvaluateNewAdapter;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.domain.Order4Create;
import com.bellebex.yacapp.domain.Product4Create;
import com.bellebex.yacapp.domain.ServiceCommentList;
import com.bellebex.yacapp.domain.ServicePartDomain;
import com.bellebex.yacapp.domain.ServiceProduct;
import com.bellebex.yacapp.domain.ServiceProductsDomain;
import com.bellebex.yacapp.domain.SupplierAdaption;
import com.bellebex.yacapp.domain.UserEvaluation;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.views.LinearLayoutForListView;
import com.bellebex.yacapp.views.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 保养详情页面
 */
public class BaoYangDetailsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back_ll;
    private TextView actionbar_title_tv;
    private ImageButton close_img;
    private RelativeLayout introduction_ll;  //保养信息
    private TextView ware_price_tv, product_price_tv, repair_factory_address_tv, select_car_tv;  //商品价格
    private RelativeLayout select_car_rl, select_product_rl;   //选择车辆
    private TextView select_product_tv;  //所选商品
    private TextView check_comment_tv;  //查看评论
    private LinearLayoutForListView product_comment_hll;   //商品评论
    private Button settle_accounts_btn;
    private ImageView ware_img;
    private RelativeLayout anim_rl;

    /**
     * Full-screen product picker built once in initPopupWindow and re-filled by updatePopView
     * after every product reply; it is shown anchored on parentView.
     */
    private PopupWindow mPopupWindow;
    private View parentView;
    private Button pop_accounts_btn;
    private ListView product_listview;
    private TextView pop_select_car_tv;
    /**
     * Last parsed product reply; it feeds the total price, the popup list, the comment request's
     * product ids and the order built in settleAccount.
     */
    private ServiceProductsDomain mServiceProductsDomain;
    private AsyncHttpClient mClient;
    private Gson mGson;
    private Location mLocation;
    /**
     * First supplier from the adaption reply, or null; parserProductsJson drops it when that
     * supplier offers no optional products.
     */
    private SupplierAdaption mSupplierAdaption;
    private MyListviewAdapter mPopAdapter;
    private EvaluateNewAdapter adapter;
    private TextView loadMoreData;
    private ProgressBar loadMoreProgress;
    private int total_page;
    /**
     * Holds the comments gathered by load-more pages; getServiceProducts clears it so comments of
     * a previous product set are not mixed in.
     */
    private List<UserEvaluation> mList;
    private RelativeLayout pick_car_tishi_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGson = new Gson();
        mClient = new AsyncHttpClient();
        // The caller may omit the location extra; an empty Location is used so the latitude and
        // longitude reads in checkRepaireSupplier never hit null.
        mLocation = (Location) getIntent().getSerializableExtra("location");
        if (mLocation == null) {
            mLocation = new Location();
        }
        // The root view is kept because the popup is shown anchored on it.
        parentView = LayoutInflater.from(this).inflate(R.layout.activity_baoyang_details, null);
        setContentView(parentView);
        // initView must run first because it creates mList, which getServiceProducts clears. The
        // popup views must exist before the product reply reaches updatePopView. Only then does
        // checkRepaireSupplier start the request chain.
        initView();
        initPopupWindow();
        checkRepaireSupplier();
        registerBoradcastReceiver();
    }

    /**
     * Message codes that the replies are dispatched under in mHandler. SELECT_ONE_CAR_WHAT is used
     * only as an activity request code, not as a message code.
     */
    private static final int SUPPLIER_ADAPTION_WHAT = 2;
    private static final int GET_COMMENT_LIST_WHAT = 3;
    private static final int GET_PRODUCTS_CODE = 6;
    private static final int SELECT_ONE_CAR_WHAT = 4;

    /**
     * A Handler built with no Looper argument binds to the creating thread, here the UI thread, so
     * every parse step below may touch views directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            switch (msg.what) {
                // Code 97 only closes the progress dialog.
                case 97:
                    dismissDialog();
                    break;
                // Codes 98 and 99 share one path. The parsers below also send 98 themselves when a
                // reply parses to null or to an empty page, which hides both load-more controls.
                case 98:
                case 99:
                    dismissDialog();
                    handlePARSERJSON_NET_FAILURE(result);
                    loadMoreProgress.setVisibility(View.GONE);
                    loadMoreData.setVisibility(View.GONE);
                    break;
                // The supplier reply does not dismiss the dialog; the chain continues to the
                // product request, and the comment reply or a failure code closes it.
                case SUPPLIER_ADAPTION_WHAT:
                    parserAdaptionData(result);
                    break;
                case GET_COMMENT_LIST_WHAT:
                    dismissDialog();
                    // Once loadMore has run, mLoadMore stays true until the products are asked for
                    // again, so the comment replies in between are appended to mList instead of
                    // rebuilding the preview.
                    if (mLoadMore == true) {
                        parserCommentListMore(result);
                    } else {
                        parserCommentList(result);
                        // Zero marks that the one-item preview has been shown, so the first
                        // loadMore increments it to page 1 again, now with ten items.
                        cur_page = 0;
                    }
                    break;
                case GET_PRODUCTS_CODE:
                    parserProductsJson(result);
                    break;
            }
        }

    };

    private boolean mLoadMore = false;

    /**
     * Page size sent with comment requests: 1 for the preview, 10 once load-more starts.
     */
    private int mPageSize = 1;
    private int cur_page = 1;
    /**
     * Total comment count echoed back to the server; -1 means not yet known, and the parameter is
     * then left out.
     */
    private int total_size = -1;

    private void initView() {
        back_ll = (LinearLayout) findViewById(R.id.back_ll);
        actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
        close_img = (ImageButton) findViewById(R.id.close_img);
        ware_img = (ImageView) findViewById(R.id.ware_img);
        introduction_ll = (RelativeLayout) findViewById(R.id.introduction_ll);
        ware_price_tv = (TextView) findViewById(R.id.ware_price_tv);
        repair_factory_address_tv = (TextView) findViewById(R.id.repair_factory_address_tv);
        select_car_tv = (TextView) findViewById(R.id.select_car_tv);
        select_car_rl = (RelativeLayout) findViewById(R.id.select_car_rl);
        select_product_tv = (TextView) findViewById(R.id.select_product_tv);
        select_product_rl = (RelativeLayout) findViewById(R.id.select_product_rl);
        check_comment_tv = (TextView) findViewById(R.id.check_comment_tv);
        product_comment_hll = (LinearLayoutForListView) findViewById(R.id.product_comment_hll);
        settle_accounts_btn = (Button) findViewById(R.id.settle_accounts_btn);
        pick_car_tishi_rl = (RelativeLayout) findViewById(R.id.pick_car_tishi_rl);
        back_ll.setVisibility(View.VISIBLE);
        actionbar_title_tv.setText(getString(R.string.product_details_str));
        back_ll.setOnClickListener(this);
        close_img.setOnClickListener(this);
        if (App.mCurrentCar != null && App.mCurrentCar.licence != null) {
            select_car_tv.setText(App.mCurrentCar.licence.toString());
            pick_car_tishi_rl.setVisibility(View.GONE);
        } else {
            pick_car_tishi_rl.setVisibility(View.VISIBLE);
        }
        introduction_ll.setOnClickListener(this);
        select_car_rl.setOnClickListener(this);
        select_product_rl.setOnClickListener(this);
        settle_accounts_btn.setOnClickListener(this);
        loadMoreData = (TextView) findViewById(R.id.load_more_text);
        loadMoreData.setOnClickListener(this);
        loadMoreProgress = (ProgressBar) findViewById(R.id.load_more_progress);
        mList = new ArrayList<UserEvaluation>();
        pick_car_tishi_rl.setOnClickListener(this);
    }

    /**
     * Starts the chain with the device location; the reply is handled as SUPPLIER_ADAPTION_WHAT
     * and always goes on to the product request, even when no supplier is found.
     */
    private void checkRepaireSupplier() {
        myProgressDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("latitude", String.valueOf(mLocation.latitude));
        map.put("longitude", String.valueOf(mLocation.longitude));
        Utils.get(this, mClient, "/supplier/adaption.json", map, mHandler, SUPPLIER_ADAPTION_WHAT, true,
                true, null);
    }

    private void getProductComment() {
        Map<String, String> map = new HashMap<String, String>();
        // A page of 0 is sent as page 1.
        if (cur_page == 0) {
            cur_page = 1;
        }
        map.put("page", cur_page + "");
        map.put("page_size", mPageSize + "");
        // The comments are asked for by every product type of the current reply, so this must run
        // only after parserProductsJson has stored mServiceProductsDomain.
        map.put("product_ids", getProductids());
        if (total_size != -1) {
            map.put("total_size", total_size + "");
        }
        Utils.get(this, mClient, "/order/service_comment/page_list.json", map, mHandler,
                GET_COMMENT_LIST_WHAT, true, true, null);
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
            // Both the settle button and the selected-products row open the picker, but only when
            // judgeOpenLoginActivity returns false.
            case R.id.settle_accounts_btn:
            case R.id.select_product_rl:
                if (!judgeOpenLoginActivity()) {
                    openAccountPop();
                }
                break;
            case R.id.introduction_ll:
                openProductIntroduction();
                break;
            case R.id.select_car_rl: // 选择车辆
                if (!judgeOpenLoginActivity()) {
                    selectOneCar();
                }
                break;
            case R.id.load_more_text:
                loadMore();
                break;
            // The pick-car hint opens PickCarActivity under request code 3, which onActivityResult
            // treats like the car list's code 4.
            case R.id.pick_car_tishi_rl:
                openPickCarActivity();
            default:
                break;
        }
    }

    private void openPickCarActivity() {
        Intent intent = new Intent(this, PickCarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 3);
    }

    private void openProductIntroduction() {
        Intent introduction_intent = new Intent(BaoYangDetailsActivity.this, SixServiceActivity.class);
        introduction_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The same value 11 is sent as service_type in getServiceProducts.
        introduction_intent.putExtra("fromcode", 11);
        introduction_intent.putExtra("flag", false);
        startActivity(introduction_intent);
    }

    /**
     * Builds the picker once; updatePopView later fills its price, car label, part list and settle
     * button.
     */
    private void initPopupWindow() {
        mPopupWindow = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.popup_baoyang_service, null);
        anim_rl = (RelativeLayout) view.findViewById(R.id.anim_rl);
        // Tapping anim_rl or the close image dismisses the popup.
        anim_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        product_price_tv = (TextView) view.findViewById(R.id.product_price_tv);
        pop_select_car_tv = (TextView) view.findViewById(R.id.pop_select_car_tv);
        product_listview = (ListView) view.findViewById(R.id.product_listview);
        // The adapter starts on an empty list so the ListView has valid data before any product
        // reply arrives.
        mPopAdapter = new MyListviewAdapter(this, new ArrayList<ServicePartDomain>());
        product_listview.setAdapter(mPopAdapter);
        pop_accounts_btn = (Button) view.findViewById(R.id.accounts_btn);
        view.findViewById(R.id.close_pop_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable, outside-touchable popup with a background drawable takes touches and the
        // back key while shown.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_a)));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(view);
        mPopupWindow.setAnimationStyle(R.style.mypopup_anim);
    }

    /**
     * Called after every parsed product reply. The car label is only overwritten when a car with a
     * licence exists, so otherwise the previous text stays.
     */
    private void updatePopView() {
        if (App.mCurrentCar != null && App.mCurrentCar.licence != null) {
            pop_select_car_tv.setText(App.mCurrentCar.brand + "  " + App.mCurrentCar.licence.toString());
        }
        mPopAdapter.updateData(mServiceProductsDomain.optional_products);
        updateTotalPrice();
        // The listener is replaced on every call, so only one settle action is attached at a time.
        pop_accounts_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settleAccount();
            }
        });
    }

    /**
     * Builds the order from the current selection: every required product is included, and each
     * optional part contributes only its checked product, tagged with that part's part_type.
     * Without a current car it only shows a toast and opens nothing.
     */
    private void settleAccount() {
        if (App.mCurrentCar == null) {
            MyToast.makeText(this, R.color.pay_color, "请先选择车辆", 1000L).show();
        } else {
            Order4Create order4Create = new Order4Create();
            List<Product4Create> product4Creates = new ArrayList<Product4Create>();
            if (mServiceProductsDomain != null && mServiceProductsDomain.required_products.size() > 0) {
                for (ServiceProduct product : mServiceProductsDomain.required_products) {
                    Product4Create product4Create = new Product4Create();
                    product4Create.product_type = product.product_type;
                    product4Create.unit_count = product.unit_count;
                    // Every product goes into the order with selection mode 1.
                    product4Create.selection_mode = 1;
                    product4Creates.add(product4Create);
                }
            }
            if (mServiceProductsDomain != null && mServiceProductsDomain.optional_products.size() > 0) {
                for (ServicePartDomain domain : mServiceProductsDomain.optional_products) {
                    for (ServiceProduct product : domain.products) {
                        if (product.isChecked) {
                            Product4Create product4Create = new Product4Create();
                            product4Create.part_type = domain.part_type;
                            product4Create.product_type = product.product_type;
                            product4Create.unit_count = product.unit_count;
                            product4Create.selection_mode = 1;
                            product4Creates.add(product4Create);
                        }
                    }
                }
            }
            order4Create.products = product4Creates;
            // supplier_id stays unset when no supplier was adapted, for example after
            // parserProductsJson dropped it.
            if (mSupplierAdaption != null) {
                order4Create.supplier_id = mSupplierAdaption.supplier_id;
            }
            Intent intent = new Intent(this, PlaceOrderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("order4create", order4Create);
            intent.putExtra("location", mLocation);
            intent.putExtra("service_type", "all");
            startActivity(intent);
        }
    }

    /**
     * Adds price times unit_count plus labour_price for every required product and every checked
     * optional product. For example, price 100, unit_count 2 and labour 30 give 230. It also lists
     * the checked optional names, each followed by a space. The same total is written to the page
     * and to the popup.
     */
    protected void updateTotalPrice() {
        double totalPrice = 0;
        StringBuffer buffer = new StringBuffer();
        if (mServiceProductsDomain != null && mServiceProductsDomain.required_products != null) {
            for (ServiceProduct product : mServiceProductsDomain.required_products) {
                totalPrice = product.price * product.unit_count + totalPrice + product.labour_price;
            }
        }
        if (mServiceProductsDomain != null && mServiceProductsDomain.optional_products != null) {
            for (ServicePartDomain domain : mServiceProductsDomain.optional_products) {
                for (ServiceProduct product : domain.products) {
                    if (product.isChecked) {
                        totalPrice = product.price * product.unit_count + totalPrice + product.labour_price;
                        buffer.append(product.product_name).append(" ");
                    }
                }
            }
        }
        select_product_tv.setText(buffer.toString());
        // String.valueOf on a double always prints a decimal part, so 230 shows as "￥230.0".
        ware_price_tv.setText("￥" + String.valueOf(totalPrice));
        product_price_tv.setText("￥" + String.valueOf(totalPrice));
    }

    /**
     * anim_rl slides in with its own animation while the popup itself uses mypopup_anim.
     */
    private void openAccountPop() {
        Animation mainAnimaIn = AnimationUtils.loadAnimation(BaoYangDetailsActivity.this,
                R.anim.activity_translate_in);
        anim_rl.startAnimation(mainAnimaIn);
        mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 选择单辆车
     */
    private void selectOneCar() {
        Intent intent = new Intent(this, MyCarActivity.class);
        intent.putExtra("fromcode", 4);
        startActivityForResult(intent, SELECT_ONE_CAR_WHAT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 comes from the car list and 3 from the pick-car hint; both return the
        // chosen car in the "car" extra.
        if ((requestCode == SELECT_ONE_CAR_WHAT || requestCode == 3)
                && resultCode == RESULT_OK) {
            App.mCurrentCar = (Car) data.getSerializableExtra("car");
            if (App.mCurrentCar != null) {
                select_car_tv.setText(App.mCurrentCar.licence != null ? App.mCurrentCar.licence.toString() : "");
                // Products depend on the car's model type, so they are requested again;
                // getServiceProducts also resets the comment paging for the new product set.
                myProgressDialog.show();
                getServiceProducts();
                pick_car_tishi_rl.setVisibility(View.GONE);
            } else {
                pick_car_tishi_rl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Parses the product reply and preselects the first product of every optional part, so each
     * part starts with exactly one choice. The page, the popup and the comment preview are then
     * refreshed from it.
     */
    private void parserProductsJson(String json) {
        mServiceProductsDomain = mGson.fromJson(json, ServiceProductsDomain.class);
        if (mServiceProductsDomain != null) {
            if (mServiceProductsDomain.optional_products != null
                    && mServiceProductsDomain.optional_products.size() > 0) {
                for (ServicePartDomain domain : mServiceProductsDomain.optional_products) {
                    // Index 0 is checked and every later product is unchecked, which the picker's
                    // one-per-part toggling then keeps.
                    for (int i = 0; i < domain.products.size(); i++) {
                        if (i == 0) {
                            domain.products.get(i).isChecked = true;
                        } else {
                            domain.products.get(i).isChecked = false;
                        }
                    }
                }
            } else {
                // An empty optional list while a supplier is set causes the products to be
                // requested again without supplier_id. Because the supplier is now null, a second
                // empty reply cannot take this branch again.
                if (mSupplierAdaption != null && mServiceProductsDomain.optional_products != null
                        && mServiceProductsDomain.optional_products.size() == 0) {
                    mSupplierAdaption = null;
                    getServiceProducts();
                    return;
                }
            }
            // The supplier's name is shown only when it has an id; otherwise the default store
            // string is used.
            if (mSupplierAdaption != null && mSupplierAdaption.supplier_id != null) {
                repair_factory_address_tv.setText(mSupplierAdaption.supplier_name);
            } else {
                repair_factory_address_tv.setText(getString(R.string.yac_store_str));
            }
            updatePopView();
            // The comment request must follow the product parse because its product_ids come from
            // this reply.
            getProductComment();
        } else {
            mHandler.sendEmptyMessage(98);
        }
    }

    /**
     * Shows the preview: the total count in brackets and the first page in a fresh adapter. The
     * load-more text is hidden only when there are fewer than 2 pages; otherwise its visibility is
     * left as it was.
     */
    private void parserCommentList(String json) {
        ServiceCommentList tempCommentList = new Gson().fromJson(json, ServiceCommentList.class);
        if (tempCommentList != null) {
            check_comment_tv.setText("(" + tempCommentList.total_size + ")");
            if (tempCommentList.total_page < 2) {
                loadMoreData.setVisibility(View.GONE);
            }
            adapter = new EvaluateNewAdapter(BaoYangDetailsActivity.this);
            adapter.setData(tempCommentList.items);
            product_comment_hll.setAdapter(adapter);
        } else {
            mHandler.sendEmptyMessage(98);
        }
    }

    /**
     * Appends a load-more page to mList and rebinds the whole list. It remembers total_size for
     * later requests; an empty page is treated like a failure.
     */
    private void parserCommentListMore(String json) {
        loadMoreProgress.setVisibility(View.GONE);
        ServiceCommentList tempCommentList = new Gson().fromJson(json, ServiceCommentList.class);
        if (tempCommentList != null && tempCommentList.items.size() > 0) {
            mList.addAll(tempCommentList.items);
            adapter.setData(mList);
            product_comment_hll.setAdapter(adapter);
            total_size = tempCommentList.total_size;
            // Load-more ends when the reply's current page equals its page count. For example,
            // with 3 pages, replies for pages 1 and 2 show the text again, and page 3 hides it.
            if (tempCommentList.total_page == tempCommentList.cur_page) {
                loadMoreData.setVisibility(View.GONE);
            } else {
                loadMoreData.setVisibility(View.VISIBLE);
            }
        } else {
            mHandler.sendEmptyMessage(98);
        }
    }

    /**
     * Trace after the preview: cur_page is 0, becomes 1, and page 1 is asked for with size 10; the
     * next tap asks for page 2. The text is hidden until the reply arrives.
     */
    private void loadMore() {
        mPageSize = 10;
        cur_page++;
        mLoadMore = true;
        getProductComment();
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreData.setVisibility(View.GONE);
    }

    /**
     * Joins the product_type of every required product and of every optional product, checked or
     * not, with commas; types 5, 7 and 9 give "5,7,9", and no products give an empty string.
     */
    private String getProductids() {
        List<Long> ids = new ArrayList<Long>();
        if (mServiceProductsDomain != null && mServiceProductsDomain.required_products != null) {
            for (ServiceProduct product : mServiceProductsDomain.required_products) {
                ids.add(product.product_type);
            }
        }
        if (mServiceProductsDomain != null && mServiceProductsDomain.optional_products != null) {
            for (ServicePartDomain domain : mServiceProductsDomain.optional_products) {
                for (ServiceProduct product : domain.products) {
                    ids.add(product.product_type);
                }
            }
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < ids.size(); i++) {
            buffer.append(ids.get(i));
            if (i < ids.size() - 1) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

    /**
     * Takes only the first supplier in the reply array. A malformed reply leaves any earlier
     * supplier in place, and the product request runs either way.
     */
    private void parserAdaptionData(String adaptions) {
        try {
            JSONArray array = new JSONArray(adaptions);
            if (array.length() > 0) {
                mSupplierAdaption = mGson.fromJson(array.optString(0), SupplierAdaption.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getServiceProducts();

    }

    /**
     * Resets the comment paging to its preview state and clears gathered comments before asking
     * for products, since the next comment request is built from the new product set.
     */
    private void getServiceProducts() {
        // Other products bring their own comments: the preview first, load more from page 1 again.
        mLoadMore = false;
        mPageSize = 1;
        cur_page = 1;
        total_size = -1;
        mList.clear();
        Map<String, String> map = new HashMap<String, String>();
        map.put("service_type", String.valueOf(11));
        if (App.mCurrentCar != null) {
            // The car's model type and the supplier id are each sent only when known, so the first
            // request may go out with neither.
            map.put("car_model_type", String.valueOf(App.mCurrentCar.model_type));
        }
        if (mSupplierAdaption != null && mSupplierAdaption.supplier_id != null) {
            map.put("supplier_id", String.valueOf(mSupplierAdaption.supplier_id));
        }
        Utils.get(this, mClient, "/products.json", map, mHandler, GET_PRODUCTS_CODE, true, true);
    }


    /**
     * Lists the optional parts in the popup; each row shows the part name and its products as
     * tappable labels, and a tap changes the shared isChecked flags that the total and the order
     * read.
     */
    private class MyListviewAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private List<ServicePartDomain> mProductParts;

        public MyListviewAdapter(Context context, List<ServicePartDomain> parts) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mProductParts = parts;
        }

        /**
         * The list is replaced by reference, so later changes to isChecked on these product
         * objects show up on the next refresh.
         */
        public void updateData(List<ServicePartDomain> parts) {
            this.mProductParts = parts;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mProductParts.size();
        }

        @Override
        public ServicePartDomain getItem(int position) {
            return mProductParts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_productpart, null);
                holder.product_part_tv = (TextView) convertView.findViewById(R.id.product_part_tv);
                holder.products_rgp = (LinearLayout) convertView.findViewById(R.id.products_rgp);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ServicePartDomain productPart = getItem(position);
            holder.product_part_tv.setText(productPart.part_name);
            // A recycled row still holds the labels of the part it showed before, so they are
            // removed before this part's labels are added.
            holder.products_rgp.removeAllViews();
            for (int i = 0; i < productPart.products.size(); i++) {
                final ServiceProduct product = productPart.products.get(i);
                View view = mInflater.inflate(R.layout.item_product_textview, null);
                TextView textView = (TextView) view.findViewById(R.id.item_product_tv);
                textView.setText(product.product_name);
                // A checked product is drawn white on the orange background; an unchecked one is
                // drawn in the common text colour on a lined background.
                if (product.isChecked) {
                    textView.setTextColor(mContext.getResources().getColor(R.color.white));
                    textView.setBackgroundResource(R.drawable.orange_bg_buttom_normal);
                } else {
                    textView.setTextColor(mContext.getResources().getColor(R.color.text_common));
                    textView.setBackgroundResource(R.drawable.bg_corner_black_line);
                }
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the checked product leaves the part with nothing checked, and
                        // tapping another one checks only it. Either way at most one product per
                        // part is checked.
                        boolean flag = product.isChecked;
                        for (int j = 0; j < productPart.products.size(); j++) {
                            ServiceProduct serviceProduct = productPart.products.get(j);
                            serviceProduct.isChecked = false;
                        }
                        if (flag == false) {
                            product.isChecked = true;
                        }
                        MyListviewAdapter.this.notifyDataSetChanged();
                        // The total and the selected names are recomputed after every tap, since
                        // both read the isChecked flags just changed.
                        updateTotalPrice();
                    }
                });
                holder.products_rgp.addView(view);
                // transparent spacer between product items
                View spacer = new View(mContext);
                spacer.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                // setMinimumWidth takes pixels, so the gap is 20 pixels at any screen density.
                spacer.setMinimumWidth(20);
                holder.products_rgp.addView(spacer);
            }
            return convertView;
        }

        class ViewHolder {
            TextView product_part_tv;
            LinearLayout products_rgp;
        }

    }

    /**
     * After the login callback, the car label is refreshed, and cleared when there is no car or
     * licence. The chain is then restarted from the supplier lookup, so products and comments are
     * loaded again.
     */
    @Override
    protected void onLoginReceive() {
        if (App.mCurrentCar != null && App.mCurrentCar.licence != null) {
            select_car_tv.setText(App.mCurrentCar.licence.toString());
        } else {
            select_car_tv.setText("");
        }
        checkRepaireSupplier();
    }
}
