/*
 * Telephony helpers for placing a call, reading the SIM's line number and country, converting
 * numbers with libphonenumber, and sending an SMS. The SIM's country code is the default region
 * for parsing, so normalizePhoneNumber(Context, …) and toNationalPhoneNumber both depend on
 * getCountryCode. sendSms in turn normalises the number and prefixes "+" before handing it to
 * SmsManager.
 */
package com.lanreria.sosapp.utils;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;

public class PhoneUtils {
	public static void makeCall(Context context, String number) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + number));
		// NEW_TASK lets a non-activity context start the call; ACTION_CALL dials at once and needs
		// the CALL_PHONE permission.
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(callIntent);
	}

	public static String getPhoneNumber(Context context) {
		TelephonyManager telemamanger = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telemamanger.getLine1Number();
	}

	public static boolean isCannotGetCountryCode(Context context){
		return TextUtils.isEmpty(getCountryCode(context));
	}

	@SuppressLint("DefaultLocale")
	public static String getCountryCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Can be empty when no SIM is present; isCannotGetCountryCode treats null and empty alike.
		String cc = tm.getSimCountryIso();
		if (cc != null)
			cc = cc.toUpperCase();
		return cc;
	}

	public static String toNationalPhoneNumber(Context context, String number){
		PhoneNumberUtil pu = PhoneNumberUtil.getInstance();
		try {
			// A number without a leading + is read as local to the SIM's country; on any parse
			// error the input is returned unchanged.
			Phonenumber.PhoneNumber pn = pu.parse(number, PhoneUtils.getCountryCode(context));
			number = String.format("%s", pn.getNationalNumber());
		} catch (NumberParseException e) {
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return number;
	}

	public static String normalizePhoneNumber(Context context, String number) {
		return normalizePhoneNumber(number, getCountryCode(context));
	}

	public static String normalizePhoneNumber(String number, String countryCode) {
		PhoneNumberUtil pu = PhoneNumberUtil.getInstance();
		try {
			Phonenumber.PhoneNumber pn = pu.parse(number, countryCode);
			// The result is the country code and the national number as plain digits with no +,
			// e.g. "020 7946 0000" with region "GB" gives "442079460000".
			number = String.format("%s%s", pn.getCountryCode(), pn.getNationalNumber());
		} catch (NumberParseException e) {
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return number;
	}

	public static void sendSms(Context c, String number, String msg) {
		try {
			// If normalisation fails, the raw number gets the + prefix anyway.
			String phoneNumber = "+" + normalizePhoneNumber(c, number);
			SmsManager sms = SmsManager.getDefault();

			// The toast further down confirms only that SmsManager accepted the request; the
			// actual sending and delivery are reported later through these broadcasts.
			PendingIntent sentPI = PendingIntent.getBroadcast(c, 0,
					new Intent("SMS_SENT"), 0);

			PendingIntent deliveredPI = PendingIntent.getBroadcast(c, 0,
					new Intent("SMS_DELIVERED"), 0);

			// A message longer than one SMS goes out in parts, each with the same two intents.
			ArrayList<String> parts = sms.divideMessage(msg);
			if (parts.size() > 1) {
				sms.sendMultipartTextMessage(phoneNumber, null, parts,
						new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), sentPI)),
						new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), deliveredPI)));
			} else {
				sms.sendTextMessage(phoneNumber, null, msg, sentPI,
						deliveredPI);
			}

			Toast.makeText(c, "SMS sent." , Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(c, "SMS failed, please try again." , Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
