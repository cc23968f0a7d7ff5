/*
 * Shows the Learn menu: a list of three entries, Introduction, Guided Tour and Nutrition, each
 * paired with a ready-made fragment. onCreateView builds the entries into the rows field and hands
 * that same list to the adapter, so a clicked position indexes rows directly. A click asks the
 * host MainActivity to switch to the entry's fragment under its title.
 */
package com.sollador.noffs2.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollador.noffs2.LearnIntroductionFragment;
import com.sollador.noffs2.MainActivity;
import com.sollador.noffs2.R;

import java.util.ArrayList;
import java.util.List;

public class LearnListFragment extends AbstractActionBarFragment implements AdapterView.OnItemClickListener
{
	private ListView listing;
	private ArrayAdapter<LearnMenuItem> adapter;
	/**
	 * Shared by the adapter and onItemClick, so position i in the list view is rows.get(i).
	 */
	private final List<LearnMenuItem> rows = new ArrayList<LearnMenuItem>();
	   
	@SuppressWarnings("unchecked")
	private List<LearnMenuItem> createMenu()
	{
		// Cleared first because onCreateView can run again when the view is recreated; without
		// this, each pass would append three more entries.
		rows.clear();
		
		// Introduction (all relevant pages are included in this).
	    List<String> items = new ArrayList<String>();
	    items.add("introduction1.htm");
	    items.add("introduction2.htm");
	    items.add("introduction3.htm");
	    items.add("introduction4.htm");
	    items.add("introduction5.htm");
	    items.add("introduction6.htm");

	    // The same fragment instance is passed on every click of its entry until the menu is
	    // rebuilt.
	    LearnIntroductionFragment fragment = new LearnIntroductionFragment();
	    fragment.setPageNames("Introduction", items);
	    fragment.setTitle("Introduction");
	    rows.add(this.createRow("Introduction", fragment));     
	
	    // Guided Tour (all relevant pages are included in this).
	    List<String> guided_tour_items = new ArrayList<String>();
	    guided_tour_items.add("tour_leftright_swipe.htm");
	    guided_tour_items.add("tour_up.htm");
	    guided_tour_items.add("tour_exerciselist.htm");
	    guided_tour_items.add("tour_slide_settings.htm");
	    guided_tour_items.add("tour_exercise_timer.htm");
	    guided_tour_items.add("tour_cardio_timer.htm");

	    LearnIntroductionFragment guided_tour_fragment = new LearnIntroductionFragment();
	    // Six tour pages, passed in this order together with the "guided_tour" name.
	    guided_tour_fragment.setPageNames("guided_tour", guided_tour_items);
	    guided_tour_fragment.setTitle("Guided Tour");  
	    rows.add(this.createRow("Guided Tour", guided_tour_fragment));  
	    
	    // Nutrition.
	    rows.add(this.createRow("Nutrition", new LearnNutritionFragment())); 
	    
	    return rows;
	}
	    
	private LearnMenuItem createRow(String title, Fragment fragment)
	{
		LearnMenuItem row = new LearnMenuItem();
		
		row.setTitle(title);
		row.setFragment(fragment);
		
		return row;
	}

	@Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	    super.onCreateView(inflater, container,savedInstanceState);
	    // Inflated with a null parent, so the layout is not attached here; the returned view is
	    // attached by the fragment's container.
	    View v = inflater.inflate(R.layout.list_learn, null);
	    listing = (ListView) v.findViewById(R.id.listing);
	    this.setActionBarTitle(v, "Learn");
	    
	    List<LearnMenuItem> items = this.createMenu();
	    
	    listing.setDividerHeight(0);
	    adapter = new RowLearnAdapter<LearnMenuItem>(this.getActivity(), items);
	    listing.setAdapter(adapter);
	    listing.setOnItemClickListener(this);
	    this.setHomeButtonListener(v);

	    return v;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	{
		// The host must be a MainActivity; the selected exercise is reset to 0 before the content
		// switches.
		LearnMenuItem item = rows.get(position);
		MainActivity mainActivity = (MainActivity)this.getActivity();
		mainActivity.setSelectedExercise(0);
	    mainActivity.switchContent(item.getTitle(), item.getFragment());
	}
	
	/**
	 * One menu entry: its title and the fragment to open.
	 */
	public class LearnMenuItem
	{
		private String title;
		private String source;
		private Fragment fragment;
		
		public Fragment getFragment() {
			return fragment;
		}
		
		public String getSource() {
			return source;
		}
		
		public String getTitle() {
			return title;
		}
		
		public void setFragment(Fragment fragment) {
			this.fragment = fragment;
		}
		
		public void setSource(String source) {
			this.source = source;
		}
		
		public void setTitle(String title) {
			this.title = title;
		}
	}
	
	/**
	 * Adapter drawing each entry as a row_learn view with black title text.
	 */
	public class RowLearnAdapter<T extends LearnMenuItem> extends ArrayAdapter<T>
	{
		private final Activity activity;

		public RowLearnAdapter(Activity context, List<T> values) 
		{
			super(context, R.layout.row_menu, values);
			this.activity = context;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) 
		{
			View rowView = view;
		    // Only new views are inflated; a recycled view keeps its holder in the tag, so
		    // findViewById runs once per view.
		    if (rowView == null) 
		    {
		    	// Use custom layout.
		    	LayoutInflater inflater = activity.getLayoutInflater();
		    	rowView = inflater.inflate(R.layout.row_learn, parent, false);
		    
		    	// Configure view holder.
		    	RowLearnAdapter<T>.MenuItemHolder viewHolder = new MenuItemHolder();
		    	viewHolder.label = (TextView) rowView.findViewById(R.id.label);
		    	rowView.setTag(viewHolder);
		    }

		    // Set the label depending on the cached position.
		    LearnMenuItem row =  this.getItem(position);
		    RowLearnAdapter<T>.MenuItemHolder holder = (MenuItemHolder)rowView.getTag();
		    // Text and color are set on every call because a recycled view may still show another
		    // entry's title.
		    holder.label.setText(row.getTitle());
		    holder.label.setTextColor(Color.BLACK);
		    			   		
		    return rowView;
		}
		
		private class MenuItemHolder 
		{
		   TextView label;
		}
	}

	  

}
