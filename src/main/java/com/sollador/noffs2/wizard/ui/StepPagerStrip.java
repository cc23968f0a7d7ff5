package com.sollador.noffs2.wizard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollador.noffs2.R;

/**
 * Draws one tab per wizard step across its width: the steps before the current one in a faded
 * selected colour, the current one in the selected colour and the steps after it in the next
 * colour. A tap on a tab reports that tab's position.
 */
public class StepPagerStrip extends View {

	/**
	 * The gap between two tabs, in dp.
	 */
	private static final float TAB_GAP_DP = 4;

	private final Paint mSelectedPaint = new Paint();
	private final Paint mDonePaint = new Paint();
	private final Paint mNextPaint = new Paint();

	private final float mTabGap;

	private int mPageCount;
	private int mCurrentPage;

	private OnPageSelectedListener mOnPageSelectedListener;

	public interface OnPageSelectedListener {
		void onPageStripSelected(int position);
	}

	public StepPagerStrip(Context context) {
		this(context, null);
	}

	public StepPagerStrip(Context context, AttributeSet attrs) {
		super(context, attrs);

		mSelectedPaint.setColor(getResources().getColor(R.color.step_pager_selected_tab_color));
		mDonePaint.setColor(getResources().getColor(R.color.step_pager_selected_tab_color));
		// Half as opaque as the current tab.
		mDonePaint.setAlpha(mDonePaint.getAlpha() / 2);
		mNextPaint.setColor(getResources().getColor(R.color.step_pager_next_tab_color));

		// dp to px: 4dp at density 2.0 is 8px.
		mTabGap = TAB_GAP_DP * getResources().getDisplayMetrics().density;
	}

	public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
		mOnPageSelectedListener = onPageSelectedListener;
	}

	public void setPageCount(int count) {
		mPageCount = count;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
		invalidate();
	}

	/**
	 * The width of one tab: the width inside the padding, less the gaps, shared by the tabs.
	 */
	private float getTabWidth() {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		// For example, 300px inside the padding with 4 pages and an 8px gap gives (300 - 3 * 8) /
		// 4 = 69px per tab.
		return (width - (mPageCount - 1) * mTabGap) / mPageCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no pages getTabWidth would divide by zero.
		if (mPageCount == 0) {
			return;
		}

		float tabWidth = getTabWidth();
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();
		for (int i = 0; i < mPageCount; i++) {
			float left = getPaddingLeft() + i * (tabWidth + mTabGap);
			Paint paint = i < mCurrentPage ? mDonePaint : (i == mCurrentPage ? mSelectedPaint : mNextPaint);
			canvas.drawRect(left, top, left + tabWidth, bottom, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPageCount == 0) {
			// With no tabs, touches get the plain View handling.
			return super.onTouchEvent(event);
		}

		// The down event is taken so that the up event, which picks the tab, comes here too.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// A tab and the gap after it form one slot, so a tap in a gap counts as the tab to its
			// left. With 69px tabs and 8px gaps, x = 150 gives 150 / 77 = 1.
			int position = (int) ((event.getX() - getPaddingLeft()) / (getTabWidth() + mTabGap));
			// Clamped so a tap in the padding still names a real tab.
			position = Math.max(0, Math.min(mPageCount - 1, position));
			performClick();
			if (mOnPageSelectedListener != null) {
				mOnPageSelectedListener.onPageStripSelected(position);
			}
		}
		// Every event is consumed while there are tabs.
		return true;
	}
}
