package com.sollador.noffs2.fragment;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sollador.noffs2.R;

/**
 * Swaps the fragment that an activity shows in its content frame.
 */
public class FragmentHelper {

	/**
	 * The activity's layout must hold R.id.content_frame.
	 */
	public static void navigate(SherlockFragmentActivity activity, Fragment fragment) {
		// Whatever fragment the frame held is removed. With no back stack entry, back does not
		// return to it.
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.commit();
	}
}
