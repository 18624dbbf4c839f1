/*
 * Keeps one static PopupWindow wrapper for showing any content view. The Context from the first
 * getInstance call fixes the display metrics used for default sizes. Each setContentView call
 * builds a new focusable PopupWindow with the given view, size and outside-touch flag. Later
 * showAtLocation calls display that window over an anchor view, and dissmiss hides it.
 */
package com.bellebex.yacapp.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class PopUtil {

	private Context mContext;
	
	private PopupWindow mPopupWindow;
	
	/**
	 * Metrics taken from the first context; the default size is 4/5 by 1/3 of the screen width,
	 * e.g. 864 by 360 on a 1080-pixel screen.
	 */
	DisplayMetrics dm;
	
	private static PopUtil mPopUtil;
	
	private PopUtil(Context context) {
		dm = context.getResources().getDisplayMetrics();
        // This window has no content; setContentView replaces it with one that has content.
        mPopupWindow = new PopupWindow();
        mPopupWindow.setFocusable(true);  
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
	}
	
	public static PopUtil getInstance(Context context){
		if (mPopUtil == null) {
			mPopUtil = new PopUtil(context);
		}
		return mPopUtil;
	}
	
	public void setContentView(Context context, View contentView){
		setContentView(context, contentView, dm.widthPixels * 4 / 5, dm.widthPixels / 3);
	}
	
	public void setContentView(Context context, View contentView, int width, int height){
		// outsideTouchable defaults to true.
		setContentView(context, contentView, width, height, true);
	}
	
	public void setContentView(Context context, View contentView, boolean outsideTouchable){
		setContentView(context, contentView, dm.widthPixels * 4 / 5, dm.widthPixels / 3, outsideTouchable);
	}
	
	public void setContentView(Context context, View contentView, int width, int height, boolean outsideTouchable){
		// Replaces the held window, so dissmiss and showAtLocation act only on the newest one.
		mPopupWindow = new PopupWindow();
		mPopupWindow.setFocusable(true);  
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources())); 
		mPopupWindow.setContentView(contentView);
		mPopupWindow.setWidth(width);
		mPopupWindow.setHeight(height);
		mPopupWindow.setOutsideTouchable(outsideTouchable);
		mPopupWindow.update();
	}
	
	public void showAtLocation(View contentView){
        mPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);//显示窗口
	}
	
	public void showAtLocation(View contentView, int gravity){
        mPopupWindow.showAtLocation(contentView, gravity, 0, 0);//显示窗口
	}
	
	public void showAtLocation(View contentView, int gravity, int x, int y){
        mPopupWindow.showAtLocation(contentView, gravity, x, y);//显示窗口
	}
	
	public void dissmiss(){
		// Both checks make calls harmless when nothing is showing.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
