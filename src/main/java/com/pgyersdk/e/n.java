package com.pgyersdk.e;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

import com.pgyersdk.d.d;

/** Arrow-shaped background drawn in the button's pressed color. */
final class n extends Shape {
	final l a;
	private final int b;

	n(l button,int level) {
		 this.a = button;
		 this.b =  level;
	}
	/**
	 * Same drawing as m, but filled with the button's pressed colour b.
	 */
	@Override
	public final void draw(Canvas canvas, Paint paint) {
	  	Paint paint2 = new Paint();
	  	
	  	Path path = new Path();
	  	path.moveTo(0, a.getHeight() / 2);
		path.lineTo(d.a(a.c, 10.0F), a.getHeight() / 2 - d.a(a.c, 4.0F));
		path.lineTo(d.a(a.c,  10.0F), a.getHeight() / 2
				+ d.a(a.c,4.0F));
		path.lineTo(0, a.getHeight() / 2);
		path.close();
		
		paint2.setColor(Color.parseColor(a.b));
		canvas.drawPath(path, paint2);
	  	
	  	// m insets every arc from the top and bottom edges.
	  	int m = d.a(a.c,5.0F);
	    
		RectF rect = new RectF(d.a(a.c, 10.0F), 0, a.getWidth(),a.getHeight());
		canvas.drawRoundRect(rect, d.a(a.c, (float) 5),d.a(a.c, (float) 5), paint2);
		
		Paint paint3 = new Paint();
		paint3.setAntiAlias(true);
		paint3.setStyle(Paint.Style.STROKE);
		paint3.setStrokeWidth(2);
		paint3.setColor(Color.GRAY);
		
		// Levels 1, 2 and 3 or more add arcs from innermost to outermost. A level of 0 or below
		// draws none.
		if (b > 0) {
			canvas.drawArc(new RectF(d.a(a.c, 8.0F), m
					+ d.a(a.c, 8.0F), a.getHeight()
					- m * 2 - d.a(a.c, 8.0F),
					a.getHeight() - m - d.a(a.c, 8.0F)), -30, 60, false,paint3);
		}

		if (b >= 2) {
			canvas.drawArc(new RectF(d.a(a.c, 4.0F), m
					+ d.a(a.c, 4.0F), a.getHeight()
					- m * 2 - d.a(a.c, 4.0F),
					a.getHeight() - m - d.a(a.c, 4.0F)), -30, 60, false,paint3);
		}

		if (b >= 3) {

			canvas.drawArc(new RectF(0, m, a.getHeight()
					- m * 2, a.getHeight() - m), -30, 60, false, paint3);
		}
		
	}
}
