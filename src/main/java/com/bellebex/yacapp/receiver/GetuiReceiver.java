/*
 * Handles push broadcasts whose extras carry an int action. For action 10001 it decodes the byte
 * payload on a new thread and parses it with Gson into a PushDomain. Types 1011 and 1012 only set
 * a refresh flag and may notify. Every other message is put at the head of the message list in
 * shared preferences, flagged as new, and announced by broadcast. If this app's task is on top,
 * the message is rebroadcast for an in-app dialog. Otherwise a notification is built whose target
 * depends on type and order id. mSP and mGson are made lazily on first receive and shared by the
 * worker threads.
 */
package com.bellebex.yacapp.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.activities.CommodityActivity;
import com.bellebex.yacapp.activities.MessagesCenterActivity;
import com.bellebex.yacapp.activities.MyCarActivity;
import com.bellebex.yacapp.activities.MyOrderDetailsNewActivity;
import com.bellebex.yacapp.activities.MyOrderPageNewActivity;
import com.bellebex.yacapp.activities.MyWebViewActivity;
import com.bellebex.yacapp.activities.OrderServiceFlowFragmentActivity;
import com.bellebex.yacapp.activities.WelcomeActivity;
import com.bellebex.yacapp.domain.MessagesCenterDomain;
import com.bellebex.yacapp.domain.PushDomain;
import com.bellebex.yacapp.icounts.ICounts;
import com.bellebex.yacapp.utils.Utils2;

import java.util.ArrayList;

public class GetuiReceiver extends BroadcastReceiver implements ICounts {

