/*
 * A SeekBar subclass with no behaviour of its own; its one constructor passes context and
 * attributes to SeekBar.
 */
package com.cyvolin.halllockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomMiddleSeekBar extends SeekBar {
	public CustomMiddleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
