package com.lanlaza.mobiledictator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * WaveformView: the peak of each recorded buffer as a vertical line, the newest at the right. Where the
 * lines are wider than the view, a drag scrolls them (GestureListener).
 */
public class WaveformView extends View {

	private static final int LINE_SPACING = 4;

	private final ArrayList<Integer> mPeaks = new ArrayList<Integer>();
	private final Paint mPaint = new Paint();
	private final GestureDetector mGestureDetector;

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
		mPaint.setStrokeWidth(2);
		mGestureDetector = new GestureDetector(context, new GestureListener(this));
	}

	/** Adds the peak (0 to 32768) of one buffer and shows the newest lines. */
	public void addPeak(int peak) {
		mPeaks.add(peak);
		scrollTo(maxScroll(), 0);
		invalidate();
	}

	private int maxScroll() {
		return Math.max(0, mPeaks.size() * LINE_SPACING - getWidth());
	}

	public boolean getScrollStatus() {
		return mPeaks.size() * LINE_SPACING > getWidth();
	}

	/** Moves the visible part by dx, held within both ends. */
	public void scroll(int dx) {
		scrollTo(Math.max(0, Math.min(getScrollX() + dx, maxScroll())), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = Math.max(0, getWidth() - mPeaks.size() * LINE_SPACING);
		float middle = getHeight() / 2f;
		for (int i = 0; i < mPeaks.size(); i++) {
			float half = mPeaks.get(i) * middle / 32768;
			int x = left + i * LINE_SPACING;
			canvas.drawLine(x, middle - half, x, middle + half, mPaint);
		}
	}
}
