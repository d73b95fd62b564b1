package com.ellaro.autofugue.ui.views;

import android.content.Context;
import android.view.View;

/**
 * A hint for the view it is anchored to.
 */
public class Tooltip {
	public Tooltip(Context context, View anchor) {
	}
}
