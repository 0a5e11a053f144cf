/*
 * Parent login screen: it sends the parent's phone number and access code to the server in a
 * background task, then opens MapActivity for one child number. If an account is already saved, it
 * goes straight to MapActivity. When the login succeeds, several child numbers bring up a chooser,
 * one opens the map directly, and none shows a message. With "remember" ticked and at least one
 * child found, the numbers are saved as a JSON array and the credentials stored. MapActivity reads
 * both back when it starts without a child number.
 */
package com.lanreria.sosapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreria.sosapp.Config;
import com.lanreria.sosapp.api.ServerApi;
import com.lanreria.sosapp.interfaces.INotifyResult;
import com.lanreria.sosapp.model.BaseInfo;
import com.lanreria.sosapp.model.ChildrenInfo;
import com.lanreria.sosapp.utils.BaseTask;
import com.lanreria.sosapp.utils.ConnectionUtils;
import com.lanreria.sosapp.utils.DialogUtils;
import com.lanreria.sosapp.utils.TaskCallBack;
import com.sylevan.savemepro.R;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

public class ParentLoginActivity extends BaseActivity implements View.OnClickListener {

	EditText mPhoneNum;
	EditText mAccessCode;
	TextView mTxtError;
	private CheckBox mRemember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_login);
		mPhoneNum = (EditText) findViewById(R.id.edt_phone);
		mAccessCode = (EditText) findViewById(R.id.edt_accesscode);
		mTxtError = (TextView) findViewById(R.id.txt_error);
		mRemember = (CheckBox) findViewById(R.id.cb_remember);
		findViewById(R.id.btn_login).setOnClickListener(this);

		askInstallGooglePlayIfNeed();
		// Runs after the Play services prompt, and finishes this screen when an account is saved,
		// so a returning parent never sees the form.
		startMapActivityIfLogined(this);
	}

	private void askInstallGooglePlayIfNeed() {
		if (!ConnectionUtils.servicesConnected(this)) {
			DialogUtils.showDialogAskInstallGooglePlay(this);
		}
	}

	private void startMapActivityIfLogined(Context c) {
		if (Config.getAccountInfo(c) != null) {
			startActivity(new Intent(c, MapActivity.class));
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			// The login button checks Play services again because the earlier prompt could have
			// been dismissed.
			if (!ConnectionUtils.servicesConnected(this)) {
				DialogUtils.showDialogAskInstallGooglePlay(this);
			} else {
				login(this, mPhoneNum.getText().toString(), mAccessCode.getText().toString());
			}
		}
	}

	private void resetTextField() {
		mPhoneNum.setText("");
		mAccessCode.setText("");
	}

	private void login(final Context c, final String parentNum, final String accessCode) {
		// Both fields are required. Otherwise the else branch names the missing one.
		if (!TextUtils.isEmpty(parentNum) && !TextUtils.isEmpty(accessCode)) {
			// The fields are cleared before the request, so they stay blank even when the login
			// fails.
			resetTextField();
			showLoadingDialog(c.getString(R.string.login));

			new BaseTask.SimpleTask<Void, BaseInfo>(c) {

				@Override
				protected BaseInfo doInBackground(Void... v) {
					BaseInfo info = null;
					try {
						info = ServerApi.getInstance(getContext()).login(parentNum, accessCode);
					} catch (IOException e) {
						e.printStackTrace();
						// The exception is passed to fail and null is returned.
						fail(e);
					}

					return info;
				}
			}.excuteWithTimeout(new TaskCallBack.SimplestTaskCallback<BaseInfo>() {

				@Override
				public void onSuccess(BaseInfo result) {
					hideDialog();
					// An IOException goes to onFail. A rejected or unreadable reply shows the
					// wrong-code message.
					if (result != null && ((ChildrenInfo) result).isSuccess()) {
						ChildrenInfo info = (ChildrenInfo) result;
						List<String> numbers = info.getChildNums();

						boolean isSuccess = false;
						// More than one child needs a choice, and the map opens from the dialog's
						// result.
						if (numbers.size() > 1) {
							isSuccess = true;
							DialogUtils.showDialogChooseChild(c, numbers, new INotifyResult<String>() {

								@Override
								public void onResult(String... objects) {
									startActivityMap(c, objects[0]);
								}
							});
						} else if (numbers.size() == 1) {
							isSuccess = true;
							// The context only builds the intent. startActivityMap starts it and
							// finishes this activity.
							startActivityMap(getApplicationContext(), numbers.get(0));
						} else {
							isSuccess = false;
							Toast.makeText(c, R.string.do_not_find_any_children_desc, Toast.LENGTH_LONG).show();
						}

						// Saving needs both a found child and the ticked checkbox, so a login with
						// no children is never remembered.
						if (isSuccess && mRemember.isChecked()) {
							saveListNumber(numbers);
							Config.saveAccountInfo(c, parentNum, accessCode);
						}
					} else {
						mTxtError.setText(R.string.wrong_access_code);
					}
				}

				@Override
				public void onFail(Throwable err) {
					super.onFail(err);
					Toast.makeText(c, String.format(getString(R.string.login_failed_with_error), err.getMessage()), Toast.LENGTH_LONG).show();
					hideDialog();
				}

			}, ServerApi.TIME_OUT);
		} else {
			// When both fields are empty, the parent phone is named first.
			boolean isParentNumEmpty = TextUtils.isEmpty(parentNum);
			Toast.makeText(c, String.format(getString(R.string.please_enter_s), isParentNumEmpty ? getString(R.string.parent_phone) : getString(R.string.access_code)), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Writes the numbers in order as a JSON array, the format MapActivity.getListNumber parses.
	 */
	private void saveListNumber(List<String> nums) {
		JSONArray array = new JSONArray();
		for (String num : nums) {
			array.put(num);
		}

		Config.saveJsonNumbers(this, array.toString());
	}

	private void startActivityMap(Context c, String childPhone) {
		Intent intent = new Intent(c, MapActivity.class);
		intent.putExtra(getString(R.string.extra1), childPhone);
		startActivity(intent);
		// Finishing removes the login screen from the back stack.
		finish();
	}

}
