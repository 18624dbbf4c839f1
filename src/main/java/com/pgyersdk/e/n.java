/*
 * Shape for the pressed state of button l, drawing the same picture as m but in the button's
 * pressedColor: a small triangle at the left edge, a rounded rectangle over the rest, then grey
 * arcs whose count depends on level. The paint passed to draw is ignored; new paints are made on
 * each draw.
 */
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
	final l button;
	private final int level;

	n(l button,int level) {
		 this.button = button;
		 this.level = level;
	}
	/**
	 * Same drawing as m, but filled with the button's pressedColor.
	 */
	@Override
	public final void draw(Canvas canvas, Paint paint) {
	  	Paint fillPaint = new Paint();
	  	
	  	Path path = new Path();
	  	// Triangle apex sits at (0, h/2) with its base at x = d.a(context, 10) spanning h/2 minus
	  	// and plus d.a(context, 4); h/2 is integer division, so h=101 gives 50.
	  	path.moveTo(0, button.getHeight() / 2);
		path.lineTo(d.a(button.context, 10.0F), button.getHeight() / 2 - d.a(button.context, 4.0F));
		path.lineTo(d.a(button.context,  10.0F), button.getHeight() / 2
				+ d.a(button.context,4.0F));
		path.lineTo(0, button.getHeight() / 2);
		path.close();
		
		fillPaint.setColor(Color.parseColor(button.pressedColor));
		canvas.drawPath(path, fillPaint);
	  	
	  	// margin insets every arc from the top and bottom edges.
	  	int margin = d.a(button.context,5.0F);
	    
		// Starts at the triangle's base x so the two shapes join into one arrow.
		RectF rect = new RectF(d.a(button.context, 10.0F), 0, button.getWidth(),button.getHeight());
		canvas.drawRoundRect(rect, d.a(button.context, 5.0F),d.a(button.context, 5.0F), fillPaint);
		
		Paint arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(2);
		arcPaint.setColor(Color.GRAY);
		
		// Level 1 or more draws the inner arc, 2 adds the middle one, 3 or more the outer. With
		// h=100, margin=10 and an inset of 8 this rect is (8,18,72,82), a square centred at
		// (40,50).
		if (level > 0) {
			canvas.drawArc(new RectF(d.a(button.context, 8.0F), margin
					+ d.a(button.context, 8.0F), button.getHeight()
					- margin * 2 - d.a(button.context, 8.0F),
					button.getHeight() - margin - d.a(button.context, 8.0F)), -30, 60, false,arcPaint);
		}

		if (level >= 2) {
			canvas.drawArc(new RectF(d.a(button.context, 4.0F), margin
					+ d.a(button.context, 4.0F), button.getHeight()
					- margin * 2 - d.a(button.context, 4.0F),
					button.getHeight() - margin - d.a(button.context, 4.0F)), -30, 60, false,arcPaint);
		}

		if (level >= 3) {

			canvas.drawArc(new RectF(0, margin, button.getHeight()
					- margin * 2, button.getHeight() - margin), -30, 60, false, arcPaint);
		}
		
	}
}
