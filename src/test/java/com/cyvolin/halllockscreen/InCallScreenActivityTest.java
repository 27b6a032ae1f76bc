/*
 * Tests the cover call screen end to end in Robolectric: the receiver's launch, the caller name
 * lookup, the answer, decline and hang-up sliders, the sleep timer, and finishing when the cover
 * opens or the call ends. Two shadows replace TelecomManager and PowerManager so answering, ending
 * and sleeping are counted instead of done. Each test starts from one contact in
 * PhoneBookProvider; helpers build the activity from an intent, seed the stored number, and send
 * touch events at the x of a SeekBar progress. Timer tests wait with real Thread.sleep and are
 * slow.
 */
package com.cyvolin.halllockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.providers.contacts.PhoneBookProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelecomManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { InCallScreenActivityTest.RecordingTelecomManager.class,
		InCallScreenActivityTest.RecordingPowerManager.class })
public class InCallScreenActivityTest {
	/** Counts the calls answered and ended through the telecom service. */
	@Implements(TelecomManager.class)
	public static class RecordingTelecomManager extends ShadowTelecomManager {
		/**
		 * Incremented on each answer and each end request; tests read them through telecom().
		 */
		int mAccepted;
		int mEnded;

		@Implementation
		protected void acceptRingingCall() {
			mAccepted++;
		}

		@Implementation
		public boolean endCall() {
			mEnded++;
			// Reports success as if a call had been ended.
			return true;
		}
	}

	/** Counts the times the screen is put to sleep. */
	@Implements(PowerManager.class)
	public static class RecordingPowerManager extends ShadowPowerManager {
		/**
		 * Incremented on each goToSleep call; read through sleeps().
		 */
		int mSleeps;

