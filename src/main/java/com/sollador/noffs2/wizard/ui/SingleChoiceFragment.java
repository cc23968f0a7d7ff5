/*
 * Shows a single-choice wizard page as a list and writes the tapped choice's value into the page's
 * data. create puts the page key into the arguments, and onCreate reads it back. The host
 * activity, checked in onAttach, supplies the page for that key. onCreateView copies the page's
 * choices, builds the adapter and posts a task that checks the row matching the stored selection.
 * A tap stores the value under "_", redraws the rows so the selected one is recolored, and
 * notifies the page.
 */
package com.sollador.noffs2.wizard.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.sollador.noffs2.R;
import com.sollador.noffs2.wizard.model.ChoiceItem;
import com.sollador.noffs2.wizard.model.Page;
import com.sollador.noffs2.wizard.model.SingleFixedChoicePage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SingleChoiceFragment extends SherlockListFragment {

	private static final String ARG_KEY = "key";

	private PageFragmentCallbacks mCallbacks;
	private String mKey;
	private Page mPage;
	private List<ChoiceItem> mChoices;

	private ChoiceAdapter adapter;

	/**
	 * The key travels in the arguments Bundle, so it is still available when the fragment is
	 * recreated through the empty constructor.
	 */
	public static SingleChoiceFragment create(String key) {
		Bundle args = new Bundle();
		args.putString(ARG_KEY, key);

		SingleChoiceFragment fragment = new SingleChoiceFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public SingleChoiceFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		mKey = args.getString(ARG_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needs mCallbacks from onAttach, which the lifecycle runs before onCreateView. The page
		// must be a SingleFixedChoicePage, or the cast throws.
		mPage = mCallbacks.onGetPage(mKey);
		SingleFixedChoicePage fixedChoicePage = (SingleFixedChoicePage) mPage;

		mChoices = new ArrayList<ChoiceItem>();
		for (int i = 0; i < fixedChoicePage.getOptionCount(); i++) {
			mChoices.add(fixedChoicePage.getOptionAt(i));
		}

		View rootView = inflater.inflate(R.layout.fragment_page, container,
				false);
		final ListView listView = (ListView) rootView
				.findViewById(android.R.id.list);

		adapter = new ChoiceAdapter(getActivity(), mChoices);

		setListAdapter(adapter);
		listView.setSelector(android.R.color.transparent);

		// Pre-select currently selected item.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Runs later on this thread's looper, after the view is returned. A stored value
				// that matches no choice leaves every row unchecked.
				String selection = mPage.getData().getString("_");
				for (int i = 0; i < mChoices.size(); i++) {
					if (mChoices.get(i).getValue().equals(selection)) {
						listView.setItemChecked(i, true);
						break;
					}
				}
			}
		});

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails at attach time if the host cannot supply pages by key, rather than later in
		// onCreateView.
		if (!(activity instanceof PageFragmentCallbacks)) {
			throw new ClassCastException(
					"Activity must implement PageFragmentCallbacks");
		}

		mCallbacks = (PageFragmentCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that the detached fragment keeps no reference to the activity.
		mCallbacks = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Stores the value, then redraws the rows so getView recolors the selected one, then has
		// the page report the change.
		mPage.getData().putString("_",
				((ChoiceItem) getListAdapter().getItem(position)).getValue());
		adapter.notifyDataSetChanged();
		mPage.notifyDataChanged();
	}

	private class ChoiceAdapter extends ArrayAdapter<ChoiceItem> {

		/**
		 * Held weakly. getView calls get() without a null check, so it assumes the activity is
		 * still alive while rows are drawn.
		 */
		private final WeakReference<Activity> activity;
		private final List<ChoiceItem> rows;
		/**
		 * One holder is shared by all rows and only serves as scratch space inside getView.
		 */
		private ViewHolder holder = new ViewHolder();


		private ChoiceAdapter(Activity context, List<ChoiceItem> rows) {
			super(context, R.layout.exercise_wizard_item, rows);
			this.activity = new WeakReference<Activity>(context);
			this.rows = rows;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ChoiceItem row = rows.get(position);
			// Inflates a new row on every call and ignores convertView.
			View rowView = activity.get().getLayoutInflater().inflate(R.layout.exercise_wizard_item, null);

			holder.label = (TextView) rowView.findViewById(R.id.item);
			holder.label.setText(row.getLabel());
			holder.label.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf"));

			// Only the row whose value equals the stored selection gets the highlight color. The
			// other rows keep the layout's default because each row is freshly inflated.
			if(row.getValue().equals(mPage.getData().getString("_"))){
				holder.label.setTextColor(activity.get().getResources().getColor(R.color.wizard_selected_item));
			}

			return rowView;
		}

		private class ViewHolder {
			TextView label;
		}
	}
}
