/*
 * Shows a full-screen call panel over the keyguard when a call is ringing or active, and drives
 * the call from two drag bars. onCreate wires the views, a broadcast receiver and a sleep timer,
 * then picks the answer/decline bar or the hang-up bar from the "isRinging" extra. Dragging a bar
 * to an end calls TelecomManager to accept or end the call. Outside ringing, an 8-second timer
 * posts GOTO_SLEEP to the main-thread handler to turn the screen off. A hall-open broadcast or an
 * idle phone state clears isSleep and finishes the activity, so a pending sleep message does
 * nothing.
 */
package com.cyvolin.halllockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mediatek.common.telephony.ITelephonyEx;

import java.util.Timer;
import java.util.TimerTask;

public class InCallScreenActivity extends Activity implements View.OnTouchListener {
	/**
	 * Message code that MyTimerTask sends and the handler in onCreate matches before putting the
	 * device to sleep.
	 */
	private static final int GOTO_SLEEP = 257;
	private TelecomManager mTelecomManager;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private TelephonyManager mTelephonyManager;
	private String number;
	private PowerManager pm;
	/**
	 * Selects which bar and animation show, and whether touches and onResume re-arm the sleep
	 * timer; it becomes false once the call is answered or declined.
	 */
	private boolean isRinging = false;
	/**
	 * Cleared just before finish() so a GOTO_SLEEP message still queued after the activity leaves
	 * does not turn the screen off.
	 */
	private boolean isSleep = true;
	private HallOpenBroadcastReceiver mBroadcastReceiver;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Handler mHandler;
	private ImageView mImageViewSingle;
	private ImageView mImageViewLeft;
	private ImageView mImageViewRight;
	private TextView callName;
	private ImageView answerImage;
	private ImageView declineImage;
	private ImageView hangUpImage;
	private RelativeLayout callBG;
	private CustomMiddleSeekBar mHandleSeekBar;
	private CustomRightSeekBar mDeclineSeekBar;
	private AnimationDrawable mAnimationDrawableLeft;
	private AnimationDrawable mAnimationDrawableRight;
	private AnimationDrawable mAnimationDrawableSingle;
	private ITelephonyEx iTelephonyEx;
	private int activeSimId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("panhongyu", "InCallScreen onCreate()");
		Window window = getWindow();
        // These flags let the panel appear above the lock screen and switch the display on when
        // the activity starts.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		// The "number" key in this store supplies the caller number that refreshUI shows.
		preferences = getSharedPreferences("com.cyvolin.halllockscreen",
				Activity.MODE_WORLD_READABLE);
		
		initReceiver();
		initITelephony();
		activeSimId = getActiveSimId();

