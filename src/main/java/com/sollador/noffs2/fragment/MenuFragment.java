/*
 * Builds a fixed navigation list of section headers, in-app screens and external app launchers,
 * and acts on taps. onActivityCreated fills the shared rows list through createMenu and binds it
 * to a RowMenuAdapter. onListItemClick reads that same list by the tapped position, so list order
 * and adapter order must stay identical. Item rows that carry a fragment class are instantiated by
 * name and handed to MainActivity.switchContent. Launcher rows open the installed app or its store
 * page, and header rows do nothing on tap.
 */
package com.sollador.noffs2.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollador.noffs2.ExerciseLibraryFragment;
import com.sollador.noffs2.ExercisePagerFragment;
import com.sollador.noffs2.MainActivity;
import com.sollador.noffs2.R;
import com.sollador.noffs2.adapter.RowMenuAdapter;
import com.sollador.noffs2.domain.AppMenuItem;
import com.sollador.noffs2.domain.AppMenuItemType;
import com.sollador.noffs2.domain.AppMenuLauncherItem;
import com.sollador.noffs2.domain.AppMenuRow;
import com.sollador.noffs2.domain.AppMenuSectionHeader;
import com.sollador.noffs2.mealbuilder.fragment.MealBuilderFragment;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends ListFragment {

	/**
	 * Shared between menu building and click handling; the adapter and the click handler index
	 * this one list, so a row's position here is its position on screen.
	 */
	List<AppMenuRow> rows = new ArrayList<AppMenuRow>();
	private AppMenuItem authMenuItem;
	private AppMenuItem prescriptionMenuItem;
    private ArrayAdapter<AppMenuRow> adapter;	

	/**
	 * Fills the shared rows field anew; onListItemClick indexes that same list by position.
	 */
	private List<AppMenuRow> createMenu() {
		// Clearing first keeps a second onActivityCreated call from appending a duplicate set of
		// rows.
		rows.clear();
		// Resulting positions: 0 is a header, 1 to 5 open screens, 6 is a header, and 7 to 9
		// launch apps, so a tap at position 7 reaches the first launcher.
		rows.add(createHeader("MAIN MENU", true));
		rows.add(createRow("Strength Series", null, ExercisePagerFragment.class, true));
		rows.add(createRow("Exercise Library", null, ExerciseLibraryFragment.class, true));
		rows.add(createRow("Meal Builder", null, MealBuilderFragment.class, true));
		rows.add(createRow("Learn", null, LearnListFragment.class, true));
		rows.add(createRow("Feedback", null, SupportFragment.class, false));
		rows.add(createHeader("OTHER APPS", true));
		rows.add(createAppLauncher("Endurance", "btn_install", "com.sollador.noffs2.endurance", true));
		rows.add(createAppLauncher("Sandbag", "btn_install", "com.sollador.noffs2.sandbag", true));
		rows.add(createAppLauncher("Operational", "btn_install", "com.sollador.noffs", true));
		return rows;
	}

	@SuppressWarnings("rawtypes")
	private AppMenuItem createRow(String name, String icon, Class fragmentClass, boolean showLine) {
		AppMenuItem item = new AppMenuItem();
		item.setTitle(name);
		item.setIconName(icon);
		item.setShowLineSeparator(showLine);
		if (fragmentClass != null) {
			item.setFragmentClass(fragmentClass.getCanonicalName());
		}
		return item;
	}

	private AppMenuLauncherItem createAppLauncher(String name, String icon, String packageName, boolean showLine) {
		AppMenuLauncherItem launcher = new AppMenuLauncherItem();
		launcher.setTitle(name);
		launcher.setIconName(icon);
		launcher.setShowLineSeparator(showLine);
		launcher.setPackageName(packageName);
		return launcher;
	}

	private AppMenuSectionHeader createHeader(String name, boolean showLine) {
		AppMenuSectionHeader header = new AppMenuSectionHeader();
		header.setLabel(name);
		header.setShowLineSeparator(showLine);
		return header;
	}

	private void launchApp(String packageName) {
		// The package manager returns null when the package has no launch intent, for example when
		// it is not installed, which selects the store branch below.
		Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);                
		if (intent != null) {
			// NEW_TASK starts the other app in its own task rather than on top of this activity's
			// stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			// Not installed, go to GoogleMarket
			Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The market scheme asks the store to open the listing for this package name.
			marketIntent.setData(Uri.parse("market://details?id=" + packageName));
			startActivity(marketIntent); 
		}
	}

	@Override 
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This local name shadows the field but refers to the same list object that createMenu
		// fills.
		List<AppMenuRow> rows = createMenu();
		// Zero height removes the ListView's own dividers; separators are left to each row's
		// showLineSeparator flag.
		getListView().setDividerHeight(0);
		adapter = new RowMenuAdapter<AppMenuRow>(getActivity(), rows);		
		setListAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// ListFragment's getListView in onActivityCreated needs this layout to contain a ListView
		// with the android list id.
		return inflater.inflate(R.layout.menu_list, null); // inflate the layout for this fragment
		
    }
	
	@SuppressLint("InlinedApi")
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Position maps straight into rows because the adapter was built on this same list.
		AppMenuRow appMenuRow = rows.get(position);
		if (appMenuRow.getType() == AppMenuItemType.ITEM) {
			AppMenuItem appMenuItem = (AppMenuItem) rows.get(position);
			if (appMenuItem.getFragmentClass() != null) {
				MainActivity mainActivity = (MainActivity) getActivity();
				// Resets the activity's selected exercise to the first one before any new screen
				// is shown.
				mainActivity.setSelectedExercise(0);
				// Instantiation goes by the stored class name and the class's no-argument
				// constructor.
				Fragment fragment = Fragment.instantiate(getActivity(), appMenuItem.getFragmentClass());
				if (fragment instanceof HtmlFragment) {
					((HtmlFragment) fragment).loadData(getResources(), appMenuItem.getTitle(), appMenuItem.getSource());
				}
			    mainActivity.switchContent(appMenuItem.getTitle(), fragment);			
			    // Returns early so a handled item row does not fall through to the launcher
			    // branch.
			    return;
			}
		} else if (appMenuRow.getType() == AppMenuItemType.APP_ITEM) {
			AppMenuLauncherItem appMenuItem = (AppMenuLauncherItem) appMenuRow;
			launchApp(appMenuItem.getPackageName());
    	}
		
	}
	
	/**
	 * Updates the counts on the two stored items, then notifies the adapter so visible rows redraw
	 * with the new numbers.
	 */
	public void refreshCounts(int authCount, int prescriptionCount) {
		authMenuItem.setCount(authCount);
		prescriptionMenuItem.setCount(prescriptionCount);
		adapter.notifyDataSetChanged();
	}
           
}
