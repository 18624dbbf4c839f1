/*
 * Shows a centred square popup with an icon and text as a success notice, then hides it after a
 * delay and runs an optional callback. One instance is kept in a static field and is rebuilt when
 * a different Context is passed. success stores the callback, shows the window and schedules
 * message 0 on the handler. Handling that message dismisses the window and fires the callback
 * once.
 */
package com.bellebex.yacapp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.yacapp.R;

public class PopHud {
	
	/**
	 * Shared instance; getInstace replaces it whenever the context differs from the one it was
	 * built with.
	 */
	private static PopHud mPopHud;
	public interface Callback{
		void onCallback();
	}
	
	private Context mContext;
	
	/** 弹出视图*/
	private PopupWindow mPopWindow;
	private TextView mContentTv;
	private ImageView mIconIv;
	
	/**
	 * Message 0 dismisses the popup and consumes the callback; clearing it means a later message
	 * does not run it again.
	 */
	private Handler mHandler = new Handler() {  
	    public void handleMessage(Message msg) { 
	    	switch (msg.what) {
			case 0:
				mPopWindow.dismiss();
				if (mCallback != null) {
					mCallback.onCallback();
					mCallback = null;
				}
				break;

			default:
				break;
			}
	    }
	}; 
	
	/**
	 * Set by success and cleared when message 0 is handled.
	 */
	private Callback mCallback;
	
	/**
	 * Later calls with the same context return the same instance; another context (screen) gets a
	 * new one, shown on that screen's window.
	 */
	public static PopHud getInstace(Context context){
		if (mPopHud == null || mPopHud.mContext != context) {
			mPopHud = new PopHud(context);
		}
		return mPopHud;
	}
	
	private PopHud(Context context) {
		this.mContext = context;
		View contentView = LayoutInflater.from(context).inflate(R.layout.hud_layout, null);
		mIconIv = (ImageView) contentView.findViewById(R.id.hud_icon);
		mContentTv = (TextView) contentView.findViewById(R.id.hud_content);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Each side is one third of the screen width, so a 1080-pixel-wide screen gives 360 by
        // 360.
        mPopWindow = new PopupWindow(contentView, dm.widthPixels / 3, dm.widthPixels / 3);

        mPopWindow.setFocusable(true);  
        mPopWindow.update();
        mPopWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));  
	}

	public void showLoading(String content){
		
	}
	
	public void failed(String content){
		
	}
	
	/**
	 * Hides at once, but a pending message 0 still arrives later and runs the stored callback.
	 */
	public void dissmiss(){
		mPopWindow.dismiss();
	}
	
	public void success(String content){
		success(content, null);
	}
	
	public void success(String content, Callback callback){
		this.mCallback = callback;
		mIconIv.setImageResource(R.drawable.hud_success);
		mContentTv.setText(content);
		// Casts mContext to Activity, so the instance must be built from an Activity.
		mPopWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);//显示窗口
		// Auto-hides 1500 ms after the latest call through message 0 on the handler.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 1500);
	}
}
