package com.ellaro.autofugue.util;

import android.view.View;

/**
 * A click handler that FingerFuncBinder attaches to a view.
 */
public interface ClickFunc extends View.OnClickListener {
}
