/*
 * Darkens an ImageView while it is pressed by setting a color filter on touch down and clearing it
 * on release or cancel.
 */
package com.ellaro.autofugue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class TintTouchListener implements View.OnTouchListener {
	private final ImageView view;
	private final int pressedColor;

	TintTouchListener(ImageView view) {
		this.view = view;

		// Semi-transparent black
		pressedColor = 0xAA000000;
	}
	
	
	@Override public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.setColorFilter(pressedColor);
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			view.clearColorFilter();
			break;
		}
		
		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}
}
