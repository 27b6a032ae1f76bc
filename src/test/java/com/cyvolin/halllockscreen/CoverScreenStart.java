/*
 * Drives the whole incoming-call path once and saves what the cover screen shows. Contacts go into
 * PhoneBookProvider, a ringing broadcast reaches PhoneStateReceiver, the activity it asks for is
 * built from the captured intent, and the drawn window is written as a PNG. The provider must be
 * registered before the inserts, and the main looper must be idled before the started activity is
 * read.
 */
package com.cyvolin.halllockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.providers.contacts.PhoneBookProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app with Robolectric as the phone: a phone book with two contacts,
 * then a ringing call from the number given as -Dnumber=... Not a test of its own:
 * run it with mvn test -Dtest=CoverScreenStart (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverScreenStart {
	@Test
	public void ringingCall() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
		String[][] book = { { "Alice", "555 0100" }, { "Bob", "+1 555 0142" } };
		for (String[] contact : book) {
			ContentValues values = new ContentValues();
			values.put(Phone.DISPLAY_NAME, contact[0]);
			values.put(Phone.NUMBER, contact[1]);
			app.getContentResolver().insert(Phone.CONTENT_URI, values);
		}

		// Without -Dnumber the broadcast carries an empty number rather than none.
		String number = System.getProperty("number", "");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// Broadcasts are delivered through the main looper; until it is idled the receiver has not
		// run and no started activity is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		// Robolectric only records startActivity, so the captured intent is replayed through
		// buildActivity, whose setup takes the activity through create, start and resume.
		InCallScreenActivity activity = Robolectric.buildActivity(InCallScreenActivity.class, started).setup().get();

		System.out.println("Ringing call from \"" + number + "\", caller shown: \""
				+ ((TextView) activity.findViewById(R.id.call_name)).getText() + "\"");
		View screen = activity.getWindow().getDecorView();
		// NATIVE graphics mode makes draw produce real pixels; the bitmap takes the decor view's
		// laid-out size.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The relative path is resolved against the working directory, so the file lands in target
		// only when run from the project root.
		try (OutputStream out = new FileOutputStream("target/cover-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/cover-screen.png");
	}
}
