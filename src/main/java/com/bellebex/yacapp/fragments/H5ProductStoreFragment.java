/*
 * Hosts a store web page in a WebView and turns the page's JavaScript calls into native screens.
 * onCreateView wires the address bar, pull-to-refresh and WebView, starts Baidu location, then
 * loads the store page; each finished load re-initialises the bridge registered as "androidBridge"
 * and stops the refresh spinner. Calls arriving through onReceiving go to route, which picks an
 * activity by the call's type and forwards the current location. mLocation is shared state written
 * by both the location listener and the address picker, so the last writer wins. isOwnPage decides
 * which links stay in the app and which go to an outside viewer.
 */
package com.bellebex.yacapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.activities.BaoYangDetailsActivity;
import com.bellebex.yacapp.activities.CommodityActivity;
import com.bellebex.yacapp.activities.LocationActivity;
import com.bellebex.yacapp.activities.ProductOthersServiceActivity;
import com.bellebex.yacapp.activities.SixServiceActivity;
import com.bellebex.yacapp.activities.WeiXinBrowserActivity;
import com.bellebex.yacapp.adapter.H5ProductStoreAdapter;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.icounts.ICounts;
import com.bellebex.yacapp.plugins.IJavaScriptBridge;
import com.bellebex.yacapp.plugins.WebViewJavaScriptBridge;
import com.bellebex.yacapp.plugins.WebViews;
import com.bellebex.yacapp.views.H5StoreCallView;

/**
 *
 * 门店h5 Fragment
 *
 */