    /**
     * Set in onReceive before any worker thread starts, so handleMessage and showNotification can
     * rely on it.
     */
    private SharedPreferences mSP;
    private Gson mGson;

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (null == mSP) {
            mSP = context.getSharedPreferences("yacapp_sp", Context.MODE_PRIVATE);
        }
        if (null == mGson) {
            mGson = new Gson();
        }
        Bundle bundle = intent.getExtras();
        // Only action 10001 does any work; every other action value is ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传（payload）数据
                final byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Each payload gets its own thread, so Gson parsing and preference commits
                    // stay off the main thread, where onReceive runs.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Decoded with the platform default charset.
                            handleMessage(new String(payload), context);
                        }
                    }).start();
                }
                break;

            default:
                break;
        }
    }

    private void handleMessage(String msg, Context context) {

        // Comes back null for types 1011 and 1012, which are fully handled while saving, so
        // nothing below runs for them.
        final PushDomain pushDemo = getPushDomainAndSaveIt(msg,context);

        if (null != pushDemo) {
            Intent intent = new Intent();

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            // When the app is in front, no notification is shown; the push goes out as a
            // serializable extra on the showdialog action instead.
            if (whetherMySelfCurrentApp(context)) {
                intent.setAction("com.bellebex.yacapp.getui.showdialog.action");
                intent.putExtra("PushDomain", pushDemo);

                context.sendBroadcast(intent);
            } else if (pushDemo.type - 401 == 0) {
                if (Utils2.isTimeToady(pushDemo.time)) {
                    intent.setClass(context, MessagesCenterActivity.class);
                    intent.putExtra("push_time", pushDemo.time);
                    showNotification(context, pushDemo, intent);
                }
            } else if (pushDemo.type - 1201 == 0 && !pushDemo.silence) { // 1201广告
                Intent adIntent = new Intent();
                // open_target_info is dereferenced, so a 1201 push must carry it. Other target
                // types leave adIntent with no target class.
                if ("h5".equals(pushDemo.open_target_info.open_target_type)) {
                    adIntent.setClass(context, MyWebViewActivity.class);
                    adIntent.putExtra("url", pushDemo.open_target_info.open_target_params);
                } else if ("store_product".equals(pushDemo.open_target_info.open_target_type)) {
                    try {
                        adIntent.setClass(context, CommodityActivity.class);
                        // The class is set before parsing, so a non-numeric parameter yields a
                        // CommodityActivity intent without ware_id.
                        adIntent.putExtra("ware_id", Long.parseLong(pushDemo.open_target_info.open_target_params));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                showNotification(context, pushDemo, adIntent);
            } else if (pushDemo.getOrder_id() != 0) {
                // 201642 opens the service flow, 201 and 301 open order details, and any other
                // order type opens WelcomeActivity. All of them carry order_id.
                if (pushDemo.getType() == 201642) {
                    intent.setClass(context,
                            OrderServiceFlowFragmentActivity.class);
                } else if (201 == pushDemo.getType()
                        || 301 == pushDemo.getType()) {
                    intent.setClass(context,
                            MyOrderDetailsNewActivity.class);
                } else {
                    intent.setClass(context, WelcomeActivity.class);
                }
                intent.putExtra("order_id", pushDemo.getOrder_id());
                showNotification(context, pushDemo, intent);
            } else {
                intent.setClass(context, WelcomeActivity.class);
                showNotification(context, pushDemo, intent);
            }
        }
    }

    private PushDomain getPushDomainAndSaveIt(String msg, Context context) {
        PushDomain pushDemo = mGson.fromJson(msg, PushDomain.class);
        // Type 1011 marks orders for refresh and, unless silent, notifies with a CLEAR_TOP intent
        // to the order list.
        if (null != pushDemo && pushDemo.type - 1011 == 0) {
            Log.e("GetuiReceiver", "收到订单修改推送信息");
            mSP.edit().putBoolean("orders_refresh", true).commit();
            if (!pushDemo.silence) {
                Intent intent = new Intent(context, MyOrderPageNewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                showNotification(context, pushDemo, intent);
            }
            // Nulled so the push is not stored in the message list and handleMessage does nothing
            // more.
            pushDemo = null;
        } else if (null != pushDemo && pushDemo.type - 1012 == 0) {
            Log.e("GetuiReceiver", "收到车辆修改推送信息");
            // Type 1012 sets the same orders_refresh flag, but its notification targets
            // MyCarActivity.
            mSP.edit().putBoolean("orders_refresh", true).commit();
            if (!pushDemo.silence) {
                Intent intent = new Intent(context, MyCarActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                showNotification(context, pushDemo, intent);
            }
            pushDemo = null;
        } else if (null != pushDemo) {
            // 每条推送在自己的线程里处理, 读改写消息列表一次只一个
            synchronized (GetuiReceiver.class) {
                // A missing key gives "", which Gson turns into null, so the else branch starts a
                // new one-item list.
                MessagesCenterDomain messagesCenterDomain = mGson.fromJson(
                        mSP.getString("message_center_sp", ""),
                        MessagesCenterDomain.class);
                if (null != messagesCenterDomain
                        && null != messagesCenterDomain.pushDomains) {
                    // Index 0 keeps the newest push first.
                    messagesCenterDomain.pushDomains.add(0, pushDemo);
                } else {
                    messagesCenterDomain = new MessagesCenterDomain();
                    messagesCenterDomain.pushDomains = new ArrayList<PushDomain>();
                    messagesCenterDomain.pushDomains.add(pushDemo);
                }
                mSP.edit()
                        .putString("message_center_sp",
                                mGson.toJson(messagesCenterDomain)).commit();
            }
            // The flag and the broadcast come only after the list commit, so listeners read the
            // saved list.
            mSP.edit().putBoolean("message_have_new_sp", true).commit();
            Intent mIntent = new Intent("com.bellebex.yacapp.updateuserinfoaction");
            context.sendBroadcast(mIntent);
        }
        return pushDemo;
    }

    private boolean whetherMySelfCurrentApp(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the top activity of the most recent task and compares its package name with this
        // app's, ignoring case.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        // 栈顶Activity所在的包名
        if (cn.getPackageName().equalsIgnoreCase(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    private void showNotification(Context context, PushDomain pushDemo,
                                  Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.notification_bar);
        views.setImageViewResource(R.id.icon, R.drawable.yac_icon);
        views.setTextViewText(R.id.trackname, "养爱车");
        // The default text is used only when pushDemo is null.
        String message = null != pushDemo ? pushDemo.message : "养爱车" + "有一条新消息，请点击查看";
        views.setTextViewText(R.id.artistalbum, message);

        // Current milliseconds cut to int serve as both the PendingIntent request code and the
        // notification id. Each notification therefore gets its own id unless two arrive in the
        // same millisecond.
        int requestCode = (int) (System.currentTimeMillis());
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                requestCode, intent, 0);

        mBuilder.setContent(views)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(message).setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL).setOngoing(false)
                .setSmallIcon(R.drawable.yac_icon);
        Notification notification = mBuilder.build();
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(requestCode, notification);

    }

    private Intent[] makeIntentStack(Context context, Intent intent) {
        // Two-step back stack: a restarted WelcomeActivity task first, then the target intent on
        // top of it.
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context,
                WelcomeActivity.class));
        intents[1] = intent;
        return intents;
    }

}
