/*
 * Keeps either a spinning flag or an angle in degrees. Each draw paints a light grey full rim,
 * then the coloured bar inside bounds inset by the stroke width. While spinning, onDraw moves the
 * start angle on by 10 degrees and asks for another draw about 16 ms later, so the turning goes on
 * only as long as the view keeps being drawn.
 */
package com.lorvodex.islamicbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A circular progress view: an endless turning arc while spinning, else the share of progress. */
public class ProgressWheel extends View {

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean spinning = false;
	private float degrees = 0;
	private float startAngle = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Three density-independent pixels; for example, a density of 2 gives a 6 px stroke.
		float stroke = 3 * getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(stroke);
		rimPaint.setColor(Color.LTGRAY);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(stroke);
		barPaint.setColor(Color.rgb(0, 121, 107));
	}

	public void spin() {
		spinning = true;
		invalidate();
	}

	public void stopSpinning() {
		spinning = false;
		invalidate();
	}

	/** Draws progress of 360 as the share of the circle. */
	public void setProgress(int progress) {
		spinning = false;
		degrees = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = rimPaint.getStrokeWidth();
		// Insetting by one stroke width keeps the stroke, which is centred on the oval's edge,
		// inside the view.
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			canvas.drawArc(bounds, startAngle, 90, false, barPaint);
			startAngle = (startAngle + 10) % 360;
			postInvalidateDelayed(16);
		} else {
			// Starts at -90 degrees, the top, and runs clockwise, so a value of 180 fills the
			// right half.
			canvas.drawArc(bounds, -90, degrees, false, barPaint);
		}
	}
}
