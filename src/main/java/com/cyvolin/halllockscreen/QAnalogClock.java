/*
 * Draws a square analog clock in a fixed 196×272 dp area: the dial bitmap, the day of month as
 * text, a weekday badge, and hour, minute and second hands rotated about the centre. The
 * constructor decodes the bitmaps and starts a handler loop that invalidates the view every
 * second. Each onDraw reads the current time and reloads the weekday bitmap. The loop stops and
 * the bitmaps are recycled when the view detaches.
 */
package com.cyvolin.halllockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.util.Calendar;

class QAnalogClock extends View {
    private String sTimeZoneString;
    /**
     * Drawing area in pixels, 196×272 dp times density; at density 2 this gives 392×544 with the
     * centre at (196, 272).
     */
    int availableWidth = 0;
	int availableHeight = 0;
	int mWidth;
	int mHeigh;
	int mTempWidth;
	int mTempHeigh;
	/**
	 * Top edge of the weekday badge, 67 dp from the top of the view.
	 */
	int mWeekDayStartHeigh = 0;
    int centerX;
    int centerY;
    Paint mPaint;
    Bitmap mBmpHour;
    BitmapDrawable bmdHour;
    Bitmap mBmpMinute;
    BitmapDrawable bmdMinute;
    Bitmap mBmpSecond;
    BitmapDrawable bmdSecond;
    Bitmap mBmpDial;
    BitmapDrawable bmdDial;
    Bitmap mBmpWeekDay;
    BitmapDrawable bmdWeekDay;
	private DisplayMetrics dm;
    public QAnalogClock(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        dm = context.getResources().getDisplayMetrics();
        availableWidth = (int)(dm.density*196);
		availableHeight = (int)(dm.density*272);
		mWeekDayStartHeigh = (int)(dm.density*67);
        mBmpHour = BitmapFactory.decodeResource(getResources(),R.drawable.thl_clock_hour);
        bmdHour = new BitmapDrawable(mBmpHour);
        mBmpMinute = BitmapFactory.decodeResource(getResources(),R.drawable.thl_clock_minute);
        bmdMinute = new BitmapDrawable(mBmpMinute);
        mBmpSecond = BitmapFactory.decodeResource(getResources(),R.drawable.thl_clock_second);
        bmdSecond = new BitmapDrawable(mBmpSecond);
        mBmpDial = BitmapFactory.decodeResource(getResources(),R.drawable.thl_clock_square_bg);
        bmdDial = new BitmapDrawable(mBmpDial);
        // Dial size in decoded bitmap pixels, used both to centre the dial and to decide whether
        // to scale the canvas in onDraw.
        mWidth = mBmpDial.getWidth();
        mHeigh = mBmpDial.getHeight();
        centerX = availableWidth / 2;
		centerY = availableHeight / 2;
        mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		// Text size for the day-of-month number, 8 dp.
		mPaint.setTextSize((int)(dm.density*8));
		mPaint.setTypeface(Typeface.create("", Typeface.BOLD));
		// Starts the per-second redraw from construction, before the view is attached.
		run();
    }

    public QAnalogClock(Context context) {
        this(context, null);
    }

    public QAnalogClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    Handler tickHandler;
	/**
	 * Creates the handler on the calling thread and posts the first tick; each tick then reposts
	 * itself 1000 ms later.
	 */
	public void run(){
		tickHandler = new Handler();
		tickHandler.post(tickRunnable);
	}

