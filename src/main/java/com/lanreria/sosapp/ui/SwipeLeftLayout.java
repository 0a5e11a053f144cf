/*
 * A row container that slides its top content left to uncover a button behind it. Child 0 is
 * pinned to the right edge at its measured width, and child 1 is laid out from the left and moved
 * only by translationX. onTouchEvent drags child 1 with the finger. On lift or cancel it snaps
 * open if child 1 moved past half the button width, or closed otherwise. A fling seen by the
 * GestureDetector opens or closes it by direction instead. mIsExpanded records the state and
 * decides whether touches over the uncovered button reach the children.
 */
package com.lanreria.sosapp.ui;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class SwipeLeftLayout extends FrameLayout implements GestureDetector.OnGestureListener {

	private int mWidth;
	/**
	 * Width of child 0, which is also how far child 1 slides when expanded.
	 */
	private int mWidthDelBtn;
	private int mHeight;
	private boolean mIsExpanded = false;
	private boolean mDown = false;
	/**
	 * X of the drag's first touch. Each move measures its offset from here.
	 */
	private int mDownX;
	private int mDeltaX;
	/**
	 * Set by onFling and cleared by reset, so the lift handling knows a fling animation already
	 * started.
	 */
	private boolean mIsOnFling = false;
	private GestureDetector mGesture;
	private int mActivePointerId;

	public SwipeLeftLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This view is the listener, so the detector reports flings back to onFling.
		mGesture = new GestureDetector(context, this);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();

		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (i == 0) {
				mWidthDelBtn = v.getMeasuredWidth();
				// Child 0 is right-aligned at its measured width. Every child gets the full
				// height.
				v.layout(mWidth - mWidthDelBtn, 0, mWidth, mHeight);
			} else {
				v.layout(0, 0, v.getMeasuredWidth(), mHeight);
			}

		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes every touch except one on the uncovered button while expanded.
		return analyseView(ev);
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onTouchEvent(MotionEvent e) {
		// The detector sees the event first, so onFling can set mIsOnFling before the ACTION_UP
		// case below reads it.
		mGesture.onTouchEvent(e);
		View v;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			captureFirstTouch(e);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded start takes this event as the start, and the drag measures
			// from here.
			if (!mDown) {
				captureFirstTouch(e);
			} else {
				v = getChildAt(1);
				int currentX = 0;
				try {
					// If the tracked pointer cannot be found, the exception is printed and this
					// move is skipped.
					currentX = (int) MotionEventCompat.getX(e, MotionEventCompat.findPointerIndex(e, mActivePointerId));
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
					break;
				}
				mDeltaX = currentX - mDownX;
				// With a 120-pixel button, a collapsed row dragged 50 left gets translation -50,
				// and an expanded row dragged 30 right gets -90. Moves of a full button width or
				// more, or in the other direction, leave the last position.
				if (mDeltaX <= 0 && Math.abs(mDeltaX) < mWidthDelBtn && !mIsExpanded) {
					setTranslationX(v, mDeltaX);
				} else if (mDeltaX > 0 && Math.abs(mDeltaX) < mWidthDelBtn && mIsExpanded) {
					setTranslationX(v, mDeltaX - mWidthDelBtn);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A cancel snaps the row back as a lift does. A fling has already started its own
			// animation in onFling, so the snap is skipped here. reset clears the flag.
			if (!mIsOnFling) {
				v = getChildAt(1);
				animateToOrginalPosition(v);
			}
			reset();
			break;
		default:
			break;
		}

		// Always consumes the event so later moves and the lift keep coming here.
		return true;
	}

	@SuppressLint("NewApi")
	private void setTranslationX(View v, float x) {
		// HONEYCOMB and later set the view property directly. Older versions go through
		// ViewHelper.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v.setTranslationX(x);
		} else {
			ViewHelper.setTranslationX(v, x);
		}
	}

	@SuppressLint("NewApi")
	private float getTranslationX(View v) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? v.getTranslationX() : ViewHelper.getTranslationX(v);
	}

	@SuppressLint("NewApi")
	private void animateTranslationX(View v, float x) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Slides over 200 ms and requests a layout when the animation ends.
			v.animate().translationX(x).setDuration(200).start();
			v.animate().setListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					requestLayout();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		} else {
			// Before HONEYCOMB the same 200 ms slide runs as an ObjectAnimator on "translationX".
			ObjectAnimator anim = ObjectAnimator.ofFloat(v, "translationX", x);
			anim.setDuration(200);
			anim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
				}

				@Override
				public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
				}

				@Override
				public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {
					requestLayout();
				}

				@Override
				public void onAnimationCancel(com.nineoldandroids.animation.Animator arg0) {
				}
			});
			anim.start();
		}
	}

	boolean analyseView(MotionEvent e) {
		// If expanded, a touch on the exposed delete button goes to the children
		if (e.getX() > mWidth - mWidthDelBtn && mIsExpanded) {
			return false;
		}

		return true;
	}

	@SuppressLint("NewApi")
	void expand(View v) {
		// The flag flips at once, not when the animation ends, so touches right after already see
		// the new state.
		animateTranslationX(v, -mWidthDelBtn);
		mIsExpanded = true;
	}

	@SuppressLint("NewApi")
	void collapse(View v) {
		animateTranslationX(v, 0);
		mIsExpanded = false;
	}

	@SuppressLint("NewApi")
	void animateToOrginalPosition(View v) {
		float delta = Math.abs(getTranslationX(v));
		Log.e("SwipeLeftLayout", "action up");
		// The button width is halved with integer division. With a width of 121 the cutoff is 60,
		// so |translation| 70 expands and 50 collapses.
		if (delta > mWidthDelBtn / 2) {
			expand(v);
		} else {
			collapse(v);
		}
	}

	private void captureFirstTouch(MotionEvent e) {
		mDownX = (int) e.getX();
		// Keeps the first pointer's id so moves track the same finger.
		mActivePointerId = e.getPointerId(0);
		mDown = true;
	}

	private void reset() {
		mDownX = 0;
		mDown = false;
		mIsOnFling = false;
	}

	public boolean isExpanded() {
		return mIsExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		// Changes only the flag. Child 1 is not moved.
		this.mIsExpanded = isExpanded;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		mIsOnFling = true;
		// Only the direction counts: a fling that ends left of its start expands and any other
		// collapses, whatever the speed.
		if (e1.getX() > e2.getX()) {
			expand(getChildAt(1));
		} else {
			collapse(getChildAt(1));
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
