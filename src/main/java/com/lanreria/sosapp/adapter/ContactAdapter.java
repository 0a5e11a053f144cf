/*
 * Fills each list row with one contact's name and phone number and asks the loader given at
 * construction to load a photo for that number into the row's image view. Rows the list hands back
 * for reuse are inflated only once and then rewritten.
 */
package com.lanreria.sosapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreria.sosapp.model.ContactInfo;
import com.sylevan.savemepro.R;

import java.util.List;

/**
 * Address-book rows: photo, name and number. The resource id is ignored; rows use item_contact.
 */
public class ContactAdapter extends ArrayAdapter<ContactInfo> {
	/**
	 * Passed each row's phone number and image view from getView.
	 */
	private ContactImageLoader mLoader;

	public ContactAdapter(Context context, int resource,
			List<ContactInfo> objects, ContactImageLoader loader) {
		super(context, resource, objects);
		mLoader = loader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Inflated only when the list offers no recycled row; attachToRoot is false because
			// the ListView adds the row itself.
			v = LayoutInflater.from(getContext()).inflate(
					R.layout.item_contact, parent, false);
		}
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView main = (TextView) v.findViewById(R.id.main);
		TextView secondary = (TextView) v.findViewById(R.id.secondary);

		// A recycled row still shows the previous item's texts and picture, so every view is set
		// again here, including the photo request.
		ContactInfo info = getItem(position);
		main.setText(info.getName());
		secondary.setText(info.getPhone());
		mLoader.loadPhoto(info.getPhone(), img);
		return v;
	}
}
