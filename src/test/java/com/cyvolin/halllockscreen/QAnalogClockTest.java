/*
 * Checks QAnalogClock's measured size, what it draws in one frame, and its once-a-second redraw
 * loop. RecordingCanvas turns drawing into lists of bitmaps, rotation angles and texts, which the
 * first test compares with values computed from the same Calendar moment. The second test attaches
 * the clock to a window, steps the main looper one second at a time, then detaches it and expects
 * its bitmaps recycled and nothing left scheduled. Both read the clock's package-visible bitmap
 * fields, so those must stay visible to this package.
 */
package com.cyvolin.halllockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QAnalogClockTest {
	/**
	 * Indexed by DAY_OF_WEEK - 1, since Calendar numbers Sunday as 1.
	 */
	private static final int[] WEEKDAYS = { R.drawable.thl_clock_square_sunday, R.drawable.thl_clock_square_monday,
			R.drawable.thl_clock_square_tuesday, R.drawable.thl_clock_square_wednesday,
			R.drawable.thl_clock_square_thursday, R.drawable.thl_clock_square_friday,
			R.drawable.thl_clock_square_saturday };

	/** Records what the clock draws and how it turns the canvas. */
	private static class RecordingCanvas extends Canvas {
		final List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
		final List<Float> mRotations = new ArrayList<Float>();
		final List<String> mTexts = new ArrayList<String>();

		RecordingCanvas() {
			// The bitmap only gives the canvas a size; the overridden calls below record instead
			// of drawing.
			super(Bitmap.createBitmap(196, 272, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
			mBitmaps.add(bitmap);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			mBitmaps.add(bitmap);
		}

		@Override
		public void rotate(float degrees) {
			mRotations.add(degrees);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			mTexts.add(text);
		}
	}

	@Test
	public void drawsDialWeekdayDateAndHandsAtCurrentTime() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QAnalogClock clock = new QAnalogClock(activity);
		// Both specs 0 mean UNSPECIFIED, so the clock reports its own size: 196 × 272 dp in
		// pixels, for example 294 × 408 at density 1.5.
		clock.measure(0, 0);
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals(Math.round(196 * density), clock.getMeasuredWidth());
		assertEquals(Math.round(272 * density), clock.getMeasuredHeight());

		RecordingCanvas canvas;
		Calendar cal;
		// Redraws until the second has not changed during draw, so the expected angles match the
		// time the clock read.
		do {
			cal = Calendar.getInstance();
			canvas = new RecordingCanvas();
			clock.draw(canvas);
		} while (Calendar.getInstance().get(Calendar.SECOND) != cal.get(Calendar.SECOND));

		// Expected order: dial, weekday, then hour, minute and second hands.
		assertEquals(Arrays.asList(clock.mBmpDial, clock.mBmpWeekDay, clock.mBmpHour, clock.mBmpMinute,
				clock.mBmpSecond), canvas.mBitmaps);
		Bitmap today = BitmapFactory.decodeResource(activity.getResources(),
				WEEKDAYS[cal.get(Calendar.DAY_OF_WEEK) - 1]);
		assertTrue(today.sameAs(clock.mBmpWeekDay));
		assertEquals(Arrays.asList(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))), canvas.mTexts);
		List<Float> turns = new ArrayList<Float>();
		// Hour hand moves 30° per hour plus 0.5° per minute, so 3:20 gives 90 + 10 = 100; minute
		// and second hands move 6° per unit, so 20 minutes gives 120. HOUR is 0–11.
		for (float turn : new float[] { cal.get(Calendar.HOUR) * 30 + cal.get(Calendar.MINUTE) / 2f,
				cal.get(Calendar.MINUTE) * 6, cal.get(Calendar.SECOND) * 6 }) {
			// A zero angle is left out: the clock must skip rotate for a hand at 0°.
			if (turn != 0) {
				turns.add(turn);
			}
		}
		assertEquals(turns, canvas.mRotations);
	}

	@Test
	public void redrawsEverySecondUntilDetachedThenReleasesBitmaps() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		QAnalogClock clock = new QAnalogClock(activity);
		root.addView(clock);
		// Runs the work queued when the clock attaches, which starts its redraw loop.
		shadowOf(Looper.getMainLooper()).idle();
		for (int second = 0; second < 3; second++) {
			// Each one-second step of the looper must invalidate the clock again.
			shadowOf(clock).clearWasInvalidated();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(shadowOf(clock).wasInvalidated());
		}

		assertFalse(clock.mBmpHour.isRecycled());
		root.removeView(clock);
		for (Bitmap bitmap : new Bitmap[] { clock.mBmpDial, clock.mBmpHour, clock.mBmpMinute, clock.mBmpSecond }) {
			assertTrue(bitmap.isRecycled());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A next task time of zero means nothing is left queued: detaching stopped the loop.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
