package com.pgyersdk.e;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

import com.pgyersdk.d.d;

/** Arrow-shaped background drawn in the button's normal color. */
final class m extends Shape {
	private final int b;
	final l a;
	m(l button, int level) {
		 this.a = button;
		 this.b = level;
	}

	/**
	 * Ignores the given paint. Fills with the button's colour a, then strokes up to three arcs by
	 * level.
	 */
	@Override
	public final void draw(Canvas canvas, Paint paint) {
	  	Paint paint2 = new Paint();
	  	
	  	Path path = new Path();
	  	// The arrow tip sits at the left edge, mid-height. Its base is where the rounded body
	  	// starts.
	  	path.moveTo(0, a.getHeight() / 2);
		path.lineTo(d.a(a.c, 10.0F), a.getHeight() / 2 - d.a(a.c, 4.0F));
		path.lineTo(d.a(a.c,  10.0F), a.getHeight() / 2
				+ d.a(a.c,4.0F));
		path.lineTo(0, a.getHeight() / 2);
		path.close();
		
		paint2.setColor(Color.parseColor(a.a));
		canvas.drawPath(path, paint2);
		
	  	int m = d.a(a.c,5.0F);
	    
		RectF rect = new RectF(d.a(a.c, 10.0F), 0, a.getWidth(),a.getHeight());
		canvas.drawRoundRect(rect, d.a(a.c, (float) 5),d.a(a.c, (float) 5), paint2);
		
		Paint paint3 = new Paint();
		paint3.setAntiAlias(true);
		paint3.setStyle(Paint.Style.STROKE);
		paint3.setStrokeWidth(2);
		paint3.setColor(Color.GRAY);
		
		
		// Each arc spans -30 to 30 degrees around 3 o'clock. Every rect is a square centred at
		// ((h-2m)/2, h/2). For example, h=100 and m=10 give the outer arc (0,10,80,90), centre
		// (40,50).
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
