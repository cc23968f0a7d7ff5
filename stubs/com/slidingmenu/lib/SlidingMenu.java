// Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no package registry serves.
// It keeps only what this app calls: a menu view behind the content, shown by showMenu and
// hidden again by showContent. It does not slide or animate.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the content view and, behind it, the menu view. While the menu shows, the content is
 * hidden, so the menu takes the whole screen and receives the taps.
 */
public class SlidingMenu extends FrameLayout {

	private View content;

	private View menu;

	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * Replaces the content view, which lies over the menu.
	 */
	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		updateVisibility();
	}

	/**
	 * Replaces the menu view, which lies behind the content.
	 */
	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		updateVisibility();
	}

	/**
	 * Shows the menu. The stand-in does not animate, so animate is not used.
	 */
	public void showMenu(boolean animate) {
		menuShowing = true;
		updateVisibility();
	}

	/**
	 * Hides the menu and shows the content again.
	 */
	public void showContent() {
		menuShowing = false;
		updateVisibility();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	private void updateVisibility() {
		if (menu != null) {
			menu.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
		}
		if (content != null) {
			// Unlike the library, which slides the content aside, this stub hides it.
			content.setVisibility(menuShowing ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
