package com.ellaro.autofugue.ui.views;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Depth paging: a page leaving to the right stays in place and shrinks behind the page sliding
 * over it, while the page on the left moves as usual.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= 0 || position >= 1) {
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setTranslationX(page.getWidth() * -position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
