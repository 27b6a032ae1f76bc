/*
 * Stand-in for the phone's contacts provider (the phone book), which a phone has
 * and this host does not. Not in the app's manifest: runs and tests register it
 * with Robolectric for ContactsContract's authority. It keeps the rows inserted
 * through the ContentResolver and answers queries of Phone.CONTENT_URI with the
 * number and display name of each.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

public class PhoneBookProvider extends ContentProvider {
	private static final String[] COLUMNS = { Phone.NUMBER, Phone.DISPLAY_NAME };
	private final List<Object[]> mRows = new ArrayList<Object[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!Phone.CONTENT_URI.equals(uri)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		mRows.add(new Object[] { values.getAsString(Phone.NUMBER), values.getAsString(Phone.DISPLAY_NAME) });
		return Uri.withAppendedPath(uri, String.valueOf(mRows.size()));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!Phone.CONTENT_URI.equals(uri)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (Object[] row : mRows) {
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
