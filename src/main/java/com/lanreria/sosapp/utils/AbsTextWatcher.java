/*
 * Gives beforeTextChanged and afterTextChanged empty bodies, so a subclass writes only
 * onTextChanged, which it must still implement.
 */
package com.lanreria.sosapp.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher whose subclasses implement only onTextChanged.
 */
public abstract class AbsTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
