/*
 * Manages up to three emergency contacts for the registered child phone. Contacts are read from
 * JSON kept by Config and shown as rows in a vertical layout. A contact is added or deleted only
 * after the ServerApi call succeeds, and the list is then saved back to Config. On start with no
 * stored child phone, it opens ChildRegisterActivity and closes itself if that is cancelled. It
 * also toggles and stops MyService, and buys through BillingHelper; a purchase the server answers
 * with failure is flagged and reported again on the next start.
 */
package com.lanreria.sosapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.BillingHelper;
import com.lanreria.sosapp.Config;
import com.lanreria.sosapp.adapter.ContactImageLoader;
import com.lanreria.sosapp.api.ServerApi;
import com.lanreria.sosapp.interfaces.INotifyResult;
import com.lanreria.sosapp.model.AccountInfo;
import com.lanreria.sosapp.model.BaseInfo;
import com.lanreria.sosapp.model.ContactInfo;
import com.lanreria.sosapp.model.ResultInfo;
import com.lanreria.sosapp.service.MyService;
import com.lanreria.sosapp.utils.BaseTask;
import com.lanreria.sosapp.utils.ContactUtils;
import com.lanreria.sosapp.utils.DialogUtils;
import com.lanreria.sosapp.utils.PhoneUtils;
import com.lanreria.sosapp.utils.TaskCallBack;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.sylevan.savemepro.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildManageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for ChildRegisterActivity; a cancelled result with this code finishes this
	 * activity.
	 */
	public static final int CHILD_REGISTER_ACTIVITY = 1;
	/**
	 * Request code passed to BillingHelper.buy and matched in onActivityResult to process the
	 * purchase result.
	 */
	private static final int REQUEST_PURCHASE = 9001;
	public Button mBtnPurchase;
	private LinearLayout mParent;
	/**
	 * The global layout listener is never removed, so this flag limits adding the initial rows to
	 * the first layout pass.
	 */
	private boolean mIsFirstInit = true;
	/**
	 * Contacts shown in the panel, in the order saved in Config's JSON; each row's view tag holds
	 * the same object so removal can find it.
	 */
	private List<ContactInfo> mContacts;
	private BillingHelper mBilling;
	private ContactImageLoader mImgLoader;
	/**
	 * Device contacts from ContactUtils, offered in the choose-contact dialog; loaded once per
	 * activity instance.
	 */
	private List<ContactInfo> mOrginalContacts;
	private Button mBtnStopService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_panel);
		// The selected state mirrors Config.isEnabled; clicks flip both through
		// startServiceIfNeed.
		final ImageButton cb = (ImageButton) findViewById(R.id.cb_enable);
		cb.setSelected(Config.isEnabled(this));
		cb.setOnClickListener(this);
		mParent = (LinearLayout) findViewById(R.id.wrapper);
		mBtnStopService = (Button) findViewById(R.id.btn_stop_emergency);
		if (Config.isLocationServiceEnable(this))
			mBtnStopService.setVisibility(View.VISIBLE);
		else
			mBtnStopService.setVisibility(View.INVISIBLE);
		mBtnPurchase = (Button) findViewById(R.id.btn_purchase);
		// The purchase button is shown only while the SKU is recorded as not purchased.
		if (BillingHelper.getPurchaseState(this, getString(R.string.sku)) == BillingHelper.STATE_NON_PURCHASED)
			mBtnPurchase.setVisibility(View.VISIBLE);
		else
			mBtnPurchase.setVisibility(View.INVISIBLE);

		findViewById(R.id.btn_add_contact).setOnClickListener(this);
		findViewById(R.id.btn_edit_msg).setOnClickListener(this);
		findViewById(R.id.btn_stop_emergency).setOnClickListener(this);
		findViewById(R.id.btn_purchase).setOnClickListener(this);

		// initContact must run before showEmptyTextIfEmpty, because isEmptyContact reads
		// mContacts, which initContact creates.
		initContact();
		showEmptyTextIfEmpty();
		// With no stored child phone the register screen collects one; cancelling there finishes
		// this activity.
		if (TextUtils.isEmpty(Config.getChildPhone(this))) {
			startActivityForResult(new Intent(this, ChildRegisterActivity.class), CHILD_REGISTER_ACTIVITY);
		}
		listenServiceState();
		
        // Connecting here lets the purchase click reach buy; buy is skipped while the helper is
        // not connected.
        mBilling = new BillingHelper(this);
        mBilling.connect();
        // Retry reporting a purchase that the server has not recorded yet
        if(Config.getPurchaseSuccessButNotUpdatedOnDB(this)) {
        	UpdateAccountPurchase(ChildManageActivity.this);
        }
        
	}

	private void listenServiceState() {
		// Paired with the unregistration in onDestroy, so the receiver is active only while this
		// activity exists.
		registerReceiver(mReceiver, new IntentFilter(MyService.ACTION_TOGGLE_SERVICE));
	}

	private void unregisterReceiver() {
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}

	/**
	 * Any toggle broadcast, whatever its extras, makes the stop button visible; only the stop
	 * button's own animation hides it again.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mBtnStopService.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Contacts are loaded only while mOrginalContacts is null; a JSON error leaves mContacts
	 * holding the entries parsed before the failure.
	 */
	private void initContact() {
		if (mOrginalContacts == null) {
			mOrginalContacts = ContactUtils.getAllContacts(this);
			mImgLoader = new ContactImageLoader(this);
			mContacts = new ArrayList<ContactInfo>();
			try {
				initContactList();
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}

		// Contact rows are sized from the parent's height, so add them once it has been laid out
		mParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (mIsFirstInit) {
					for (ContactInfo info : mContacts) {
						addView(info);
					}
					mIsFirstInit = false;
					return;
				}
			}
		});
	}

	private void showEmptyTextIfEmpty() {
		if (isEmptyContact()) {
			findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
		}
	}

	private void hideEmptyText() {
		findViewById(R.id.empty_text).setVisibility(View.INVISIBLE);
	}

	private boolean isEmptyContact() {
		return mContacts.size() == 0;
	}

	public void addView(ContactInfo info) {
		// Each row gets one third of the parent's height, so three rows fill it: a 900 px parent
		// gives 300 px rows. Before layout the height is 0, which is why the initial rows wait for
		// the layout listener.
		final View v = LayoutInflater.from(this).inflate(R.layout.item_child_panel, null);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView main = (TextView) v.findViewById(R.id.main);
		TextView secondary = (TextView) v.findViewById(R.id.secondary);
		Button btn = (Button) v.findViewById(R.id.btn_del);
		main.setText(String.format("%s", info.getName()));
		secondary.setText(info.getPhone());
		mImgLoader.loadPhoto(info.getPhone(), img);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mParent.getHeight() / 3);
		mParent.addView(v, lp);
		// The row's tag holds its ContactInfo and the delete button's tag holds the row, so
		// onClick reaches the contact from the button.
		v.setTag(info);
		btn.setOnClickListener(this);
		btn.setTag(v);
	}

	public void removeView(View v) {
		mParent.removeView(v);
	}

	private boolean isCanAddContact() {
		// Counts the child views of mParent rather than the entries in mContacts.
		return mParent.getChildCount() < 3;
	}

	private void initContactList() throws JSONException {
		// A null string means nothing is saved yet, and the list stays empty.
		String json = Config.getJsonData(this);
		if (json != null) {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String name = obj.getString("name");
				// lastname is optional: {"name":"Ann","lastname":"Lee"} gives "Ann Lee", and a
				// missing lastname leaves "Ann".
				try {
					name += " " + obj.getString("lastname");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				ContactInfo info = new ContactInfo(name, obj.getString("phone"));
				mContacts.add(info);
			}
		}
	}

	private void saveJsonStringToPref() {
		try {
			// Overwrites the whole stored list with mContacts; on a JSON error the previously
			// stored value is kept.
			JSONArray array = convertContactsToJsonArray(mContacts);
			Config.setJsonData(this, array.toString());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	private void stopServiceIfNeed() {
		// Removing the last contact also stops the service.
		if (mContacts.size() == 0) {
			MyService.stopService(this);
		}
	}

	public JSONArray convertContactsToJsonArray(List<ContactInfo> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (ContactInfo info : list) {
			JSONObject obj = putContactInfo(info);
			array.put(obj);
		}
		return array;
	}

	public JSONObject putContactInfo(ContactInfo info) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("name", info.getName());
		// First and last name are stored separately so initContactList can rejoin them with a
		// space.
		obj.put("lastname", info.getLastName());
		obj.put("phone", info.getPhone());
		return obj;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the required registration closes the panel.
		if (requestCode == CHILD_REGISTER_ACTIVITY && resultCode == RESULT_CANCELED) {
			finish();
		}

		if (requestCode == REQUEST_PURCHASE) {
			if (resultCode == RESULT_OK){
				// Result purchase successful from Google Play
				mBilling.processPurchaseResult(data);
				// Update purchase status to server
				UpdateAccountPurchase(ChildManageActivity.this);
	        }
		}
	}

	private void removeContact(final View v) {
		showLoadingDialog(getString(R.string.removing_this_contact));
		new BaseTask.SimpleTask<Void, BaseInfo>(this) {

			@Override
			protected BaseInfo doInBackground(Void... arg0) {
				// Runs off the UI thread and reads the phone from the row's tag; on IOException it
				// calls fail(e) and returns null.
				ContactInfo info = (ContactInfo) v.getTag();
				BaseInfo info1 = null;
				try {
					info1 = ServerApi.getInstance(getContext()).deleteChild(Config.getChildPhone(getContext()), info.getPhone());
				} catch (IOException e) {
					fail(e);
					e.printStackTrace();
				}
				return info1;
			}
		}.setCallback(new TaskCallBack.SimpleTaskCallback<BaseInfo>() {

			@Override
			public void onSuccess(BaseInfo result) {
				// A null result skips both toasts and only hides the dialog. On success mContacts
				// is updated before saving, so the saved JSON omits the contact and
				// stopServiceIfNeed sees the new size.
				if (result != null) {
					ResultInfo info = (ResultInfo) result;
					if (info.isSuccess()) {
						removeView(v);
						mContacts.remove(v.getTag());
						saveJsonStringToPref();
						showEmptyTextIfEmpty();
						stopServiceIfNeed();
						Toast.makeText(getApplicationContext(),R.string.remove_contact_successful, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(),R.string.delete_contact_failed, Toast.LENGTH_LONG).show();
					}
				}
				hideDialog();
			}

			@Override
			public void onFail(Throwable exception) {
				Toast.makeText(getApplicationContext(), "Delete contact failed with error "+ exception.getMessage(), Toast.LENGTH_LONG).show();
				hideDialog();
			}
		}).execute();
	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.btn_del) {
			DialogUtils.showConfirmDialog(this, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The delete button's tag is its row, set in addView.
					View v = (View) view.getTag();
					removeContact(v);
				}
			});
		} else if (view.getId() == R.id.btn_add_contact) {
			if (isCanAddContact()) {
					DialogUtils.showDialogAddContact(this, new INotifyResult<String>() {

						@Override
						public void onResult(String... objects) {
							// An empty result means the user chose to pick from device contacts;
							// otherwise the strings are a name and a phone, in that order, for
							// createAccount(String...).
							if (objects.length == 0) {
								DialogUtils.showDialogChooseContact(ChildManageActivity.this, mImgLoader, mOrginalContacts,
										new INotifyResult<ContactInfo>() {

											@Override
											public void onResult(ContactInfo... objects) {
												if (objects.length != 0) {
													ContactInfo info = objects[0];
													createAccount(info.getName(), info.getPhone());
												}
											}
										});
							} else {
								createAccount(objects);
							}
						}
					});
			} else {
				Toast.makeText(this, R.string.do_not_allow_to_add_more_than_3_contact_, Toast.LENGTH_LONG).show();
			}
		} else if (view.getId() == R.id.btn_edit_msg) {
			DialogUtils.showDialogEditMsg(this);
		} else if(view.getId() == R.id.btn_purchase) {
			// The purchase state is checked again on click, because a purchase may have completed
			// since onCreate.
			if (BillingHelper.getPurchaseState(this, getString(R.string.sku)) == BillingHelper.STATE_NON_PURCHASED) {
				if(mBilling.isConnected())
					mBilling.buy(getString(R.string.sku), this, REQUEST_PURCHASE);
			}
		} else if (view.getId() == R.id.cb_enable) {
			// The stored flag is flipped first; startServiceIfNeed then reads it back to set the
			// selection and to start or stop the service.
			Config.toggleState(this, !Config.isEnabled(this));
			startServiceIfNeed(this, view);
		} else if (view.getId() == R.id.btn_stop_emergency) {
			MyService.stopService(this);

			// Shrinks the button to zero scale; on end it is set to GONE and rescaled to 1, so it
			// reappears full size when the receiver shows it again.
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0), ObjectAnimator.ofFloat(view, "scaleY", 0));
			set.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					view.setVisibility(View.GONE);
					ViewHelper.setScaleX(view, 1);
					ViewHelper.setScaleY(view, 1);
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
			set.start();
		}
	}

	public void UpdateButtons() {
	}
	
	/**
	 * Reports the normalized child phone to the server as purchased. A success result hides the
	 * purchase button and clears the pending flag, a failure result sets the flag so onCreate
	 * retries, and a null result changes nothing.
	 */
	private void UpdateAccountPurchase(final Context context)
	{
		new BaseTask.SimpleTask<Void, BaseInfo>(context) {

			@Override
            protected void onPreExecute() {

            }

			@Override
			protected BaseInfo doInBackground(Void... arg0) {
				BaseInfo info = null;
				try {
					info = ServerApi.getInstance(getContext()).purchaseAccount(PhoneUtils.normalizePhoneNumber(ChildManageActivity.this.getApplicationContext(),Config.getChildPhone(context)));
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				return info;
			}
		}.excuteWithTimeout(new TaskCallBack.SimplestTaskCallback<BaseInfo>() {
			public void onSuccess(BaseInfo result) {
				if (result != null) {
					ResultInfo info = (ResultInfo) result;
					if (info.isSuccess()) {
						mBtnPurchase.setVisibility(View.INVISIBLE);
						Config.setPurchaseSuccessButNotUpdatedOnDB(context, false);
					} else {
						Config.setPurchaseSuccessButNotUpdatedOnDB(context, true);
					}
				}
			};
			
			@Override
			public void onFail(Throwable exception) {
				super.onFail(exception);
				Toast.makeText(context, getString(R.string.get_location_failed_error, exception.getMessage()), Toast.LENGTH_LONG).show();
			}
		}, ServerApi.TIME_OUT);
	}
	
	/**
	 * Asks the server to clear the stored locations for the normalized child phone; both callbacks
	 * ignore the outcome.
	 */
	private void ClearChildLocations(final Context context)
	{
		new BaseTask.SimpleTask<Void, BaseInfo>(context) {

			@Override
            protected void onPreExecute() {

            }

			protected BaseInfo doInBackground(Void... arg0) {
				BaseInfo info = null;
				try {
					info = ServerApi.getInstance(getContext()).clearLocations(PhoneUtils.normalizePhoneNumber(ChildManageActivity.this.getApplicationContext(),Config.getChildPhone(context)));
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				return info;
			}
		}.excuteWithTimeout(new TaskCallBack.SimplestTaskCallback<BaseInfo>() {
			public void onSuccess(BaseInfo result) {
			};
			
			@Override
			public void onFail(Throwable exception) {
			}
		}, ServerApi.TIME_OUT);
	}

	/**
	 * The first word of strings[0] is the first name, and the remaining words, joined with single
	 * spaces, are the last name; "Ann Marie Lee" gives "Ann" and "Marie Lee". strings[1] is the
	 * phone.
	 */
	private void createAccount(final String... strings) {
		String name = strings[0];
		String firstName = name;
		String lastName = "";

		if (name.indexOf(" ") != -1) {
			String[] parts = name.split(" ");
			firstName = parts[0];
			for (int i = 1; i < parts.length; i++) {
				lastName += parts[i];
				if (i != parts.length - 1) {
					lastName += " ";
				}
			}
		}

		createAccount(getApplicationContext(), new ContactInfo(firstName, lastName, strings[1]));
	}

	/**
	 * The decision uses Config.isEnabled on this activity, not the context parameter.
	 */
	private void startServiceIfNeed(Context context, View v) {
		if (Config.isEnabled(this)) {
			v.setSelected(true);
			MyService.startService(this, null);
		} else {
			v.setSelected(false);
			MyService.stopService(this);
		}
	}

	/**
	 * Creates the server account for the contact under the child phone. Only on success does it
	 * text the access code to the contact's phone and then add, save and show the contact. Every
	 * path hides the loading dialog.
	 */
	private void createAccount(final Context context, final ContactInfo info) {
		showLoadingDialog();
		new BaseTask.SimpleTask<Void, BaseInfo>(context) {

			@Override
			protected BaseInfo doInBackground(Void... arg0) {
				ServerApi api = ServerApi.getInstance(getContext());
				BaseInfo info1 = null;
				try {
					info1 = api.createAccount(Config.getChildPhone(context), info.getPhone(), info.getName(), info.getLastName());
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				return info1;
			}
		}.excuteWithTimeout(new TaskCallBack.SimpleTaskCallback<BaseInfo>() {

			@Override
			public void onSuccess(BaseInfo result) {
				// The result is cast to AccountInfo, the type createAccount is expected to return.
				if (result != null && ((AccountInfo) result).isSuccess()) {
					AccountInfo info1 = (AccountInfo) result;
					PhoneUtils.sendSms(context, info.getPhone(), String.format(getString(R.string.accesscode_s), info1.getAccessCode()));
					mContacts.add(info);
					saveJsonStringToPref();
					addView(info);
					hideEmptyText();
				} else {
					Toast.makeText(context, R.string.create_account_failed, Toast.LENGTH_LONG).show();
				}
				hideDialog();
			}

			@Override
			public void onFail(Throwable exception) {
				Toast.makeText(context, String.format(getString(R.string.error), exception.getMessage()), Toast.LENGTH_LONG).show();
				hideDialog();
			}
		}, ServerApi.TIME_OUT);
	}
}
