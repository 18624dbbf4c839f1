package com.pgyersdk.e;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.widget.Button;

import com.pgyersdk.d.d;

public final class l extends Button {
	Context c;
	public l(Context paramContext) {
		super(paramContext);
		this.c = paramContext;
		// Left padding keeps the label clear of the arrow drawn at the left edge.
		setPadding(d.a(paramContext, 20.0F), 0, 0, 0);
		// The colour fields a and b are set before the constructor body runs, so this call can
		// already parse them.
		b(3);
		setTextSize(16);
	}

	private Shape f;

	private Shape g;

	private ShapeDrawable d_3;

	private ShapeDrawable e;
	
	String a="#f2f2f2";
	String b="#e0e0e0";

	private void b(int level) {
		this.f = new m(this,level);
		this.d_3 = new ShapeDrawable(this.f);
	    this.d_3.getPaint().setColor(Color.parseColor(a));
		this.d_3.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		
		this.g = new n(this,level);
		this.e = new ShapeDrawable(this.g);
	    this.e.getPaint().setColor(Color.parseColor(b));
		this.e.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

		StateListDrawable bg = new StateListDrawable();
		// state_pressed
		bg.addState(new int[] {android.R.attr.state_pressed,
				android.R.attr.state_enabled}, this.e);
		// state_focused
		bg.addState(new int[] {android.R.attr.state_enabled,
				android.R.attr.state_focused}, this.e);
		// state_enabled
		bg.addState(new int[] {android.R.attr.state_enabled}, this.d_3);
		// state_focused
		bg.addState(new int[] {android.R.attr.state_focused}, this.e);
		// state_window_focused
		bg.addState(new int[] {android.R.attr.state_window_focused}, this.d_3);
		// state_default
		bg.addState(new int[] {}, this.d_3);

		setBackgroundDrawable(bg);
	}
	
	/**
	 * The shapes keep the level as final, so a new level needs new drawables.
	 */
	public final void a(int level) {
		b(level);
		postInvalidate();
	}
}
