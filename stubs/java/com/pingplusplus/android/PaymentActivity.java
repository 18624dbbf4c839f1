// Stand-in for the Ping++ payment SDK screen (reached through the .wxapi.WXPayEntryActivity alias): it takes the charge and always answers unpaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	/** The charge JSON the app got from its server; the stand-in pays nothing with it. */
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不调起任何支付渠道，直接返回支付失败
		Intent data = new Intent();
		data.putExtra("pay_result", "fail");
		setResult(RESULT_OK, data);
		finish();
	}
}
