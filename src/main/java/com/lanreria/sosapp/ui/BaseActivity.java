/*
 * Base activity that removes the window title and offers a shared progress dialog. Subclasses call
 * showLoadingDialog before work and hideDialog after it, since mDialog stays null until the first
 * show.
 */
package com.lanreria.sosapp.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;

import com.sylevan.savemepro.R;

public class BaseActivity extends Activity {
	protected ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	void showLoadingDialog() {
		showLoadingDialog(getString(R.string.loading));
	}

	void showLoadingDialog(String msg) {
		mDialog = ProgressDialog.show(this, "", msg);
	}

	void hideDialog() {
		mDialog.dismiss();
	}
}
