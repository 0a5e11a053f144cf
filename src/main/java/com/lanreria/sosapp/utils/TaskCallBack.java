/*
 * Callback contract for BaseTask covering progress, failure, success, and a final completion call
 * that follows either outcome. The nested abstract classes give empty bodies for the methods a
 * caller often ignores and fix the report type to Void.
 */
package com.lanreria.sosapp.utils;

public interface TaskCallBack<Report, Result> {
	void onReport(Report report);

	void onFail(Throwable exception);

	void onSuccess(Result result);

	void onComplete(Result result);

	public abstract static class SimpleTaskCallback<Result> implements TaskCallBack<Void, Result> {

		@Override
		public void onReport(Void report) {
		}

		@Override
		public void onComplete(Result result) {

		}
	}

	public abstract static class SimplestTaskCallback<Result> implements TaskCallBack<Void, Result> {

		@Override
		public void onReport(Void report) {
		}

		@Override
		public void onFail(Throwable exception) {
		}

		@Override
		public void onComplete(Result result) {

		}
	}

	/**
	 * Leaves only onComplete to implement; BaseTask passes it null on failure or timeout, so it
	 * cannot tell failure from a null result.
	 */
	public abstract static class SimpleTaskCallbackWithoutKnowingState<Result> implements TaskCallBack<Void, Result> {

		@Override
		public void onReport(Void report) {
		}

		@Override
		public void onFail(Throwable exception) {
		}

		@Override
		public void onSuccess(Result result) {

		}
	}
}