	// Redraws the clock once per second
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			postInvalidate();
            tickHandler.postDelayed(tickRunnable, 1000);
		}		
	};
	
	/**
	 * Recycles every decoded bitmap, after which the drawables that wrap them must not be drawn
	 * again.
	 */
	public void bitmapRelease() {
		if (mBmpDial != null)
			mBmpDial.recycle();
		if (mBmpHour != null)
			mBmpHour.recycle();
		if (mBmpMinute != null)
			mBmpMinute.recycle();
		if (mBmpSecond != null)
			mBmpSecond.recycle();
		if (mBmpWeekDay != null)
			mBmpWeekDay.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always requests the fixed dp-based size.
		setMeasuredDimension(availableWidth, availableHeight);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Stops the tick loop before recycling, so no redraw touches recycled bitmaps.
		tickHandler.removeCallbacks(tickRunnable);
		bitmapRelease();
	}

	/**
	 * Picks the badge bitmap for the calendar's day of week; it runs on every draw, so it decodes
	 * a new bitmap once per second.
	 */
	private void initWeekDay(Calendar cal){
		int mWeekDay = cal.get(Calendar.DAY_OF_WEEK);
		switch(mWeekDay){
		case Calendar.SUNDAY:
			mBmpWeekDay = BitmapFactory.decodeResource(getResources(),R.drawable.thl_clock_square_sunday);
			break;
		case Calendar.MONDAY:
			mBmpWeekDay = BitmapFactory.decodeResource(getResources(),R.drawable.thl_clock_square_monday);
			break;
		case Calendar.TUESDAY:
			mBmpWeekDay = BitmapFactory.decodeResource(getResources(),R.drawable.thl_clock_square_tuesday);
			break;
		case Calendar.WEDNESDAY:
			mBmpWeekDay = BitmapFactory.decodeResource(getResources(),R.drawable.thl_clock_square_wednesday);
			break;
		case Calendar.THURSDAY:
			mBmpWeekDay = BitmapFactory.decodeResource(getResources(),R.drawable.thl_clock_square_thursday);
			break;
		case Calendar.FRIDAY:
			mBmpWeekDay = BitmapFactory.decodeResource(getResources(),R.drawable.thl_clock_square_friday);
			break;
		case Calendar.SATURDAY:
			mBmpWeekDay = BitmapFactory.decodeResource(getResources(),R.drawable.thl_clock_square_saturday);
			break;
		default:
			mBmpWeekDay = BitmapFactory.decodeResource(getResources(),R.drawable.thl_clock_square_monday);
			break;
		}
		bmdWeekDay = new BitmapDrawable(mBmpWeekDay);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Calendar cal = Calendar.getInstance();
		initWeekDay(cal);
		int mDay = cal.get(Calendar.DAY_OF_MONTH);
		int mHour = cal.get(Calendar.HOUR);
		int mMinute = cal.get(Calendar.MINUTE);
		int mSecond = cal.get(Calendar.SECOND);
		// 小时:12份（12小时）/分钟:60份(1小时)
		float hRotate = mHour * (360 / 12f) + mMinute / 60f * (360 / 12f);
		// 分钟:60份(60分钟)
		float mRotate = mMinute * (360 / 60f);
		// 秒:60份(60秒)
		float sRotate = mSecond * (360 / 60f);

		boolean isScale = false;
		Log.d("panhongyu", "mWidth = "+mWidth);
		// Shrinks the canvas only when the dial is bigger than the area, using the smaller ratio
		// to keep its aspect; a 500-px dial in 392×544 gives min(0.784, 1.088) = 0.784 about the
		// centre.
		if (availableWidth < mWidth || availableHeight < mHeigh) {
			isScale = true;
			float scaleX = availableWidth / (float) mWidth;
			float scaleY = availableHeight / (float) mHeigh;
			float scale = Math.min(scaleX, scaleY);
			canvas.save();
			canvas.scale(scale, scale, centerX, centerY);
		}
		Log.d("panhongyu", "scaled = "+isScale);
		// The dial is centred on (centerX, centerY) at its bitmap size, so scaling above is what
		// makes an oversized dial fit.
		bmdDial.setBounds(centerX - mWidth / 2, centerY - mHeigh
				/ 2, centerX + mWidth / 2, centerY + mHeigh / 2);
		bmdDial.draw(canvas);
		
		// The day number sits 5 dp left of centre with its baseline 202 dp from the top.
		canvas.drawText(String.valueOf(mDay), centerX - (int)(dm.density*5), (int)(dm.density*202), mPaint);
				
		// Badge size is the intrinsic size times density, so the badge is scaled up further on
		// dense screens; it is centred horizontally from mWeekDayStartHeigh down.
		mTempWidth = (int)(bmdWeekDay.getIntrinsicWidth() * dm.density);
		mTempHeigh = (int)(bmdWeekDay.getIntrinsicHeight() * dm.density);
		
		Log.d("panhongyu", "bmdWeekDay.getIntrinsicWidth() = "+bmdWeekDay.getIntrinsicWidth());
		Log.d("panhongyu", "dm.densityDpi = "+dm.densityDpi);
		Log.d("panhongyu", "dm.density = "+dm.density);
		bmdWeekDay.setBounds(centerX - mTempWidth/2, mWeekDayStartHeigh, centerX
				+ mTempWidth/2, mWeekDayStartHeigh + mTempHeigh);
		bmdWeekDay.draw(canvas);
		
		mTempWidth = (int)(bmdHour.getIntrinsicWidth() * dm.density);
		mTempHeigh = (int)(bmdHour.getIntrinsicHeight() * dm.density);
				
		canvas.save();
		// The save/rotate/restore pair turns only the hour hand about the centre and leaves the
		// canvas unrotated for the next hand.
		canvas.rotate(hRotate, centerX, centerY);
		bmdHour.setBounds(centerX - mTempWidth / 2, centerY
				- mTempHeigh / 2, centerX + mTempWidth / 2, centerY
				+ mTempHeigh / 2);
		bmdHour.draw(canvas);
		canvas.restore();

		mTempWidth = (int)(bmdMinute.getIntrinsicWidth() * dm.density);
		mTempHeigh = (int)(bmdMinute.getIntrinsicHeight() * dm.density);
		canvas.save();
		canvas.rotate(mRotate, centerX, centerY);
		bmdMinute.setBounds(centerX - mTempWidth / 2, centerY
				- mTempHeigh / 2, centerX + mTempWidth / 2, centerY
				+ mTempHeigh / 2);
		bmdMinute.draw(canvas);
		canvas.restore();

		mTempWidth = (int)(bmdSecond.getIntrinsicWidth() * dm.density);
		mTempHeigh = (int)(bmdSecond.getIntrinsicHeight() * dm.density);
		// The second hand is drawn last, after rotating the canvas about the centre.
		canvas.rotate(sRotate, centerX, centerY);
		bmdSecond.setBounds(centerX - mTempWidth / 2, centerY
				- mTempHeigh / 2, centerX + mTempWidth / 2, centerY
				+ mTempHeigh / 2);
		bmdSecond.draw(canvas);
		// Undoes the save made for scaling, and only when that save happened.
		if(isScale)
			canvas.restore();
	}
}
