package com.jeremyfeinstein.slidingmenu.lib;

/*
 * Stand-in: a small working replacement of the SlidingMenu library, with only the members the
 * app calls. The menu lies behind the activity's content; toggle() slides the content aside,
 * leaving the behind offset of it in view with the shadow at its edge. Swipe gestures are not
 * handled: the app's buttons toggle the menus.
 */

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	// the menu is the first child, so findViewById finds its views before the content's
	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode = LEFT;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private boolean showing;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(context);
		addView(behind, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(above, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setMode(int mode) {
		this.mode = mode;
		updateBehind();
	}

	/** Touch modes pick where a swipe may open the menu; swipes are not handled here. */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		updateBehind();
	}

	/** The menu shows without fading. */
	public void setFadeDegree(float degree) {
	}

	/** Moves what the activity shows (its layout, or a menu attached before) into this menu's content. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity
				.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			above.addView(child);
		}
		contentParent.addView(this, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		showing = !showing;
		float distance = showing ? getWidth() - behindOffset : 0;
		if (showing) {
			behind.setVisibility(View.VISIBLE);
		}
		above.animate().translationX(mode == LEFT ? distance : -distance)
				.setUpdateListener(animation -> invalidate())
				.withEndAction(() -> behind.setVisibility(showing ? View.VISIBLE
						: View.INVISIBLE));
		if (showing && openListener != null) {
			openListener.onOpen();
		} else if (!showing && closeListener != null) {
			closeListener.onClose();
		}
	}

	// the menu keeps clear of the part of the content that stays in view
	private void updateBehind() {
		if (mode == LEFT) {
			behind.setPadding(0, 0, behindOffset, 0);
		} else {
			behind.setPadding(behindOffset, 0, 0, 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && above.getTranslationX() != 0) {
			int edge = (int) above.getTranslationX()
					+ (mode == LEFT ? 0 : getWidth());
			int start = mode == LEFT ? edge - shadowWidth : edge;
			shadow.setBounds(start, 0, start + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}
}
