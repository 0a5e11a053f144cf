/*
 * Reads the device contacts provider. One method finds the photo of the contact whose phone number
 * matches a given number; the other lists every phone entry that has a number, sorted by display
 * name. Both query through the context's ContentResolver and close their cursor in a finally
 * block. On error they log it and return whatever was gathered so far rather than throwing.
 */
package com.lanreria.sosapp.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.lanreria.sosapp.model.ContactInfo;

import java.io.InputStream;
import java.util.ArrayList;

public class ContactUtils {
	public static Bitmap loadPhoto(Context c, String number) {
		if (TextUtils.isEmpty(number))
			return null;
		Bitmap bm = null;
		try {
			// PhoneLookup's filter URI does the number matching, with the encoded number appended
			// as a path segment.
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number));

			// defines the columns to return for each row
			String[] projection = new String[] { ContactsContract.Contacts._ID };

			// the selection clause
			String selection = PhoneLookup.NUMBER + " = ?";
			String[] selectionArgs = { number };

			Cursor phones = c.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);

			try {
				if (phones.moveToFirst()) {
					// Column 0 is the contact _ID from the projection, and only the first matching
					// row is used.
					long id = phones.getLong(0);
					Uri contactImageUri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, id);
					InputStream input = ContactsContract.Contacts
							.openContactPhotoInputStream(
									c.getContentResolver(), contactImageUri);
					// bm can be null here, so callers must handle a contact without a usable
					// photo.
					bm = BitmapFactory.decodeStream(input);
					if (input != null) {
						input.close();
					}
					return bm;
				}
			} finally {
				phones.close();
			}
		} catch (Throwable t) {
			// Any exception, a null cursor included, is only printed; the method then returns
			// null, or a bitmap that was already decoded.
			t.printStackTrace();
		}
		return bm;
	}

	/**
	 * The columns fetched for each phone row; the trailing numbers are the indexes that
	 * getAllContacts passes to getString.
	 */
	public final static String[] PHONE_CONTACT =

	new String[] { ContactsContract.CommonDataKinds.Phone._ID, // 0
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // 1
			ContactsContract.CommonDataKinds.Phone.NUMBER, // 2
			ContactsContract.CommonDataKinds.Phone.TYPE, // 3
	};

	public static ArrayList<ContactInfo> getAllContacts(Context context) {
		// Rows with a null number are excluded by the query itself, and the provider does the
		// sorting by name.
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONE_CONTACT, Phone.NUMBER + " IS NOT NULL ", null,
				Phone.DISPLAY_NAME + " asc");
		ArrayList<ContactInfo> array = new ArrayList<ContactInfo>();
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// The Phone table has one row per number, so a contact with several numbers
					// yields one ContactInfo per number.
					final String name = cursor.getString(1);
					final String phone = cursor.getString(2);
					ContactInfo i = new ContactInfo(name, phone);
					array.add(i);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return array;
	}

}
