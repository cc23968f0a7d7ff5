/*
 * Snaps a vertically scrolled exercise page toward whole screen-height pages and switches the
 * fragment's image between blurred and clear as the content moves. onTouch records where a touch
 * went down and, on move, sets blur and opacity from the scroll middle. On a mostly vertical
 * release it starts an overshoot Scroller toward the nearest page and posts task, which advances
 * the scroller and updates the image mode, reposting itself until the scroller finishes. The
 * fragment passed in must be a BasePageFragment, since every image call casts to it. Horizontal
 * releases call onSwipeLeft or onSwipeRight, which do nothing here.
 */
package com.sollador.noffs2.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.actionbarsherlock.app.SherlockFragment;
import com.sollador.noffs2.BasePageFragment;
import com.sollador.noffs2.util.Logger;

public class OnSwipeTouchListener implements View.OnTouchListener {

	private float downXValue;
	private float downYValue;

	private ScrollView mScrollView;
	private ViewGroup mContentView;

	private Scroller scroller;
	private Runnable task;
	private SherlockFragment fragment;

	public OnSwipeTouchListener(final SherlockFragment aFragment, ScrollView aScrollView, ViewGroup aContentView) {
		fragment = aFragment;
		mScrollView = aScrollView;
		mContentView = aContentView;
		scroller = new Scroller(mScrollView.getContext(), new OvershootInterpolator());
		task = new Runnable() {
			public void run() {
				Logger.w("Task executed");
				scroller.computeScrollOffset();
				if (isScrollUp()) {
					((BasePageFragment)aFragment).setImageMode(BasePageFragment.ImageMode.IMAGE_MODE_BLURRED);
				} else {
					((BasePageFragment)aFragment).setImageMode(BasePageFragment.ImageMode.IMAGE_MODE_CLEAR);
					((BasePageFragment)aFragment).opaqueExerciseImage(255);
				}
				if (!scroller.isFinished()) {
					mScrollView.post(this);
				}
			}
		};
	}

	private boolean isScrollUp() {
		int contentTop = mContentView.getPaddingTop();
		int currScrollY = mScrollView.getScrollY();
		// True once the scroll reaches a quarter of the top padding; with padding 800 that means
		// scrollY of 200 or more.
		return currScrollY >= (contentTop / 4);
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}
	/**
	 * Remembers the last mode set, so setImageMode is called only when the scroll middle crosses
	 * -150.
	 */
	private boolean isCurrentlyBlurred = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any running snap and its pending task are cancelled, so a new touch stops the previous
		// animation.
		scroller.forceFinished(true);
		mScrollView.removeCallbacks(task);
		int displayHeight = mScrollView.getHeight();
		int contentTop = mContentView.getPaddingTop();
		int contentBottom = mContentView.getHeight() - mContentView.getPaddingBottom();
		int lastPageTop = contentBottom - displayHeight;
		int currScrollY = mScrollView.getScrollY();
		// Middle of the visible window relative to where content starts; with height 1000, scrollY
		// 200 and padding 800 it is 500 + 200 - 800 = -100.
		int currScrollMiddleY = (displayHeight / 2) + currScrollY - contentTop;

		Logger.w("currScrollY", currScrollY + "::::" + displayHeight + "::::" + contentTop + "::::" + (contentTop + lastPageTop) + "::::" + mScrollView.getMaxScrollAmount());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downXValue = event.getX();
			downYValue = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			float currentX = event.getX();
			float currentY = event.getY();
			Logger.w("onTouch - up");

			// The release counts as horizontal only when the x distance exceeds the y distance;
			// ties go to the vertical branch.
			if (Math.abs(downXValue - currentX) > Math.abs(downYValue - currentY)) {
				if (downXValue < currentX) {
					onSwipeRight();
				}
				if (downXValue > currentX) {
					onSwipeLeft();
				}
			} else {
				// Integer division truncates toward zero; with middle 1400 and height 1000 the
				// page is 1, so its top is contentTop + 1000, and any middle from -999 to 999
				// gives page 0.
				int nextPage = currScrollMiddleY / displayHeight;
				int nextPageTop = contentTop + (nextPage * displayHeight);

				Logger.w("0," + currScrollY + ",0," + (Math.max(Math.min(lastPageTop, nextPageTop), contentTop) - currScrollY) + "," + 500);
				// The target is clamped between contentTop and lastPageTop, and the delta is
				// target minus current, animated over 500 ms.
				scroller.startScroll(0, currScrollY, 0, Math.max(Math.min(lastPageTop, nextPageTop), contentTop) - currScrollY, 500);

				mScrollView.post(task);
				// Consuming the release here keeps the ScrollView from applying its own fling;
				// every other case returns false and lets it handle the event.
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			Logger.w("onTouch - move");
			setBlurAndOpacity(currScrollMiddleY);
			break;
		}
		}
		return false;
	}

	/**
	 * Blurs the image and lowers its opacity as the content layers are moved up.
	 */
	private void setBlurAndOpacity(int currScrollMiddleY) {
		// Blurs once the scroll middle rises above -150 and clears again at -150 or below.
		if(!isCurrentlyBlurred && currScrollMiddleY > -150){
			((BasePageFragment)fragment).setImageMode(BasePageFragment.ImageMode.IMAGE_MODE_BLURRED);
			isCurrentlyBlurred = true;

		}else if(isCurrentlyBlurred && currScrollMiddleY <=  -150){
			isCurrentlyBlurred = false;
			((BasePageFragment)fragment).setImageMode(BasePageFragment.ImageMode.IMAGE_MODE_CLEAR);
		}

		// Opacity steps: a middle of -180 gives 150, -120 gives 100, -50 gives 50, while exactly
		// -150, exactly -100 or anything at or below -200 keeps 255.
		int opacity = 255;
		if(currScrollMiddleY > -200 && currScrollMiddleY < -150){
			opacity = 150;
		}else if(currScrollMiddleY > -150 && currScrollMiddleY < -100){
			opacity = 100;
		}else if(currScrollMiddleY > -100){
			opacity = 50;
		}
		((BasePageFragment)fragment).opaqueExerciseImage(opacity);
	}
}
