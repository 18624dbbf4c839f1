/*
 * On a broadcast carrying a serializable PushDomain extra, shows a CustomDialog with the push
 * message. The confirm button opens a screen by the same type rules the notification path uses.
 * The ignore button has no listener.
 */
package com.bellebex.yacapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.activities.CommodityActivity;
import com.bellebex.yacapp.activities.MessagesCenterActivity;
import com.bellebex.yacapp.activities.MyOrderDetailsNewActivity;
import com.bellebex.yacapp.activities.MyWebViewActivity;
import com.bellebex.yacapp.activities.OrderServiceFlowFragmentActivity;
import com.bellebex.yacapp.domain.PushDomain;
import com.bellebex.yacapp.utils.Utils2;
import com.bellebex.yacapp.views.CustomDialog;

public class MessageDialogReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		final PushDomain pushDemo = (PushDomain) intent
				.getSerializableExtra("PushDomain");
		if (pushDemo != null) {
			CustomDialog.Builder mBuilder = new CustomDialog.Builder(context);
			mBuilder.setTitle(R.string.prompt);
			mBuilder.setMessage(pushDemo.message);
			mBuilder.setPositiveButton(R.string.now_look_str,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							// Type 401 opens the message center only when Utils2.isTimeToady
							// accepts the push time.
							if (pushDemo.type - 401 == 0) {
								if (Utils2.isTimeToady(pushDemo.time)) {
									intent.setClass(context,
											MessagesCenterActivity.class);
									intent.putExtra("push_time", pushDemo.time);
									context.startActivity(intent);
								}
							} else if (pushDemo.type - 1201 == 0 && !pushDemo.silence) { // 1201广告
								Intent adIntent = new Intent();
								if ("h5".equals(pushDemo.open_target_info.open_target_type)) {
									adIntent.setClass(context, MyWebViewActivity.class);
									adIntent.putExtra("url", pushDemo.open_target_info.open_target_params);
								} else if ("store_product".equals(pushDemo.open_target_info.open_target_type)) {
									try {
										adIntent.setClass(context, CommodityActivity.class);
										adIntent.putExtra("ware_id", Long.parseLong(pushDemo.open_target_info.open_target_params));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
								// Starts only when h5 or store_product set a target class; a
								// failed ware_id parse still leaves CommodityActivity set.
								if (adIntent.getComponent() != null) {
									context.startActivity(adIntent);
								}
							} else if (pushDemo.getOrder_id() != 0) {
								// Unlike the notification path, order types other than 201642, 201
								// and 301 get no class here.
								if (pushDemo.getType() == 201642) {
									intent.setClass(context,
											OrderServiceFlowFragmentActivity.class);
								} else if ((201 == pushDemo.getType())
										|| (301 == pushDemo.getType())) {
									intent.setClass(context,
											MyOrderDetailsNewActivity.class);
								}
								intent.putExtra("order_id",
										pushDemo.getOrder_id());
								// 其他类型的订单推送如普通消息, 只关闭对话框
								if (intent.getComponent() != null) {
									context.startActivity(intent);
								}
							}
							// Dismissed in every branch, including when no activity was started.
							dialog.dismiss();
						}
					});
			mBuilder.setNegativeButton(R.string.ignore_str, null);
			mBuilder.create().show();
		}
	}
}
