/*
 * Shows a details page for the service category given by the "fromcode" extra, fetches its
 * products and a comment preview, and starts checkout. getNetData requests "/products.json" for
 * that category and the current car model. The response reaches mHandler, parserProductsJson marks
 * recommended optional products as checked and posts 97, and invalidateView then shows the total
 * price and requests comments for all product ids. Comment paging is shared state: the first
 * request fetches one comment, and each load-more tap asks for pages of ten that
 * parserCommentListMore appends to mList. Choosing a car or a login broadcast reruns getNetData,
 * which resets paging before refetching.
 */
package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ProductOthersServiceActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * GET_PRODUCTS_CODE and GET_COMMENT_LIST_WHAT are the message codes passed to Utils.get so
     * mHandler can route each response; SELECT_ONE_CAR_WHAT is the request code for the
     * MyCarActivity result.
     */
    private static final int GET_PRODUCTS_CODE = 1;
    private static final int SELECT_ONE_CAR_WHAT = 4;
    private static final int GET_COMMENT_LIST_WHAT = 3;

    private Gson mGson;
    // 判断是从哪个页面来的。
    private int fromCode;
    private LinearLayout back_ll;
    private TextView actionbar_title_tv;
    /**
     * Last parsed products response, read by the price, order and product-id code; while it is
     * null they give 0, an empty product list and an empty id string.
     */
    private ServiceProductsDomain mServiceProductsDomain;
    private TextView ware_name_tv;
    private TextView ware_price_tv;
    private TextView select_car_tv;
    private TextView check_comment_tv;
    private TextView product_price_bottom_tv;
    private TextView repair_factory_address_tv;
    private LinearLayoutForListView product_comment_hll;
    private EvaluateNewAdapter adapter;
    private RelativeLayout select_car_rl;
    private RelativeLayout introduction_ll;
    private TextView product_zero_price_bottom_tv;
    private Button settle_accounts_btn;
    private ImageView ware_img;
    private View parentView;
    private RelativeLayout pick_car_tishi_rl;
    private AsyncHttpClient mClient;
    /**
     * Built without an explicit looper on the thread that creates the activity, so it is bound to
     * the main looper and these branches run on the UI thread; for 97 and 98 posted by this class
     * msg.obj is null.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String content = (String) msg.obj;
            switch (msg.what) {
                case GET_PRODUCTS_CODE:
                    parserProductsJson(content);
                    break;
                case GET_COMMENT_LIST_WHAT:
                    // The preview and load-more responses share one message code, so mLoadMore
                    // decides which parser runs.
                    if(mLoadMore){
                        parserCommentListMore(content);
                    }else {
                        // Zeroing cur_page after the preview makes the first load-more tap
                        // increment it to 1 and refetch page 1 with ten items, which includes the
                        // previewed comment. Example: preview sends page=1, page_size=1; first tap
                        // sends page=1, page_size=10; second tap sends page=2.
                        cur_page = 0;
                        parserCommentList(content);
                    }
                    break;
                // 97 is posted by parserProductsJson after a non-null products parse, so the price
                // display and comment fetch start only from here.
                case 97:
                    dismissDialog();
                    invalidateView();
                    break;
                // 98 is posted locally when a parse yields nothing; both codes close the dialog
                // and hide the load-more text and spinner so neither stays on screen.
                case 98:
                case 99:
                    dismissDialog();
                    handlePARSERJSON_NET_FAILURE(content);
                    loadMoreProgress.setVisibility(View.GONE);
                    loadMoreData.setVisibility(View.GONE);
                    break;

            }
        }

    };
    private List<UserEvaluation> mList;
    private TextView loadMoreData;
    private ProgressBar loadMoreProgress;
    private ImageButton close_img;
    /**
     * Set true by loadMore; only getNetData sets it back to false.
     */
    private boolean mLoadMore=false;
    private int total_page;
    /**
     * Comment page size: 1 for the preview request, 10 once loadMore has run.
     */
    private int mPageSize = 1;
    private int cur_page = 1;
    /**
     * -1 means the total is unknown and is not sent; after a load-more response it holds the
     * server's total_size, which later page requests pass back.
     */
    private int total_size = -1;
    private Location mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGson = new Gson();
        mClient = new AsyncHttpClient();
        // -1 when the extra is absent; that value matches no category in initView but is still
        // sent as service_type.
        fromCode = getIntent().getIntExtra("fromcode", -1);
        mLocation = (Location) getIntent().getSerializableExtra("location");
        // The fallback Location keeps the "location" extra passed to PlaceOrderActivity non-null.
        if(mLocation==null){
            mLocation = new Location();

        }
        parentView = LayoutInflater.from(this).inflate(
                R.layout.activity_product_store_details, null);
        setContentView(parentView);
        // initView must run before getNetData because it creates mList, which getNetData clears.
        initView();
        getNetData();

        registerBoradcastReceiver();
    }

    @Override
    protected void getNetData() {
        // The dialog is closed by the 97, 98 and 99 handler branches.
        myProgressDialog.show();
        // Other products bring their own comments: the preview first, load more from page 1 again.
        mLoadMore = false;
        mPageSize = 1;
        cur_page = 1;
        // Resetting paging here makes a car change or login restart comments at the one-item
        // preview instead of continuing the old list.
        total_size = -1;
        mList.clear();
        Map<String, String> map = new HashMap<String, String>();
        map.put("service_type", String.valueOf(fromCode));
        // Without a current car no car_model_type is sent, so products are requested for the
        // category alone.
        if (App.mCurrentCar != null) {
            map.put("car_model_type",
                    String.valueOf(App.mCurrentCar.model_type));
        }
        Utils.get(this, mClient, "/products.json", map, mHandler,
                GET_PRODUCTS_CODE, true, true);
    }

    private void initView() {
        back_ll = (LinearLayout) findViewById(R.id.back_ll);
        actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
        close_img = (ImageButton) findViewById(R.id.close_img);
        ware_img = (ImageView) findViewById(R.id.ware_img);
        introduction_ll = (RelativeLayout) findViewById(R.id.introduction_ll);
        ware_name_tv = (TextView) findViewById(R.id.ware_name_tv);
        ware_price_tv = (TextView) findViewById(R.id.ware_price_tv);
        repair_factory_address_tv = (TextView) findViewById(R.id.repair_factory_address_tv);
        select_car_tv = (TextView) findViewById(R.id.select_car_tv);
        select_car_rl = (RelativeLayout) findViewById(R.id.select_car_rl);
        check_comment_tv = (TextView) findViewById(R.id.check_comment_tv);
        product_comment_hll = (LinearLayoutForListView) findViewById(R.id.product_comment_hll);

        product_price_bottom_tv = (TextView) findViewById(R.id.product_price_bottom_tv);
        product_zero_price_bottom_tv = (TextView) findViewById(R.id.product_zero_price_bottom_tv);
        settle_accounts_btn = (Button) findViewById(R.id.settle_accounts_btn);
        // Setting even a null listener makes the bottom bar clickable, so taps on it are consumed
        // instead of reaching views beneath it.
        findViewById(R.id.bottom_rl).setOnClickListener(null);
        pick_car_tishi_rl = (RelativeLayout) findViewById(R.id.pick_car_tishi_rl);
        back_ll.setVisibility(View.VISIBLE);
        actionbar_title_tv.setText(getString(R.string.product_details_str));
        back_ll.setOnClickListener(this);
        close_img.setOnClickListener(this);
        // The add-car hint shows whenever there is no current car or the car has no licence.
        if (App.mCurrentCar != null && App.mCurrentCar.licence != null) {
            select_car_tv.setText(App.mCurrentCar.licence.toString());
            pick_car_tishi_rl.setVisibility(View.GONE);
        }else {
            pick_car_tishi_rl.setVisibility(View.VISIBLE);
        }
        introduction_ll.setOnClickListener(this);
        select_car_rl.setOnClickListener(this);
        pick_car_tishi_rl.setOnClickListener(this);
        loadMoreData = (TextView) findViewById(R.id.load_more_text);
        loadMoreData.setOnClickListener(this);
        loadMoreProgress = (ProgressBar) findViewById(R.id.load_more_progress);
        mList=new ArrayList<>();
        // 保险续险、汽车美容、管家检测、代办定损
        switch (fromCode) {
            // Each listed fromCode sets its own name and image; any other value keeps what the
            // layout defines.
            case 13:
                ware_name_tv.setText("保险续险");
                ware_img.setImageResource(R.drawable.baoxianxuxian_img);
                break;
            case 22:
                ware_name_tv.setText("汽车美容");
                ware_img.setImageResource(R.drawable.qichemeirong_img);
                break;
            case 24:
                ware_name_tv.setText("管家检测");
                ware_img.setImageResource(R.drawable.guanjiajiance_img);
                break;
            case 25:
                ware_name_tv.setText("代办定损");
                ware_img.setImageResource(R.drawable.daibandingsun_img);
                break;
        }
    }

    private void invalidateView() {
        // This class attaches the checkout listener only here, so checkout cannot start before a
        // products response has been parsed.
        double totalPrice = getTotalPrice();
        // A zero total writes the zero-price label to its own view and leaves both price views
        // unchanged.
        if (totalPrice != 0) {
            ware_price_tv.setText(getString(R.string.price_str,
                    String.valueOf(totalPrice)));
            product_price_bottom_tv.setText(getString(R.string.price_str,
                    String.valueOf(totalPrice)));
        } else {

            product_zero_price_bottom_tv
                    .setText(getString(R.string.zero_price_str));
        }
        settle_accounts_btn.setOnClickListener(this);
        repair_factory_address_tv.setText(getString(R.string.yac_store_str));
        // Comments are fetched last because the request needs the product ids just parsed.
        getProductComment();
    }

    /**
     * Adds price times unit_count plus labour_price for every required product and for each
     * checked optional product. Example: a required item at 50 × 2 with 20 labour gives 120; a
     * checked optional item at 30 × 1 with 0 labour raises it to 150; unchecked items add nothing.
     */
    protected double getTotalPrice() {
        double totalPrice = 0;
        StringBuffer buffer = new StringBuffer();
        // 先算必选
        if (mServiceProductsDomain != null
                && mServiceProductsDomain.required_products != null) {
            for (ServiceProduct product : mServiceProductsDomain.required_products) {

                totalPrice = product.price * product.unit_count + totalPrice
                        + product.labour_price;

            }
        }
        // 再算可选
        if (mServiceProductsDomain != null
                && mServiceProductsDomain.optional_products != null) {
            for (ServicePartDomain domain : mServiceProductsDomain.optional_products) {
                for (ServiceProduct product : domain.products) {
                    if (product.isChecked) {
                        totalPrice = totalPrice + product.price
                                * product.unit_count + product.labour_price;
                        buffer.append(product.product_name).append(" ");
                    }
                }

            }
        }
        return totalPrice;
    }

    private void getProductComment() {
        Map<String, String> map = new HashMap<String, String>();
        // Keeps the requested page at 1 or above after a preview response has reset the counter to
        // 0.
        if(cur_page==0){
            cur_page=1;
        }
        map.put("page", ""+cur_page);
        map.put("page_size", mPageSize + "");
        // The ids cover every product of the category, checked or not, so the comments shown do
        // not depend on the current selection.
        map.put("product_ids", getProductids());
        if (total_size != -1) {
            map.put("total_size",""+ total_size);
        }
        Utils.get(this, mClient, "/order/service_comment/page_list.json", map,
                mHandler, GET_COMMENT_LIST_WHAT, true, true, null);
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
            case R.id.settle_accounts_btn:
                // Checkout and car selection go ahead only when judgeOpenLoginActivity returns
                // false.
                if(!judgeOpenLoginActivity()){
                    settleAccount();
                }

                break;
            case R.id.introduction_ll:
                openProductIntroduction();

                break;
            case R.id.select_car_rl:
                if(!judgeOpenLoginActivity()) {
                    selectOneCar();
                }

                break;
            case R.id.load_more_text:
                loadMore();

                break;
            case R.id.pick_car_tishi_rl:
                openPickCarActivity();

                break;

        }
    }

    private void openPickCarActivity() {
        // 添加车辆
        Intent intent = new Intent(this, PickCarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 3 is handled in onActivityResult the same way as SELECT_ONE_CAR_WHAT.
        startActivityForResult(intent, 3);
    }

    private void openProductIntroduction() {
        Intent intent = new Intent(this, SixServiceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("fromcode", fromCode);
        intent.putExtra("flag",false);
        startActivity(intent);
    }

    private void selectOneCar() {
        Intent intent = new Intent(this, MyCarActivity.class);
        // The choice applies only if MyCarActivity returns RESULT_OK with a "car" extra.
        intent.putExtra("fromcode", 4);
        startActivityForResult(intent, SELECT_ONE_CAR_WHAT);
    }

    /**
     * Builds the order from the last products response: every required product, plus each checked
     * optional product with its part_type, all with selection_mode 1. Without a current car it
     * only shows a toast.
     */
    private void settleAccount() {
        if (App.mCurrentCar == null) {// 未选择车辆
            MyToast.makeText(this, R.color.pay_color, "请先选择车辆", 1000L).show();

        } else { // 其他四个类别

            Order4Create order4Create = new Order4Create();
            List<Product4Create> product4Creates = new ArrayList<Product4Create>();

            // 必选
            if (mServiceProductsDomain != null
                    && mServiceProductsDomain.required_products != null
                    && mServiceProductsDomain.required_products.size() > 0) {

                for (ServiceProduct product : mServiceProductsDomain.required_products) {
                    Product4Create product4Create = new Product4Create();
                    product4Create.product_type = product.product_type;
                    product4Create.unit_count = product.unit_count;
                    product4Create.selection_mode = 1;

                    product4Creates.add(product4Create);
                }
            }
            // 可选
            if (mServiceProductsDomain != null
                    && mServiceProductsDomain.optional_products != null
                    && mServiceProductsDomain.optional_products.size() > 0) {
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
            Intent intent = new Intent(this, PlaceOrderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("order4create", order4Create);
            intent.putExtra("location",mLocation);
            // Categories 22, 24 and 25 add service_type "keeper"; 13 and any other value send no
            // service_type.
            switch (fromCode) {
                case 24:// 管家检测
                case 25:// 代办定损
                case 22:
                    intent.putExtra("service_type", "keeper");
                    break;

            }
            startActivity(intent);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the car list and the add-car screen return here; the returned car becomes
        // App.mCurrentCar and products are refetched because that request includes car_model_type.
        if ((requestCode == SELECT_ONE_CAR_WHAT || requestCode == 3)
                && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK without a "car" extra clears the current car and shows the add-car hint.
            App.mCurrentCar = (Car) data.getSerializableExtra("car");
            if (App.mCurrentCar != null) {
                select_car_tv.setText(App.mCurrentCar.licence != null ? App.mCurrentCar.licence.toString() : "");
                getNetData();
                pick_car_tishi_rl.setVisibility(View.GONE);
            }else {
                pick_car_tishi_rl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Recommended optional products start checked and all others unchecked, overwriting any
     * earlier selection; this selection drives both the price and the order.
     */
    private void parserProductsJson(String content) {
        mServiceProductsDomain = mGson.fromJson(content,
                ServiceProductsDomain.class);
        if (mServiceProductsDomain != null) {
            if (mServiceProductsDomain.optional_products != null
                    && mServiceProductsDomain.optional_products.size() > 0) {

                for (ServicePartDomain domain : mServiceProductsDomain.optional_products) {
                    for (ServiceProduct product : domain.products) {
                        if (product.recommended) {// 选中
                            product.isChecked = true;
                        } else {
                            product.isChecked = false;
                        }
                    }

                }
            }

            // The view update goes through the handler as message 97 instead of being called
            // directly.
            mHandler.sendEmptyMessage(97);
        } else {
            mHandler.sendEmptyMessage(98);
        }

    }

    /***
     * 刷新
     */
    private void parserCommentList(String content) {
        // Replaces the list with a fresh adapter holding only this response's items, and
        // check_comment_tv shows the total as "(n)". With fewer than 2 pages there is nothing more
        // to load, so the load-more text is hidden.
        ServiceCommentList commentList =   new Gson().fromJson(content,
                ServiceCommentList.class);
        if (commentList != null) {
            check_comment_tv.setText("(" + commentList.total_size + ")");
            if(commentList.total_page<2){
                loadMoreData.setVisibility(View.GONE);
            }
            adapter = new EvaluateNewAdapter(this);
            adapter.setData(commentList.items);
            product_comment_hll.setAdapter(adapter);
        } else {
            mHandler.sendEmptyMessage(98);
        }
    }
    /***
     * 加载更多
     */
    private void parserCommentListMore(String content) {
        // Appends a load-more page to mList and rebinds the same adapter. The control stays
        // visible until cur_page equals total_page; with total_page 3 it hides after the third
        // tap. An empty page is handled as message 98.
        loadMoreProgress.setVisibility(View.GONE);
        ServiceCommentList commentList =   new Gson().fromJson(content,
                ServiceCommentList.class);
        if (commentList != null&&commentList.items.size()>0) {
            mList.addAll(commentList.items);
            adapter.setData(mList);
            product_comment_hll.setAdapter(adapter);
            total_size = commentList.total_size;
            if(commentList.total_page == cur_page){
                loadMoreData.setVisibility(View.GONE);
            }else{
                loadMoreData.setVisibility(View.VISIBLE);
            }
        } else {
            mHandler.sendEmptyMessage(98);
        }
    }
    /**
     * 底部加载更多
     */
    private void loadMore() {
        // Switching to ten items while cur_page moves from 0 to 1 re-reads the first page in full;
        // the spinner replaces the text until a response or failure hides it.
        mPageSize = 10;
        cur_page++;
        mLoadMore=true;
        getProductComment();

        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreData.setVisibility(View.GONE);
    }
    /**
     * Joins the product_type of every required product and then every optional product into a
     * comma list: ids 3, 7 and 9 give "3,7,9", and no products give an empty string.
     */
    private String getProductids() {
        List<Long> list = new ArrayList<Long>();
        if (mServiceProductsDomain != null
                && mServiceProductsDomain.required_products != null) {
            for (ServiceProduct product : mServiceProductsDomain.required_products) {

                list.add(product.product_type);
            }
        }
        if (mServiceProductsDomain != null
                && mServiceProductsDomain.optional_products != null) {
            for (ServicePartDomain domain : mServiceProductsDomain.optional_products) {
                for (ServiceProduct product : domain.products) {

                    list.add(product.product_type);

                }

            }
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            buffer.append(list.get(i));
            if (i < list.size() - 1) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

    /**
     * On a login broadcast the car label is refreshed from App.mCurrentCar, or blanked if it has
     * no car or licence, and all data is refetched because the products request depends on the
     * current car.
     */
    @Override
    protected void onLoginReceive() {
        if(App.mCurrentCar!=null&&App.mCurrentCar.licence!=null){
            select_car_tv.setText(App.mCurrentCar.licence.toString());
        }else {
            select_car_tv.setText("");
        }
        getNetData();
    }
}
