/*
 * Shows one times-card product with its supplier and runs its purchase in two server steps: it
 * creates an order, then requests a charge for that order, and hands the raw charge reply to a
 * payment activity. The product and supplier come in as Intent extras and are drawn by
 * invalidateView. The checkout button opens a bottom popup where the user picks the wx or alipay
 * channel. Every network reply returns through mHandler, keyed by its what code. onActivityResult
 * reads the payment outcome and opens the success screen or shows a prompt dialog.
 */
package com.bellebex.yacapp.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.SupplierAdaption;
import com.bellebex.yacapp.domain.TimeCardProduct;
import com.bellebex.yacapp.domain.TimesCardOrder;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.views.CustomDialog;
import com.bellebex.yacapp.views.MyToast;

import java.util.HashMap;
import java.util.Map;

public class ProductTimesCardActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for MyCarActivity; a RESULT_OK reply under this code replaces App.mCurrentCar
	 * in onActivityResult.
	 */
	private static final int SELECT_ONE_CAR_WHAT = 1;
	/**
	 * Message code for the order-create reply, which routes it to parserTimesCardOrderjson.
	 */
	private static final int TIMES_CARD_ORDER_CREATE_WHAT = 2;
	private LinearLayout back_ll;
	private ImageButton close_img;
	private TextView actionbar_title_tv;
	private View parentView;
	private ImageView ware_img;
	private TextView ware_name_tv;
	private TextView brief_introduction_tv;
	private TextView ware_price_tv;
	private TextView product_price_bottom_tv;
	private TextView repair_factory_address_tv;
	private RelativeLayout repair_factory_address_rl;
	private PopupWindow mPopupWindow;
	private RelativeLayout anim_rl;
	private Button settle_accounts_btn;
	private RadioGroup place_order_radiogroup;
	private ImageView product_icon_img;
	private TextView not_price_tv;
	private AsyncHttpClient mClient;
	private TimeCardProduct mTimeCardProduct;
	private SupplierAdaption mSupplierAdaption;
	/**
	 * Codes 99 and 98 are the failure paths, 97 redraws the product, 2 parses the new order and 96
	 * launches payment with the charge JSON. Codes 2 and 96 leave the progress dialog up; it is
	 * closed by a failure code or by the payment result in onActivityResult.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every code casts msg.obj to String, so senders must put a String or nothing there;
			// for the 98 sent by sendEmptyMessage it is null.
			String content = (String) msg.obj;
			switch (msg.what) {
			case 99:
			case 98:
				dismissDialog();
				handlePARSERJSON_NET_FAILURE(content);
				break;
			case 97:
				dismissDialog();
				invalidateView();
				break;
			case TIMES_CARD_ORDER_CREATE_WHAT:// 创建订单的回调
				parserTimesCardOrderjson(content);
				break;
			case 96:
				startZFBActivity(content);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGson = new Gson();
		mClient = new AsyncHttpClient();
		mTimeCardProduct = (TimeCardProduct) getIntent().getSerializableExtra("TimeCardProduct");
		mSupplierAdaption = (SupplierAdaption) getIntent().getSerializableExtra("SupplierAdaption");
		// A missing extra gets a toast and an empty object, so the view code below still has an
		// object to read.
		if (mTimeCardProduct == null) {
			MyToast.makeText(this, R.color.pay_color, "数据错误，请刷新", 1000L).show();
			mTimeCardProduct = new TimeCardProduct();
		}
		if (mSupplierAdaption == null) {
			MyToast.makeText(this, R.color.pay_color, "数据错误，请刷新", 1000L).show();
			mSupplierAdaption = new SupplierAdaption();
		}
		// Inflated by hand so the root can be kept as the anchor view for showAtLocation.
		parentView = (LayoutInflater.from(this)).inflate(R.layout.activity_times_card_product_details, null);
		setContentView(parentView);
		initView();
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		close_img = (ImageButton) findViewById(R.id.close_img);

		ware_img = (ImageView) findViewById(R.id.ware_img);
		ware_name_tv = (TextView) findViewById(R.id.ware_name_tv);
		brief_introduction_tv = (TextView) findViewById(R.id.brief_introduction_tv);
		ware_price_tv = (TextView) findViewById(R.id.ware_price_tv);

		repair_factory_address_tv = (TextView) findViewById(R.id.repair_factory_address_tv);
		product_price_bottom_tv = (TextView) findViewById(R.id.product_price_bottom_tv);
		settle_accounts_btn = (Button) findViewById(R.id.settle_accounts_btn);
		// Setting a listener, even a null one, makes the bottom bar clickable, so taps on it are
		// used up there and don't reach the views underneath.
		findViewById(R.id.bottom_rl).setOnClickListener(null);

		repair_factory_address_rl = (RelativeLayout) findViewById(R.id.repair_factory_address_rl);
		back_ll.setVisibility(View.VISIBLE);
		actionbar_title_tv.setText(getString(R.string.product_details_str));
		back_ll.setOnClickListener(this);

		close_img.setOnClickListener(this);
		repair_factory_address_rl.setOnClickListener(this);
		// invalidateView attaches the checkout listener before initPopupWindow builds the popup;
		// openPayModelPop returns early if the popup is still null.
		invalidateView();
		initPopupWindow();
	}

	/**
	 * Also run for message 97 to redraw from the current mTimeCardProduct and mSupplierAdaption.
	 */
	private void invalidateView() {
		mImageLoader.displayImage(mTimeCardProduct.cover_img.original_url, ware_img, mOptions);
		ware_name_tv.setText(getString(R.string.times_card_product_name_str, mTimeCardProduct.times_card_product_name,
				mTimeCardProduct.buy_amount));
		// With send_amount 0 no bonus line is shown; a redraw never hides a line that was already
		// made visible.
		if (mTimeCardProduct.send_amount != 0) {
			brief_introduction_tv
					.setText(getString(R.string.send_times_card_product_name_str, mTimeCardProduct.send_amount));
			brief_introduction_tv.setVisibility(View.VISIBLE);
		}

		ware_price_tv.setText(getString(R.string.price_str, mTimeCardProduct.total_price));
		product_price_bottom_tv.setText(getString(R.string.price_str, mTimeCardProduct.total_price));
		repair_factory_address_tv.setText(mSupplierAdaption.supplier_name);
		// Reassigned on each redraw, so repeated calls leave exactly one listener.
		settle_accounts_btn.setOnClickListener(this);

	}

	/**
	 * Builds the pay-channel popup once: full screen, transparent background, focusable. Tapping
	 * anim_rl or the close button dismisses it, and its accounts button starts the order.
	 */
	private void initPopupWindow() {
		mPopupWindow = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.pay_model_pic_popup, null);
		anim_rl = (RelativeLayout) view.findViewById(R.id.anim_rl);
		anim_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_a)));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setContentView(view);
		// 设置弹出窗体动画效果
		mPopupWindow.setAnimationStyle(R.style.mypopup_anim);

		product_icon_img = (ImageView) view.findViewById(R.id.product_icon_img);
		not_price_tv = (TextView) view.findViewById(R.id.not_price_tv);
		View closePopBtn = view.findViewById(R.id.close_pop_img);
		closePopBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
			}
		});

		place_order_radiogroup = (RadioGroup) view.findViewById(R.id.place_order_radiogroup);
		final RadioButton wx_pay_rb = (RadioButton) view.findViewById(R.id.wx_pay_rb);
		final RadioButton zhifubao_pay_rb = (RadioButton) view.findViewById(R.id.zhifubao_pay_rb);
		// This listener only swaps the label colours; the channel itself is read from the group
		// when the order reply arrives.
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

		view.findViewById(R.id.accounts_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The popup closes at once while the request runs; the radio selection stays in
				// the group for parserTimesCardOrderjson.
				settleAccount();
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
		case R.id.settle_accounts_btn:
			// When the login check returns true, the popup is not opened.
			if(judgeOpenLoginActivity()){
				return;
			}
			openPayModelPop();
			break;
		default:
			break;
		}
	}

	/**
	 * Logs the click with the product name as an analytics event, then fills the popup's price and
	 * image from mTimeCardProduct before showing it at the bottom of parentView.
	 */
	private void openPayModelPop() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("product_name", ware_name_tv.getText().toString());
		MobclickAgent.onEvent(this, "YAC_IC_PlaceOrderClicked", map);
		// 判断是否为空.
		if (anim_rl == null || mPopupWindow == null) {
			return;
		}
		Animation animationTranslate = AnimationUtils.loadAnimation(this, R.anim.activity_translate_in);
		not_price_tv.setText(getString(R.string.price_str, mTimeCardProduct.total_price));
		mImageLoader.displayImage(mTimeCardProduct.cover_img.original_url, product_icon_img, mOptions);
		// 设置View动画效果
		anim_rl.startAnimation(animationTranslate);
		// 显示菜单 mPopupWindow
		mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Opens the car list with fromcode 1 and waits for its result under SELECT_ONE_CAR_WHAT.
	 */
	private void selectOneCar() {
		Intent it = new Intent(this, MyCarActivity.class);
		it.putExtra("fromcode", 1);
		startActivityForResult(it, SELECT_ONE_CAR_WHAT);
	}

	/**
	 * 结算下单的动作
	 */
	private void settleAccount() {
		// This dialog stays up across both the create and charge requests.
		myProgressDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("times_card_product_id", String.valueOf(mTimeCardProduct.times_card_product_id));
		Utils.post(this, mClient, "/times_card_order/create.json", map, mHandler, TIMES_CARD_ORDER_CREATE_WHAT, true);
	}

	/**
	 * Request code for the payment activity; its result is handled in onActivityResult.
	 */
	private static final int REQUEST_CODE_PAYMENT = 4;

	/**
	 * Gets the order id from the create reply and chooses the channel. Any selection other than
	 * wx_pay_rb, including none, becomes "alipay". A null parse sends 98 so the failure path runs
	 * with null content.
	 */
	private void parserTimesCardOrderjson(String content) {
		TimesCardOrder timesCardOrder = mGson.fromJson(content, TimesCardOrder.class);
		if (timesCardOrder != null) {
			String channel;
			if (place_order_radiogroup.getCheckedRadioButtonId() == R.id.wx_pay_rb) {
				channel = "wx";
			} else {
				channel = "alipay";
			}
			// 提交订单
			createOrderCharge(channel, timesCardOrder.times_card_order_id);
		} else {
			mHandler.sendEmptyMessage(98);
		}
	}

	/**
	 * Second step: asks the server to charge the new order on the chosen channel. The reply is
	 * sent under code 96 and passed on unparsed to startZFBActivity.
	 */
	private void createOrderCharge(String channel, Long times_card_order_id) {// 提交订单后
		Map<String, String> map = new HashMap<String, String>();
		map.put("body", "养爱车费用");
		map.put("subject", "养爱车费用");
		map.put("channel", channel);
		map.put("times_card_order_id", String.valueOf(times_card_order_id));
		Utils.post(this, mClient, "/times_card_order/charge.json", map, mHandler, 96, true);
	}

	/**
	 * Targets WXPayEntryActivity inside this app's own package by component name and passes the
	 * charge JSON as an extra; the result comes back under REQUEST_CODE_PAYMENT.
	 */
	protected void startZFBActivity(String data) {
		Intent intent = new Intent();
		String packageName = getPackageName();
		ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
		intent.setComponent(componentName);
		intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_ONE_CAR_WHAT && resultCode == RESULT_OK) {
			// The picked car is taken from the "car" extra and stored app-wide.
			App.mCurrentCar = (Car) data.getSerializableExtra("car");
		} else if (requestCode == REQUEST_CODE_PAYMENT) {
			// Closes the progress dialog left up since settleAccount, whatever the payment
			// outcome.
			dismissDialog();
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				// "success" opens the OK screen. "cancel" gets the cancel message, and any other
				// value, null included, gets the failure message.
				if ("success".equals(result)) {
					// success代表成功到帐
					startOkActivity(true);
				} else {
					CustomDialog.Builder mBuilder = new CustomDialog.Builder(this);
					mBuilder.setTitle(R.string.prompt);
					// failure或者非法输入代表失败，cancel代表用户中断了支付
					if ("cancel".equals(result)) {
						mBuilder.setMessage(R.string.times_card_cancel_pay_str);
					} else {
						mBuilder.setMessage(R.string.times_card_fail_pay_str);
					}
					// The user must press confirm to close this dialog.
					mBuilder.setCancelable(false);
					mBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					mBuilder.create().show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				// A plain RESULT_CANCELED only shows "User canceled"; the title-only call gives
				// one line.
				showMsg("User canceled", "", "");
			}
		}
	}

	/**
	 * The flag is passed through to PlaceOrderOKActivity; the only caller here passes true.
	 */
	private void startOkActivity(boolean flag) {
		Intent intent = new Intent(this, PlaceOrderOKActivity.class);
		intent.putExtra("flag", flag);
		startActivity(intent);
	}

	/**
	 * Joins the non-empty parts with newlines; for example ("User canceled", "", "") gives just
	 * "User canceled". msg1 and msg2 must be non-null, since length() is called on both.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (msg2.length() != 0) {
			str += "\n" + msg2;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

}
