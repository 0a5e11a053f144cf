package com.lanreria.sosapp.interfaces;

/**
 * Passes results back from a dialog. A call with no values has its own meaning for each caller.
 */
public interface INotifyResult<T> {
	void onResult(T... objects);
}
