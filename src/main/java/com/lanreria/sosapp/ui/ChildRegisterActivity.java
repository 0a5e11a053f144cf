/*
 * Collects the child's phone number, stores it through Config.setChildPhone and returns RESULT_OK;
 * an empty field keeps the screen open with no result set.
 */
package com.lanreria.sosapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanreria.sosapp.Config;
import com.sylevan.savemepro.R;

public class ChildRegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText mPhoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_register);

		findViewById(R.id.btn_reg).setOnClickListener(this);
		mPhoneNum = (EditText) findViewById(R.id.edt_phone);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_reg) {
			if (!TextUtils.isEmpty(mPhoneNum.getText().toString())) {
				Config.setChildPhone(this, mPhoneNum.getText().toString());
				// Leaving any other way returns RESULT_CANCELED, which closes ChildManageActivity.
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
