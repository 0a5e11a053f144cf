/*
 * Wraps AsyncTask so background work reports through a TaskCallBack instead of overriding the
 * UI-thread hooks. A subclass's doInBackground calls fail() to record an error. onPostExecute then
 * reads that flag and calls either onFail or onSuccess, followed in both cases by onComplete. The
 * timeout helpers start a task and post a delayed check on the calling thread; if the task has not
 * finished by then, the check cancels it and reports a "timeout" failure instead. mIsDone and
 * mIsFailed back the isDone, isFailed and isRunning queries.
 */
package com.lanreria.sosapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

public abstract class BaseTask<Params, Report, Result> extends AsyncTask<Params, Report, Result>{
	protected TaskCallBack<Report, Result> mCallback;
	private Context mContext = null;
	private Throwable mError = null;
	private boolean mIsFailed = false;
	private boolean mIsDone = false;
	
	/**
	 * The context is kept for the task's lifetime and is what fail(int) uses to resolve string
	 * resources.
	 */
	protected BaseTask(Context context) {
		this.mContext = context;
	}
	protected Context getContext() {
		return mContext;
	}
	
	public final BaseTask<Params, Report, Result> setCallback(final TaskCallBack<Report, Result> callback){
		this.mCallback = callback;
		return this;
	}
	
	@SuppressWarnings("unused")
    @Override
	protected void onProgressUpdate(Report... values) {
		// Only the first value of each progress batch reaches onReport.
		if(mCallback != null)
			mCallback.onReport(values[0]);
	}
	

	@Override
	final protected void onPostExecute(Result result) {
		// Set before the callbacks so isDone() is already true inside them and a pending timeout
		// check treats the task as finished.
		this.mIsDone = true;
		if(!isCancelled() && mCallback != null) {
			// On failure the result computed by doInBackground is dropped and onComplete receives
			// null.
			if(mIsFailed) {
				mCallback.onFail(mError);
				mCallback.onComplete(null);
			}
			else {
				mCallback.onSuccess(result);
				mCallback.onComplete(result);
			}
		}
	}
	
	
	protected final void fail(int msgResId) {
		fail(mContext.getString(msgResId));
	}
	
	
	protected final void fail(String message){
		fail(new Throwable(message));
	}
	
	
	protected final void fail(Throwable ex){
		// Only records the error; nothing is reported until onPostExecute, and doInBackground
		// keeps running until it returns.
		this.mIsFailed = true;
		this.mError = ex;
	}

	public boolean isFailed(){
		return this.mIsFailed;
	}

	public boolean isDone() {
		return this.mIsDone;
	}

	/**
	 * Turns false as soon as fail() is called, even while doInBackground is still working, or once
	 * the task is cancelled, which skips onPostExecute.
	 */
	public boolean isRunning() {
		return !isDone() && !isFailed() && !isCancelled();
	}

	@SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
	public void myExcute(Params...params) {
		// From API 11 plain execute() runs tasks one at a time on a serial executor, so the thread
		// pool is used to let tasks run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,	params);
		} else {
			execute(params);
		}
	}

	public void excuteWithTimeout(final TaskCallBack<Report, Result> callback,
			long timeOut, Params... params) {
		// Replaces any callback set earlier through setCallback.
		mCallback = callback;
		myExcute(params);
		// The Handler binds to the calling thread's Looper, so this must be called from such a
		// thread; the check runs timeOut milliseconds later, e.g. 5000 gives five seconds.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Cancelling stops onPostExecute from running, so the caller hears this timeout
				// failure rather than the normal outcome.
				if (!isDone() && !isCancelled()) {
					cancel(true);
					callback.onFail(new RuntimeException("timeout"));
					callback.onComplete(null);
				}
			}
		}, timeOut);
	}

	public static <Params, Result> void excuteWithTimeout(
			final BaseTask<Params, ?, ?> task,
			final TaskCallBack.SimpleTaskCallback<Result> callback,
			long timeOut, Params... params) {
		// Runs on the default executor, and the callback given here is called only on timeout; the
		// results of a normal run go to the task's own callback.
		task.execute(params);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!task.isDone() && !task.isCancelled()) {
					task.cancel(true);
					callback.onFail(new RuntimeException("timeout"));
					callback.onComplete(null);
				}
			}
		}, timeOut);
	}

	public void excuteWithTimeout(final BaseTask<Params, ?, ?> task,
			long timeOut, Params... params) {
		task.execute(params);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!(task.isDone()) && !task.isCancelled()) {
					task.cancel(true);
					// The timeout is reported to this object's callback, not to the callback of
					// the task passed in.
					mCallback.onFail(new RuntimeException("Timeout"));
					mCallback.onComplete(null);
				}
			}
		}, timeOut);
	}

	public static class ExcutorHelper{
		@SuppressLint("NewApi")
		public static <P> void executeParallel(AsyncTask<P, ?, ?> task, P... params){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,	params);
			} else {
				task.execute(params);
			}
		}
	}
	
	/**
	 * Fixes the progress type to Void, for tasks that never publish progress.
	 */
	public static abstract class SimpleTask<Params, Result> extends BaseTask<Params, Void, Result>{
		protected SimpleTask(Context context) {
			super(context);
		}
	}
	
	public static abstract class LoadImageTask<Params, Result> extends BaseTask<Params, Void, Result>{
		/**
		 * The target view kept for subclasses; it can be replaced later with setImageView.
		 */
		private ImageView mImageView;

		protected LoadImageTask(Context context, ImageView img) {
			super(context);
			setImageView(img);
		}
		
		public void setImageView(ImageView mImageView) {
			this.mImageView = mImageView;
		}
		
		public ImageView getImageView() {
			return mImageView;
		}
	}

}
