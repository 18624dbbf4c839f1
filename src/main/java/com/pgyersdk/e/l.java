/*
 * Button drawn as a left-pointing arrow tag whose background is a state list of two shapes, m in
 * normalColor and n in pressedColor, each drawing the same outline and up to three arcs by level.
 * The constructor builds it at level 3; a(level) rebuilds it with fresh shapes and asks for a
 * redraw. The shapes read this button's context, colours and size each time they draw.
 */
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
	Context context;
	public l(Context context) {
		super(context);
		this.context = context;
		setPadding(d.a(context, 20.0F), 0, 0, 0);
		// The colour fields normalColor and pressedColor are set before the constructor body runs, so
		// this call can already parse them.
		buildBackground(3);
		setTextSize(16);
	}

	private Shape normalShape;

	private Shape pressedShape;

	private ShapeDrawable normalDrawable;

	private ShapeDrawable pressedDrawable;
	
	/**
	 * Parsed by Color.parseColor here and in the shapes, so each must be a colour string it
	 * accepts or it throws IllegalArgumentException.
	 */
	String normalColor="#f2f2f2";
	String pressedColor="#e0e0e0";

	private void buildBackground(int level) {
		this.normalShape = new m(this,level);
		this.normalDrawable = new ShapeDrawable(this.normalShape);
	    this.normalDrawable.getPaint().setColor(Color.parseColor(normalColor));
		this.normalDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		
		this.pressedShape = new n(this,level);
		this.pressedDrawable = new ShapeDrawable(this.pressedShape);
	    this.pressedDrawable.getPaint().setColor(Color.parseColor(pressedColor));
		this.pressedDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

		// StateListDrawable uses the first entry whose states all match, so the pressed and
		// focused entries come before the enabled-only one, and the empty set last catches every
		// other state.
		StateListDrawable bg = new StateListDrawable();
		// state_pressed
		bg.addState(new int[] {android.R.attr.state_pressed,
				android.R.attr.state_enabled}, this.pressedDrawable);
		// state_focused
		bg.addState(new int[] {android.R.attr.state_enabled,
				android.R.attr.state_focused}, this.pressedDrawable);
		// state_enabled
		bg.addState(new int[] {android.R.attr.state_enabled}, this.normalDrawable);
		// state_focused
		bg.addState(new int[] {android.R.attr.state_focused}, this.pressedDrawable);
		// state_window_focused
		bg.addState(new int[] {android.R.attr.state_window_focused}, this.normalDrawable);
		// state_default
		bg.addState(new int[] {}, this.normalDrawable);

		setBackgroundDrawable(bg);
	}
	
	public final void a(int level) {
		buildBackground(level);
		// postInvalidate lets a(level) be called off the UI thread as well.
		postInvalidate();
	}
}