public class H5ProductStoreFragment  extends Fragment implements
        ICounts,
        View.OnClickListener,
        IJavaScriptBridge {
    /**
     * Besides being the page loaded on create and refresh, this is one of the two origins
     * isOwnPage accepts, so changing its scheme, host or port changes which links stay in the app.
     */
    private static String url = "http://pay.store.example/h5/store.html";
    private  WebView webView;
    private  WebViewJavaScriptBridge webViewJavaScriptBridge;
    private H5ProductStoreAdapter h5ProductStoreAdapter = new H5ProductStoreAdapter();
    private RelativeLayout location_rl;
    /**
     * onActivityResult only acts on this code, when LocationActivity returns RESULT_OK.
     */
    private static final int REQUEST_CODE_PICKADDRESS = 2;
    private TextView address_tv;
    /**
     * Same object as this; used as the click listener and as the bridge's callback target.
     */
    public final H5ProductStoreFragment h5ProductStoreFragment = this;
    private SwipeRefreshLayout h5_fresh_layout;
    public LocationClient mLocationClient;
    /**
     * Stays null until the first location fix or address pick, so route may forward a null
     * location.
     */
    private Location mLocation;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h5_product_store, container, false);
        // Must run before anything else can fire the location listener, because initLocation
        // starts the client and the listener writes to address_tv found here.
        initLocationLayout(view);
        initFreshLayout(view);
        initWebView(view);
        // Loaded only after initWebView has set the clients and added the bridge, so the first
        // page already sees androidBridge.
        webView.loadUrl(url);
        return view;
    }


    @Override
    public void onReceiving(Object o) {
        route(getActivity(), mLocation, o);
    }

    /** 打开H5页面要的页面（商品详情页也由此打开） */
    public static void route(Activity activity, Location location, Object o) {
        Intent intent = new Intent();
        // The flag and the location extra set here reach only cases 1 to 5; case 0 builds its own
        // intent, case 6 carries neither, and case 7 carries the location without the flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("location", location);
        if (H5StoreCallView.class.isInstance(o)) {
            H5StoreCallView view = (H5StoreCallView) o;
            switch (view.getType()) {
                case 0:
                    showWebInfo(activity, location, view);
                    break ;
                case 1:
                    //点击保养
                    intent.setClass(activity, BaoYangDetailsActivity.class);
                    intent.putExtra("fromcode", 11);
                    if (null != location) {
                        intent.putExtra("location", location);
                    }
                    activity.startActivity(intent);
                    break;
                case 2:
                    // Cases 2 to 5 open the same activity and differ only in fromcode (22, 13, 24,
                    // 25).
                    intent.setClass(activity, ProductOthersServiceActivity.class);
                    intent.putExtra("fromcode", 22);
                    activity.startActivity(intent);
                    break;
                case 3:
                    intent.setClass(activity, ProductOthersServiceActivity.class);
                    intent.putExtra("fromcode", 13);
                    activity.startActivity(intent);
                    break;
                case 4:
                    intent.setClass(activity, ProductOthersServiceActivity.class);
                    intent.putExtra("fromcode", 24);
                    activity.startActivity(intent);
                    break;
                case 5:
                    intent.setClass(activity, ProductOthersServiceActivity.class);
                    intent.putExtra("fromcode", 25);
                    activity.startActivity(intent);
                    break;
                case 6:
                    Intent six_service_intent = new Intent(activity, SixServiceActivity.class);
                    six_service_intent.putExtra("fromcode", 16);
                    activity.startActivity(six_service_intent);
                    break;
                case 7:
                    //点击商品
                    Intent commodity_intent = new Intent(activity,CommodityActivity.class);
                    // The product id comes from the page call itself, not from this fragment.
                    commodity_intent.putExtra("ware_id", view.getWare_id());
                    commodity_intent.putExtra("location", location);
                    activity.startActivity(commodity_intent);
                    break ;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the address bar is registered with this listener.
        switch (v.getId()) {
        case R.id.location_rl:
            changAddressLocation();
            break;
        }
    }

    /***
     * 显示web 信息
     */
    private static void showWebInfo(Activity activity, Location location, H5StoreCallView h5StoreCall) {
        // 其他网站的网页交给浏览器, 不在带androidBridge的商品页打开
        if (!isOwnPage(activity, h5StoreCall.getWeb_url())) {
            // Uri.parse plus ACTION_VIEW lets the system pick an outside app for the foreign link.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(h5StoreCall.getWeb_url())));
            return;
        }
        // Own pages open in WeiXinBrowserActivity with the page URL and current location.
        Intent wx_intent = new Intent(activity, WeiXinBrowserActivity.class);
        wx_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        wx_intent.putExtra("url", h5StoreCall.getWeb_url());
        wx_intent.putExtra("location", location);
        activity.startActivity(wx_intent);
    }

    /**
     * 本站页面: 与门店页或api_root同源(协议、主机、端口相同), 只有它们在带androidBridge的WebView里加载
     */
    public static boolean isOwnPage(Context context, String page) {
        // A stored api_root overrides the built-in string resource; a missing or empty value falls
        // back to R.string.api_root.
        String root = context.getSharedPreferences("yacapp_sp", Context.MODE_PRIVATE).getString("api_root", null);
        Uri uri = Uri.parse(page);
        for (String own : new String[] {url, TextUtils.isEmpty(root) ? context.getString(R.string.api_root) : root}) {
            Uri ownUri = Uri.parse(own);
            if (TextUtils.equals(uri.getScheme(), ownUri.getScheme()) && TextUtils.equals(uri.getHost(), ownUri.getHost())
                    && uri.getPort() == ownUri.getPort()) {
                return true;
            }
        }
        return false;
    }

    private void changAddressLocation() {
        Intent intent = new Intent(getActivity(),LocationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Called on the fragment rather than the activity, so the result comes back to this
        // fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_PICKADDRESS);
    }

    /**
     * 初始化上面的布局
     */
    private void initLocationLayout(View view){
        location_rl=(RelativeLayout)view.findViewById(R.id.location_rl);
        address_tv =(TextView)view.findViewById(R.id.address_tv);
        location_rl.setOnClickListener(h5ProductStoreFragment);
        initLocation();
    }

    /**
     * 初始化刷新布局
     * @param view
     */
    private void initFreshLayout(View view){
        h5_fresh_layout=(SwipeRefreshLayout)view.findViewById(R.id.h5_fresh_layout);
        h5_fresh_layout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
   // A refresh reloads the fixed store page, not the page currently shown; the spinner is cleared
   // in onPageFinished.
   h5_fresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
       @Override
       public void onRefresh() {
           webView.loadUrl(url);

       }
   });
    }

    /**
     * 初始化WebView
     */
    private void initWebView(View view){
        webView = (WebView) view.findViewById(R.id.h5_home_web_view);
        WebViews.defaultSettings(webView);
        webViewJavaScriptBridge = new WebViewJavaScriptBridge(webView,h5ProductStoreFragment);
        // JavaScript on the page reaches native code under the name androidBridge; the bridge
        // holds this fragment as its IJavaScriptBridge.
        webView.addJavascriptInterface(webViewJavaScriptBridge, "androidBridge");
       webView.setWebChromeClient(new WebChromeClient());
       webView.setWebViewClient(new WebViewClient() {
           @Override
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
               // 本站页面在本页加载, 其他网站交给浏览器
               if (isOwnPage(getActivity(), url)) {
                   // Here url is the method parameter, which shadows the static store url.
                   // Returning true below means WebView never loads a link by itself: own pages
                   // are loaded explicitly and others leave the app.
                   view.loadUrl(url);
               } else {
                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
               }
               return true;
           }

           @Override
           public void onPageStarted(WebView view, String url, Bitmap favicon) {
               super.onPageStarted(view, url, favicon);
           }

           @Override
           public void onPageFinished(WebView view, String url) {
               super.onPageFinished(view, url);
               // Runs after every finished load, including refreshes and in-app navigations, so
               // each new page gets the bridge set up again.
               webViewJavaScriptBridge.initBridge();
               // Clears the spinner whether the load came from a pull or from navigation.
               h5_fresh_layout.setRefreshing(false);
           }
       });

    }

    /**
     * 初始化定位信息
     */
    private void initLocation() {
        // 申请一个LocationClient实例
        mLocationClient = new LocationClient(getActivity());
        // 注册监听函数
        mLocationClient.registerLocationListener(new MyLocationListenner());
        // 设置定位的相关配置
        LocationClientOption option = new LocationClientOption();
        // 打开gps
        option.setOpenGps(true);
        // 设置地址类型
        option.setAddrType("all");
       /******** 设置百度所要的坐标参数********/
        option.setCoorType("bd09ll");
        mLocationClient.setLocOption(option);
        // From here fixes arrive in MyLocationListenner; the client is stopped again in
        // onDestroyView.
        mLocationClient.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 视图创建时启动的定位在视图销毁时停止
        mLocationClient.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_PICKADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker must return a Location under "location"; the label and the adapter
                // are updated exactly as the location listener does.
                mLocation  = (Location) data.getSerializableExtra("location");
                address_tv.setText(mLocation.name);
                h5ProductStoreAdapter.updateLocation(mLocation);
            }
        }

    }

    /**
     * 获取定位信息的监听器
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored and the previous mLocation is kept.
            if (null != location){
                // Each fix replaces mLocation with a new object, so a later fix overwrites an
                // address the user picked.
                mLocation = new Location();
                mLocation.latitude = location.getLatitude();
                mLocation.longitude = location.getLongitude();
                mLocation.address = location.getAddrStr();
                // There is no separate place name in the fix, so the address string doubles as the
                // label shown in address_tv.
                mLocation.name = location.getAddrStr();
                address_tv.setText(mLocation.name);
                h5ProductStoreAdapter.updateLocation(mLocation);
            }
        }
    }
}