		isRinging = getIntent().getBooleanExtra("isRinging", false);
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Daemon timer whose tasks run on a background thread; the handler below moves the
		// goToSleep call back to the main thread.
		mTimer = new Timer(true);
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Log.d("TAG", "message what = " + msg.what);
				if (msg.what == GOTO_SLEEP) {
					if(isSleep){
						pm.goToSleep(SystemClock.uptimeMillis());
					}
					
				}
			}
		};

		setContentView(R.layout.in_call_sreen);
		callName = (TextView) findViewById(R.id.call_name);
		answerImage = (ImageView) findViewById(R.id.answer_image);
		declineImage = (ImageView) findViewById(R.id.decline_image);
		hangUpImage = (ImageView) findViewById(R.id.hang_up_image);
		mImageViewLeft = (ImageView) findViewById(R.id.hall_incoming_anim_left);
		mImageViewRight = (ImageView) findViewById(R.id.hall_incoming_anim_right);
		mImageViewSingle = (ImageView) findViewById(R.id.hall_incoming_anim_single);
		callBG = (RelativeLayout) findViewById(R.id.call_bg);
		mHandleSeekBar = (CustomMiddleSeekBar) findViewById(R.id.handle_seekbar);
		// The middle bar rests at 50: dragging to 0 answers and dragging to 100 declines (see
		// HandleSeekBarListener).
		mHandleSeekBar.setProgress(50);
		mHandleSeekBar
				.setOnSeekBarChangeListener(new HandleSeekBarListener());
		mDeclineSeekBar = (CustomRightSeekBar) findViewById(R.id.decline_seekbar);
		// The hang-up bar rests at 100, and only a drag all the way to 0 ends the call.
		mDeclineSeekBar.setProgress(100);
		mDeclineSeekBar
				.setOnSeekBarChangeListener(new DeclineSeekBarListener());
		// 设置动画
		mImageViewLeft.setBackgroundResource(R.drawable.hall_incall_animation_left);
		mImageViewRight.setBackgroundResource(R.drawable.hall_incall_animation_right);
		mImageViewSingle.setBackgroundResource(R.drawable.hall_incall_animation_left);
        //实例化背景
        mAnimationDrawableLeft = (AnimationDrawable)mImageViewLeft.getBackground();
        mAnimationDrawableRight = (AnimationDrawable)mImageViewRight.getBackground();
        mAnimationDrawableSingle = (AnimationDrawable)mImageViewSingle.getBackground();
        // Any touch on the background restarts the sleep countdown through onTouch.
        callBG.setOnTouchListener(this);
        
        // Ringing shows the answer/decline bar with the two-sided animation; otherwise the call is
        // taken to be active and the hang-up bar shows.
        if(isRinging){
        	mHandleSeekBar.setVisibility(View.VISIBLE);
        	mDeclineSeekBar.setVisibility(View.GONE);
        	answerImage.setVisibility(View.GONE);
    		declineImage.setVisibility(View.GONE);
    		hangUpImage.setVisibility(View.GONE);
        	startIncomingAnimation();
		}else{
			mDeclineSeekBar.setVisibility(View.VISIBLE);
			mHandleSeekBar.setVisibility(View.GONE);
			answerImage.setVisibility(View.GONE);
    		declineImage.setVisibility(View.GONE);
    		hangUpImage.setVisibility(View.GONE);
			startHangUpAnimation();
		}
	}
	
	private void startIncomingAnimation(){
		if(mImageViewLeft != null){
        	mImageViewLeft.setVisibility(View.VISIBLE);
        }
        if(mImageViewRight != null){
        	mImageViewRight.setVisibility(View.VISIBLE);
        }
        if(mAnimationDrawableLeft != null){
        	mAnimationDrawableLeft.start();
        }
        if(mAnimationDrawableRight != null){
        	mAnimationDrawableRight.start();
        }
	}
	
	private void stopIncomingAnimation(){
		if(mImageViewLeft != null){
        	mImageViewLeft.setVisibility(View.GONE);
        }
        if(mImageViewRight != null){
        	mImageViewRight.setVisibility(View.GONE);
        }
        if(mAnimationDrawableLeft != null){
        	mAnimationDrawableLeft.stop();
        }
        if(mAnimationDrawableRight != null){
        	mAnimationDrawableRight.stop();
        }
        
	}
	
	private void startHangUpAnimation(){
		if(mImageViewSingle != null){
			mImageViewSingle.setVisibility(View.VISIBLE);
        }
        if(mAnimationDrawableSingle != null){
        	mAnimationDrawableSingle.start();
        }
	}
	
	private void stopHangUpAnimation(){
		if(mImageViewSingle != null){
			mImageViewSingle.setVisibility(View.GONE);
        }
        if(mAnimationDrawableSingle != null){
        	mAnimationDrawableSingle.stop();
        }
        
	}

	/**
	 * refreshUI runs on each resume so the name follows the number stored at that moment; the
	 * sleep timer starts here only when not ringing.
	 */
	public void onResume() {
		super.onResume();
		Log.d("panhongyu", "InCallScreen onResume()");
		refreshUI();
		if(!isRinging){
			StartGotoSleepTimer();
		}
	}

	
	/**
	 * Cancels any pending task and schedules a fresh one, so each call restarts the 8000 ms
	 * countdown; a touch 5 s after resume moves sleep from 8 s to 13 s.
	 */
	public void StartGotoSleepTimer(){
		if (mTimer != null) {
			if(mTimerTask != null)
				mTimerTask.cancel();
			mTimerTask = new MyTimerTask();
			mTimer.schedule(mTimerTask, 8*1000);
		}
	}
	
	
	/**
	 * Returns false so the touch is not consumed, and only restarts the countdown.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if(!isRinging){
			StartGotoSleepTimer();
		}
		return false;
	}

	/**
	 * Shows the contact name when the phone book has one, else the raw number; an empty stored
	 * number leaves the text as it was.
	 */
	private void refreshUI() {
		number = preferences.getString("number", "");
		Log.d("panhongyu", "number = " + number);
		if (number != null && !number.equals("")) {
			if(getContactNameFromPhoneBook(this, number) != null && !getContactNameFromPhoneBook(this, number).equals("")){
				callName.setText(getContactNameFromPhoneBook(this, number));
			}else{
				callName.setText(number);
			}
		}
	}

	/**
	 * Scans every phone-book row and compares numbers with spaces removed on both sides, so "12
	 * 34" matches "1234". The first match wins. Any other difference in formatting does not match,
	 * and the result is "" when nothing matches.
	 */
	public String getContactNameFromPhoneBook(Context context,
			String phoneNum) {
		String contactName = "";
		String phoneNumWithoutSpace = phoneNum.replace(" ", "");
		ContentResolver cr = context.getContentResolver();
		Cursor pCur = cr.query(Phone.CONTENT_URI, null, null, null, null);
		while (pCur.moveToNext()) {
			String number = pCur.getString(pCur.getColumnIndex(Phone.NUMBER))
					.replace(" ", "");
			String name = pCur.getString(pCur.getColumnIndex(Phone.DISPLAY_NAME));
			if(phoneNumWithoutSpace.equals(number)){
				contactName = name;
				break;
			}
		}
		pCur.close();
		return contactName;
	}

	/**
	 * Returns 1 when slot 1 reports off-hook or ringing; in every other case, a RemoteException
	 * included, it returns 0.
	 */
	private int getActiveSimId() {
		try {
			if (iTelephonyEx.getCallState(1) == TelephonyManager.CALL_STATE_OFFHOOK
					|| iTelephonyEx
							.getCallState(1) == TelephonyManager.CALL_STATE_RINGING) {
				return 1;
			}
		} catch (RemoteException e) {
		}
		return 0;

	}

	/**
	 * Fetches TelecomManager for answering and ending calls, and the "phoneEx" binder used by
	 * getActiveSimId, so it must run before that method.
	 */
	private void initITelephony() {
		mTelecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
		iTelephonyEx = ITelephonyEx.Stub.asInterface(ServiceManager
				.getService("phoneEx"));
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Listens for the hall-open action and phone state changes; the registration made here in
	 * onCreate is undone in onDestroy.
	 */
	private void initReceiver() {
		mBroadcastReceiver = new HallOpenBroadcastReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.cyvolin.action.HALLOPEN");
		mFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		InCallScreenActivity.this.registerReceiver(mBroadcastReceiver, mFilter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d("panhongyu", "InCallScreen onStart()");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("panhongyu", "InCallScreen onRestart()");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("panhongyu", "InCallScreen onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("panhongyu", "InCallScreen onStop()");
	}
	
	/**
	 * Cancels the pending task and the timer thread before unregistering, so no sleep is scheduled
	 * after the activity is gone.
	 */
	@Override
	public void onDestroy() {
		Log.d("panhongyu", "InCallScreen onDestroy()");
		if(mTimerTask != null)
			mTimerTask.cancel();
		mTimer.cancel();
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	/**
	 * Runs on the timer thread and only posts GOTO_SLEEP to mHandler, which does the work on the
	 * main thread.
	 */
	class MyTimerTask extends TimerTask{

		@Override
		public void run() {
			Log.d("TAG", "run...");
			// 获取消息
			Message msg = mHandler.obtainMessage(GOTO_SLEEP);
			// 发送消息
			msg.sendToTarget();
		}	
	}
	
	public class HallOpenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context inContext, Intent inIntent) {
			Log.d("panhongyu", "InCallScreenActivity intent.getAction() = "
					+ inIntent.getAction());
			// Opening the hall cover dismisses the panel at once, with no exit animation.
			if (inIntent.getAction().equals("com.cyvolin.action.HALLOPEN")) {
				isSleep = false;
				InCallScreenActivity.this.finish();
				InCallScreenActivity.this.overridePendingTransition(0, 0);
			}else if(inIntent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
				// The IDLE state means the call has ended, either remotely or after answer,
				// decline or hang-up here, so the panel closes the same way as on hall open.
				if(inIntent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)){
					isSleep = false;
					InCallScreenActivity.this.finish();
					InCallScreenActivity.this.overridePendingTransition(0, 0);
				}
			}
		}
	}
	
	/**
	 * Handles the answer/decline bar: progress 0 answers, 100 declines, and any other release
	 * snaps back to 50.
	 */
	private class HandleSeekBarListener implements
			SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags hide the animation and show the answer/decline icons; the
			// setProgress calls made in code do not.
			if(fromUser){
				stopIncomingAnimation();
				answerImage.setVisibility(View.VISIBLE);
				declineImage.setVisibility(View.VISIBLE);
			}
			
			// Keeps progress within 0..100 at the ends.
			if (progress <= 0) {
				seekBar.setProgress(0);
			} else if (progress >= 100) {
				seekBar.setProgress(100);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		/**
		 * Hides the icons on release, then acts only if the thumb reached an end; a release at 37
		 * resets to 50 and restarts the animation.
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			Log.d("panhongyu", "InCallScreenActivity--onStopTrackingTouch");
			answerImage.setVisibility(View.GONE);
			declineImage.setVisibility(View.GONE);
			// 说明拖动是失败的，因为没有到达起点或终点，拖动再多也没用了
			if (progress > 0 && progress < 100) {
				// 滑动条归位
				seekBar.setProgress(50);
				startIncomingAnimation();
				
			} else if (progress == 0) {
				// 接听
				mDeclineSeekBar.setVisibility(View.VISIBLE);
				mHandleSeekBar.setVisibility(View.GONE);
				answerImage.setVisibility(View.GONE);
				declineImage.setVisibility(View.GONE);
				stopIncomingAnimation();
				startHangUpAnimation();
				// After answering, isRinging goes false so touches now re-arm the sleep timer, and
				// the countdown starts here because onResume will not run again.
				mTelecomManager.acceptRingingCall();
				isRinging = false;
				StartGotoSleepTimer();

			} else if (progress == 100) {
				// 拒接
				mHandleSeekBar.setVisibility(View.GONE);
				stopIncomingAnimation();
				// Declining ends the call; the IDLE broadcast that follows then closes the
				// activity.
				mTelecomManager.endCall();
				isRinging = false;
			}
		}
	}

	/**
	 * Handles the hang-up bar: only a release at 0 ends the call.
	 */
	private class DeclineSeekBarListener implements SeekBar.OnSeekBarChangeListener{

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(fromUser){
				stopHangUpAnimation();
				hangUpImage.setVisibility(View.VISIBLE);
			}
			
			if (progress <= 0) {
				seekBar.setProgress(0);
			} else if (progress >= 100) {
				seekBar.setProgress(100);
			}
			
			
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			hangUpImage.setVisibility(View.GONE);
			// 说明拖动是失败的，因为没有到达起点或终点，拖动再多也没用了
			if (progress <= 100 && progress > 0) {
				// 滑动条归位
				seekBar.setProgress(100);
				startHangUpAnimation();
				
			} else if (progress == 0) {
				// 挂断
				mDeclineSeekBar.setVisibility(View.GONE);
				stopHangUpAnimation();
				// The IDLE broadcast that follows the ended call finishes the activity.
				mTelecomManager.endCall();

			} 
		}
		
	}

}
