/*
 * Loads contact photos by phone number on a background task and caches each result in a map keyed
 * by that number. It then shows the photo in an ImageView, or a default contact picture when no
 * photo was found.
 */
package com.lanreria.sosapp.adapter;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lanreria.sosapp.utils.BaseTask;
import com.lanreria.sosapp.utils.ContactUtils;
import com.lanreria.sosapp.utils.TaskCallBack;
import com.sylevan.savemepro.R;

import java.util.HashMap;

public class ContactImageLoader extends ContextWrapper {
	/**
	 * Can hold null for numbers whose lookup found no photo, so containsKey stops those numbers
	 * from being looked up again.
	 */
	private HashMap<String, Bitmap> mMap = new HashMap<String, Bitmap>();

	public ContactImageLoader(Context base) {
		super(base);
	}

	/**
	 * Reads the cache only: it returns null for a number not loaded yet or one that has no photo.
	 */
	public Bitmap getPhoto(String number) {
		return mMap.get(number);
	}

	public void loadPhoto(final String number, final ImageView img) {
		loadPhoto(this, number, img);
	}

	public void loadPhoto(final Context c, final String number,
			final ImageView img) {
		new BaseTask.SimpleTask<Void, Bitmap>(c) {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap;
				if (!mMap.containsKey(number)) {
					bitmap = ContactUtils.loadPhoto(getContext(), number);
					mMap.put(number, bitmap);
				} else {
					bitmap = mMap.get(number);
				}
				return bitmap;
			}
		}.setCallback(new TaskCallBack.SimplestTaskCallback<Bitmap>() {
			@Override
			public void onSuccess(Bitmap result) {
				// A null result, whether fresh or cached, falls back to the bundled contact
				// picture.
				if (result != null) {
					img.setImageBitmap(result);
				} else {
					img.setImageDrawable(c.getResources().getDrawable(
							R.drawable.ic_contact_picture_150));
				}
			};
		}).execute();
	}
}
