/*
 * A plain SeekBar subclass with only the constructor that layout inflation uses; it adds no
 * behavior.
 */
package com.ellaro.autofugue.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The Perform tab's voice scrubber.
 */
public class OMGSeekBar extends SeekBar {
	public OMGSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
