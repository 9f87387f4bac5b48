/*
 * Passes touch gestures on to a WaveformView: onDown claims the gesture only while the view
 * reports its scroll status as true, and onScroll forwards each step's horizontal distance.
 */
package com.lanlaza.mobiledictator;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * GestureListener for scrolling the WaveForm
	 * 
	 */

	private WaveformView Waveform;

	/**
	 * GestureListener Constructor
	 */
	public GestureListener(WaveformView waveform) {
		Waveform = waveform;
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return Waveform.getScrollStatus();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		// The cast truncates toward zero, so a step under one pixel scrolls nothing.
		Waveform.scroll((int) distanceX);
		return true;

	}

}
