package com.ellaro.autofugue.util;

import android.view.View;

/**
 * Binds click handlers to the views under one root view.
 */
public class FingerFuncBinder {
	private final View root;

	public FingerFuncBinder(View root) {
		this.root = root;
	}

	/**
	 * Sets the handler on the view with the given id and returns that view.
	 */
	public View bind(int id, ClickFunc func) {
		View view = root.findViewById(id);
		view.setOnClickListener(func);
		return view;
	}
}