		@Implementation
		protected void goToSleep(long time) {
			mSleeps++;
		}
	}

	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		// Robolectric gives every test a fresh application, so the provider and its one contact
		// are set up again each time.
		Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
		ContentValues contact = new ContentValues();
		contact.put(Phone.NUMBER, "555 0100");
		contact.put(Phone.DISPLAY_NAME, "Alice");
		mApp.getContentResolver().insert(Phone.CONTENT_URI, contact);
	}

	private InCallScreenActivity start(boolean ringing) {
		// isRinging true opens the incoming-call layout with the answer/decline handle; false
		// opens the in-call layout with only the hang-up slider.
		Intent intent = new Intent(mApp, InCallScreenActivity.class).putExtra("isRinging", ringing);
		return Robolectric.buildActivity(InCallScreenActivity.class, intent).setup().get();
	}

	private void storeNumber(String number) {
		// commit writes synchronously, so an activity built right after sees the number.
		mApp.getSharedPreferences("com.cyvolin.halllockscreen", Context.MODE_PRIVATE)
				.edit().putString("number", number).commit();
	}

	private static void touch(View view, int action, float x) {
		// The y at half the height keeps the touch inside the view; metaState is 0.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static float xOf(SeekBar bar, int progress) {
		// Maps a progress on a 0–100 scale to an x on the track between the paddings; for example
		// width 300 with 20 padding each side gives 20 + 260 × 50 / 100 = 150 for progress 50.
		int available = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		return bar.getPaddingLeft() + available * progress / 100f;
	}

	/** Presses the thumb where it rests and drags it to the given progress, without letting go. */
	private static void drag(SeekBar bar, int progress) {
		// Pressing where the thumb rests keeps ACTION_DOWN from jumping the progress before the
		// move.
		touch(bar, MotionEvent.ACTION_DOWN, xOf(bar, bar.getProgress()));
		touch(bar, MotionEvent.ACTION_MOVE, xOf(bar, progress));
	}

	private static void release(SeekBar bar, int progress) {
		touch(bar, MotionEvent.ACTION_UP, xOf(bar, progress));
	}

	// Drag then release at the same spot, as one full gesture.
	private static void slide(SeekBar bar, int progress) {
		drag(bar, progress);
		release(bar, progress);
	}

	private static View view(InCallScreenActivity activity, int id) {
		return activity.findViewById(id);
	}

	private static boolean running(InCallScreenActivity activity, int id) {
		// Assumes the view's background is an AnimationDrawable; any other background throws
		// ClassCastException.
		return ((AnimationDrawable) view(activity, id).getBackground()).isRunning();
	}

	private static RecordingTelecomManager telecom(InCallScreenActivity activity) {
		// Shadow.extract yields RecordingTelecomManager because the @Config on the class installs
		// it.
		return Shadow.extract(activity.getSystemService(Context.TELECOM_SERVICE));
	}

	private static int sleeps(InCallScreenActivity activity) {
		// Runs pending main-looper work first so a sleep that is due has been counted.
		shadowOf(Looper.getMainLooper()).idle();
		return ((RecordingPowerManager) Shadow.extract(activity.getSystemService(Context.POWER_SERVICE))).mSleeps;
	}

	// The incoming state: the handle sits at 50, between answer at 0 and decline at 100, the hint
	// images are hidden and both side animations run.
	private static void assertIncomingShown(InCallScreenActivity activity) {
		SeekBar handle = (SeekBar) view(activity, R.id.handle_seekbar);
		assertEquals(View.VISIBLE, handle.getVisibility());
		assertEquals(50, handle.getProgress());
		assertEquals(View.GONE, view(activity, R.id.answer_image).getVisibility());
		assertEquals(View.GONE, view(activity, R.id.decline_image).getVisibility());
		assertTrue(running(activity, R.id.hall_incoming_anim_left));
		assertTrue(running(activity, R.id.hall_incoming_anim_right));
	}

	// Carries only a state, with no incoming number.
	private static Intent phoneState(String state) {
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
	}

	@Test
	public void ringingCallOpensCoverScreen() {
		mApp.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "555 0199"));
		// Idling delivers the broadcast, so the preference and started activity exist before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("555 0199", mApp.getSharedPreferences("com.cyvolin.halllockscreen", Context.MODE_PRIVATE)
				.getString("number", null));
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertEquals(InCallScreenActivity.class.getName(), started.getComponent().getClassName());
		InCallScreenActivity activity = Robolectric.buildActivity(InCallScreenActivity.class, started).setup().get();
		assertIncomingShown(activity);
		// In the incoming layout the hang-up slider and its image stay hidden.
		assertEquals(View.GONE, view(activity, R.id.decline_seekbar).getVisibility());
		assertEquals(View.GONE, view(activity, R.id.hang_up_image).getVisibility());
	}

	@Test
	public void otherPhoneStatesOpenNothing() {
		mApp.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
		shadowOf(Looper.getMainLooper()).idle();

		// OFFHOOK makes the receiver return before starting anything.
		assertEquals(null, shadowOf(mApp).getNextStartedActivity());
	}

	@Test
	public void callerShownByPhoneBookName() {
		// Stored without the space while the book holds "555 0100": Alice appears only if the
		// lookup matches numbers regardless of spacing.
		storeNumber("5550100");

		assertEquals("Alice", ((TextView) view(start(true), R.id.call_name)).getText().toString());
	}

	@Test
	public void callerShownAsNumberWhenNotInBook() {
		storeNumber("555 0199");

		// A number with no book entry is shown as stored.
		assertEquals("555 0199", ((TextView) view(start(true), R.id.call_name)).getText().toString());
	}

	@Test
	public void callerTextLeftWhenNoNumberStored() {
		storeNumber("555 0199");
		ActivityController<InCallScreenActivity> controller = Robolectric.buildActivity(InCallScreenActivity.class,
				new Intent(mApp, InCallScreenActivity.class).putExtra("isRinging", true)).setup();
		// Emptying the number after the first resume checks that a later resume keeps the caller
		// text already shown.
		storeNumber("");
		controller.pause().resume();

		assertEquals("555 0199", ((TextView) view(controller.get(), R.id.call_name)).getText().toString());
	}

	@Test
	public void slideToAnswer() throws InterruptedException {
		InCallScreenActivity activity = start(true);
		// Sliding the handle to 0 answers; the screen then switches to the hang-up slider and
		// single animation.
		slide((SeekBar) view(activity, R.id.handle_seekbar), 0);

		assertEquals(1, telecom(activity).mAccepted);
		assertEquals(View.GONE, view(activity, R.id.handle_seekbar).getVisibility());
		assertEquals(View.VISIBLE, view(activity, R.id.decline_seekbar).getVisibility());
		assertTrue(running(activity, R.id.hall_incoming_anim_single));
		// The sleep timer starts with the answer: none at once, one after 8.5 s.
		assertEquals(0, sleeps(activity));
		Thread.sleep(8500);
		assertEquals(1, sleeps(activity));
	}

	@Test
	public void slideToDecline() {
		InCallScreenActivity activity = start(true);
		// Sliding to 100 declines: the call is ended, never answered, and the side animations
		// stop.
		slide((SeekBar) view(activity, R.id.handle_seekbar), 100);

		assertEquals(1, telecom(activity).mEnded);
		assertEquals(0, telecom(activity).mAccepted);
		assertEquals(View.GONE, view(activity, R.id.handle_seekbar).getVisibility());
		assertFalse(running(activity, R.id.hall_incoming_anim_left));
		assertFalse(running(activity, R.id.hall_incoming_anim_right));
	}

	@Test
	public void handleLetGoMidwayReturns() {
		InCallScreenActivity activity = start(true);
		SeekBar handle = (SeekBar) view(activity, R.id.handle_seekbar);
		// While held at 30 the answer and decline hints show and the animations pause.
		drag(handle, 30);

		assertEquals(View.VISIBLE, view(activity, R.id.answer_image).getVisibility());
		assertEquals(View.VISIBLE, view(activity, R.id.decline_image).getVisibility());
		assertFalse(running(activity, R.id.hall_incoming_anim_left));
		assertFalse(running(activity, R.id.hall_incoming_anim_right));

		// Letting go short of either end returns the handle to 50 and neither answers nor ends the
		// call.
		release(handle, 30);
		assertIncomingShown(activity);
		assertEquals(0, telecom(activity).mAccepted + telecom(activity).mEnded);
	}

	@Test
	public void inCallScreenHangsUp() {
		// The in-call layout starts with the hang-up slider at 100 and the single animation
		// running.
		InCallScreenActivity activity = start(false);
		SeekBar hangUp = (SeekBar) view(activity, R.id.decline_seekbar);
		assertEquals(View.VISIBLE, hangUp.getVisibility());
		assertEquals(100, hangUp.getProgress());
		assertEquals(View.GONE, view(activity, R.id.handle_seekbar).getVisibility());
		assertTrue(running(activity, R.id.hall_incoming_anim_single));

		// Dragging to 0 shows the hang-up image and stops the animation; the call ends only on
		// release.
		drag(hangUp, 0);
		assertEquals(View.VISIBLE, view(activity, R.id.hang_up_image).getVisibility());
		assertFalse(running(activity, R.id.hall_incoming_anim_single));
		release(hangUp, 0);

		assertEquals(1, telecom(activity).mEnded);
		assertEquals(View.GONE, hangUp.getVisibility());
		assertEquals(View.GONE, view(activity, R.id.hang_up_image).getVisibility());
	}

	@Test
	public void hangUpLetGoMidwayReturns() {
		InCallScreenActivity activity = start(false);
		SeekBar hangUp = (SeekBar) view(activity, R.id.decline_seekbar);
		// Released at 40, short of 0, the slider springs back to 100 without ending the call.
		slide(hangUp, 40);

		assertEquals(100, hangUp.getProgress());
		assertEquals(View.VISIBLE, hangUp.getVisibility());
		assertEquals(View.GONE, view(activity, R.id.hang_up_image).getVisibility());
		assertTrue(running(activity, R.id.hall_incoming_anim_single));
		assertEquals(0, telecom(activity).mEnded);
	}

	@Test
	public void screenSleepsEightSecondsAfterResume() throws InterruptedException {
		InCallScreenActivity activity = start(false);
		// Checked at 7 s and 8.5 s, bracketing an eight-second timer started on resume.
		Thread.sleep(7000);
		assertEquals(0, sleeps(activity));
		Thread.sleep(1500);
		assertEquals(1, sleeps(activity));
	}

	@Test
	public void touchRestartsSleepTimer() throws InterruptedException {
		InCallScreenActivity activity = start(false);
		// A touch on call_bg at 5 s restarts the timer: at 9 s, four seconds after the touch,
		// there is no sleep; at 14 s there is one.
		Thread.sleep(5000);
		View screen = view(activity, R.id.call_bg);
		touch(screen, MotionEvent.ACTION_DOWN, 1);
		touch(screen, MotionEvent.ACTION_UP, 1);
		Thread.sleep(4000);
		assertEquals(0, sleeps(activity));
		Thread.sleep(5000);
		assertEquals(1, sleeps(activity));
	}

	@Test
	public void coverOpenedFinishesWithoutSleep() throws InterruptedException {
		InCallScreenActivity activity = start(false);
		// Opening the cover finishes the activity and cancels the pending sleep, so none comes
		// after 8.5 s.
		mApp.sendBroadcast(new Intent("com.cyvolin.action.HALLOPEN"));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		Thread.sleep(8500);
		assertEquals(0, sleeps(activity));
	}

	@Test
	public void callOverFinishesScreen() {
		InCallScreenActivity activity = start(false);
		// OFFHOOK keeps the screen open; only IDLE, the end of the call, finishes it.
		mApp.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		mApp.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
