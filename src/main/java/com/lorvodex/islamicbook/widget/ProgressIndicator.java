package com.lorvodex.islamicbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/** The download wheel of a row: progress in percent with its text in the middle. */
public class ProgressIndicator extends ProgressWheel {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";

	public ProgressIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** progress from 0 to 100 */
	public void setProgress(float progress) {
		setProgress(Math.round(progress * 3.6f));
	}

	public void setText(String text) {
		this.text = text;
		// read out by accessibility services as well
		setContentDescription(text);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = (getHeight() - textPaint.ascent() - textPaint.descent()) / 2;
		canvas.drawText(text, getWidth() / 2f, y, textPaint);
	}
}
