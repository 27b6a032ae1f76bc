/*
 * Reacts to phone-state broadcasts by opening the cover call screen when a call rings: it saves
 * the incoming number under "number" in shared preferences and starts InCallScreenActivity with
 * isRinging true; every other state is ignored.
 */
package com.cyvolin.halllockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		Log.d("panhongyu", "PhoneStateReceiver state = " + state);
		if (!TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			return;
		}
		String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		// A missing number leaves any number stored earlier in place, so the activity may show the
		// previous caller.
		if (number != null) {
			context.getSharedPreferences("com.cyvolin.halllockscreen", Activity.MODE_WORLD_READABLE)
					.edit().putString("number", number).apply();
		}
		Intent inCall = new Intent(context, InCallScreenActivity.class);
		inCall.putExtra("isRinging", true);
		// A receiver's context is not an activity, so starting one from here needs a new task.
		inCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(inCall);
	}
}
