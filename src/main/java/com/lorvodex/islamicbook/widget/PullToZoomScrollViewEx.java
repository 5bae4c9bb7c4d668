/*
 * Builds its single child in code: a vertical LinearLayout holding a FrameLayout header, with the
 * content layout below it. Each part is inflated from a resource id in the PullToZoomView
 * attributes. The header's rest height comes only from setHeaderLayoutParams, and until that call
 * it is 0. onTouchEvent turns downward movement at the top of the scroll into extra header height
 * and animates back to the rest height on release.
 */
package com.lorvodex.islamicbook.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lorvodex.islamicbook.R;

/**
 * A ScrollView with a header (the zoom view, with the head view over it) above a content view.
 * Pulled down at the top, the header and its zoom view grow; on release they spring back.
 */
public class PullToZoomScrollViewEx extends ScrollView {

	private final FrameLayout header;
	private int headerHeight;
	private float startY = -1;

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new FrameLayout(context);
		root.addView(header);
		LayoutInflater inflater = LayoutInflater.from(context);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PullToZoomView);
		// The zoom view is added first, so the head view, added second, draws over it in the
		// FrameLayout. An attribute left unset returns id 0 and is skipped.
		int[] parts = { R.styleable.PullToZoomView_zoomView,
				R.styleable.PullToZoomView_headerView };
		for (int part : parts) {
			int layout = a.getResourceId(part, 0);
			if (layout != 0) {
				header.addView(inflater.inflate(layout, header, false));
			}
		}
		int content = a.getResourceId(R.styleable.PullToZoomView_contentView, 0);
		if (content != 0) {
			root.addView(inflater.inflate(content, root, false));
		}
		a.recycle();
		addView(root);
	}

	public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
		headerHeight = params.height;
		header.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (getScrollY() == 0) {
				// A negative startY means no pull is under way, so the first move at the top fixes
				// the start point.
				if (startY < 0) {
					startY = ev.getY();
				}
				float pulled = ev.getY() - startY;
				if (pulled > 0) {
					// The header grows by half the finger distance; for example, a start of 12 and
					// a move to 112 add 50 pixels. The event is consumed so the ScrollView does
					// not scroll meanwhile.
					setHeaderHeight(headerHeight + (int) (pulled / 2));
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Reads the current, possibly enlarged height. If no pull enlarged it, nothing is
			// animated.
			int pulledHeight = header.getLayoutParams().height;
			if (pulledHeight > headerHeight) {
				ValueAnimator back = ValueAnimator.ofInt(pulledHeight,
						headerHeight);
				back.addUpdateListener(animation -> setHeaderHeight(
						(Integer) animation.getAnimatedValue()));
				back.start();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}
}
