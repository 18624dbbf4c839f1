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
	private final int level;
	final l button;
	m(l button, int level) {
		 this.button = button;
		 this.level = level;
	}

	/**
	 * Ignores the given paint. Fills with the button's normalColor, then strokes up to three arcs by
	 * level.
	 */
	@Override
	public final void draw(Canvas canvas, Paint paint) {
	  	Paint fillPaint = new Paint();
	  	
	  	Path path = new Path();
	  	// The arrow tip sits at the left edge, mid-height. Its base is where the rounded body
	  	// starts.
	  	path.moveTo(0, button.getHeight() / 2);
		path.lineTo(d.a(button.context, 10.0F), button.getHeight() / 2 - d.a(button.context, 4.0F));
		path.lineTo(d.a(button.context,  10.0F), button.getHeight() / 2
				+ d.a(button.context,4.0F));
		path.lineTo(0, button.getHeight() / 2);
		path.close();
		
		fillPaint.setColor(Color.parseColor(button.normalColor));
		canvas.drawPath(path, fillPaint);
		
	  	int margin = d.a(button.context,5.0F);
	    
		RectF rect = new RectF(d.a(button.context, 10.0F), 0, button.getWidth(),button.getHeight());
		canvas.drawRoundRect(rect, d.a(button.context, 5.0F),d.a(button.context, 5.0F), fillPaint);
		
		Paint arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(2);
		arcPaint.setColor(Color.GRAY);
		
		
		// Each arc spans -30 to 30 degrees around 3 o'clock. Every rect is a square centred at
		// ((h-2*margin)/2, h/2). For example, h=100 and margin=10 give the outer arc (0,10,80,90),
		// centre (40,50).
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
