package com.sollador.noffs2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView that let's you listener to height changes
 * 
 */
public class WebViewWithHeight extends WebView {

	/**
	 * Interface that listens for height changes
	 * 
	 */
	public interface HeightListener {

		/**
		 * Height of the WebView changed
		 * @param height new height
		 */
		void onHeightChanged(int height);
	}

	/**
	 * Duplicates are kept, so a listener added twice is called twice; removeHeightListener drops
	 * one occurrence per call.
	 */
	private List<HeightListener> listeners = new ArrayList<HeightListener>();


	public WebViewWithHeight(Context context) {
		super(context);
	}

	public WebViewWithHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewWithHeight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public WebViewWithHeight(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}
	
	/**
	 * Add a HeightListener
	 * @param listener listener to add
	 */
	public void addHeightListener(HeightListener listener) {
		listeners.add(listener);
	}
	/**
	 * Remove HeightListener
	 * @param listener listener to remove
	 */
	public void removeHeightListener(HeightListener listener) {
		listeners.remove(listener);
	}
	
	/** {@inheritDoc} */
	public void invalidate() {
		super.invalidate();
		// Listeners fire on every invalidate, not only when the height really changes, and never
		// while content height is 0.
		if(getContentHeight() > 0) {
			// Iterates over a copy, so a listener may remove itself from inside its callback.
			for (HeightListener listener : new ArrayList<HeightListener>(listeners)) {
				listener.onHeightChanged(getContentHeight());
			}
		}

	}
}
