/*
 * Builds the app's AlertDialogs: adding a contact by hand, editing the stored SOS message,
 * confirming a delete, sending the user to the store for Google Play services, and picking a
 * contact or a child number from a list. Each method inflates its layout, wires listeners that
 * capture the views and the caller's INotifyResult, then shows the dialog at once. Results reach
 * the caller only through those listeners, since every method returns void.
 */
package com.lanreria.sosapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lanreria.sosapp.Config;
import com.lanreria.sosapp.adapter.ContactAdapter;
import com.lanreria.sosapp.adapter.ContactImageLoader;
import com.lanreria.sosapp.interfaces.INotifyResult;
import com.lanreria.sosapp.model.ContactInfo;
import com.sylevan.savemepro.R;

import java.util.List;

public class DialogUtils {

	public static void showDialogAddContact(final Context c,
			final INotifyResult<String> callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(R.string.add_contact);
		View v = LayoutInflater.from(c).inflate(R.layout.dialog_add_contact,
				null);
		final EditText phone = (EditText) v.findViewById(R.id.edt_phone);
		final EditText contactName = (EditText) v
				.findViewById(R.id.edt_contact_name);
		final ImageButton btn = (ImageButton) v
				.findViewById(R.id.btn_pick_contact);
		
		// The Boolean tag marks that the watcher itself just removed a character, so the nested
		// onTextChanged caused by that removal does not delete again.
		phone.setTag(false);
		phone.addTextChangedListener(new AbsTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				boolean flag = (Boolean) phone.getTag();
				// Typing a single character that brings the length to 3 or 7 appends a dash, so
				// 5551234567 typed in order shows as 555-123-4567; the insert re-enters this
				// method with length 4 or 8 and lands in the last branch.
				if ((s.length() == 3 || s.length() == 7) && count == 1) {
					phone.getEditableText().insert(s.length(), "-");
				}else 
				if(!flag && count == 0 && (s.length() == 3 || s.length() == 7) ){
					// Reached when a deletion leaves 3 or 7 characters, which is treated as
					// erasing the dash, so one more character goes too: backspace on 555- leaves
					// 55. The tag is set first because that delete re-enters this method.
					flag = true;
					phone.setTag(flag);
					phone.getEditableText().delete(s.length()-1, s.length());
				}else{
					flag = false;
					phone.setTag(flag);
				}
			}
		});

		builder.setView(v);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both fields must be non-empty; otherwise a toast is shown, and the
						// positive button still closes the dialog.
						if (!TextUtils.isEmpty(phone.getText().toString())
								&& !TextUtils.isEmpty(contactName.getText()
										.toString()))
							callback.onResult(contactName.getText().toString(),
									phone.getText().toString());
						else
							Toast.makeText(c,
									R.string.these_field_cannot_be_empty,
									Toast.LENGTH_LONG).show();
					}
				});
		builder.setNegativeButton(android.R.string.cancel, null);
		final AlertDialog dialog = builder.create();
		// The pick button closes this dialog and calls onResult with no arguments, which is how
		// the caller can tell a pick request from a typed entry carrying name and phone.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.onResult();
			}
		});
		dialog.show();
	}

	public static void showDialogEditMsg(final Context c) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(R.string.edit_your_sos_message);
		View v = LayoutInflater.from(c).inflate(R.layout.dialog_edit_msg, null);
		final EditText content = (EditText) v.findViewById(R.id.edt_content);
		builder.setView(v);
		// The field starts with the stored message; OK writes the whole field back, while Cancel
		// leaves the stored value untouched.
		String firstMsg = Config.getSosContent(c);
		content.setText(firstMsg);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Config.setSosContent(c, content.getText().toString());
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The caller's listener runs only for OK; Cancel has no listener and just closes the dialog.
	 */
	public static void showConfirmDialog(Context c, final DialogInterface.OnClickListener callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.are_you_sure_to_delete_this_contact_);
		builder.setPositiveButton(c.getString(android.R.string.ok), callback);
		builder.setNegativeButton(c.getString(android.R.string.cancel), null);
		builder.show();
	}


	public static void showDialogAskInstallGooglePlay(final Context c) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.please_download_google_play_desc);
		builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The store URI is read from a string resource and opened with ACTION_VIEW through
				// the given context.
				intent.setData(Uri.parse(c.getString(R.string.market_details_id_com_google_android_gms)));
				c.startActivity(intent);
			}
		});

		builder.setNegativeButton(c.getString(android.R.string.cancel), null);
		builder.show();

	}


	public static void showDialogChooseContact(Context c, ContactImageLoader loader, final List<ContactInfo> contacts,
			final INotifyResult<ContactInfo> callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(R.string.choose_contact);
		View v = LayoutInflater.from(c).inflate(R.layout.dialog_listview, null);
		ListView list = (ListView) v.findViewById(R.id.listview);
		ContactAdapter adapter = new ContactAdapter(c, 0, contacts, loader);
		list.setAdapter(adapter);
		builder.setView(v);

		builder.setNegativeButton(c.getString(android.R.string.cancel), null);
		final AlertDialog dialog = builder.create();
		// A tap closes the dialog before reporting, and position indexes the same list given to
		// the adapter, so the adapter must show that list unchanged.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dialog.dismiss();
				ContactInfo info = contacts.get(position);
				if (callback != null)
					callback.onResult(info);
			}
		});
		dialog.show();
	}


	/**
	 * Return childphone that user want to send SOS.
	 */
	public static void showDialogChooseChild(Context c, final List<String> childPhones,
			final INotifyResult<String> callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(R.string.choose_child_number);
		View v = LayoutInflater.from(c).inflate(R.layout.dialog_listview, null);
		ListView list = (ListView) v.findViewById(R.id.listview);

		// Unlike showDialogChooseContact, a tap here does not dismiss the dialog and there are no
		// buttons, so every tap sends its number to the callback while the dialog stays open.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, android.R.layout.simple_list_item_single_choice, childPhones);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String childPhone = childPhones.get(position);
				if(callback != null)
				callback.onResult(childPhone);
			}
		});
		builder.setView(v);
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
}
