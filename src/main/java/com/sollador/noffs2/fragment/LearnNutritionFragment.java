/*
 * Lists nutrition topics read from the fitness database and opens the chosen one as an asset page
 * in an HtmlFragment. The database helper is made in onCreate, and the list is queried again each
 * time the view is created. A click builds the page fragment from the clicked row and asks
 * MainActivity to show it.
 */
package com.sollador.noffs2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollador.noffs2.MainActivity;
import com.sollador.noffs2.R;
import com.sollador.noffs2.adapter.NutritionAdapter;
import com.sollador.noffs2.builder.CardioCircuitBuilder;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class LearnNutritionFragment extends AbstractActionBarFragment implements AdapterView.OnItemClickListener 
{
	private DatabaseHelper dbHelper;
	private ListView listing;
	private ArrayAdapter<DisplayRow> adapter;
	private List<DisplayRow> rows = new ArrayList<DisplayRow>();
	   
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, which queries through this helper.
		this.dbHelper = new DatabaseHelper(this.getActivity().getApplicationContext(), getString(R.string.fitness_database));
	}
	 
	@Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	    super.onCreateView(inflater, container,savedInstanceState);
	    View v = inflater.inflate(R.layout.list_learn, null);
	    listing = (ListView) v.findViewById(R.id.listing);
	    this.setActionBarTitle(v, "Nutrition");
	    
	    // The rows field is replaced here, so onItemClick indexes the same list the adapter shows.
	    rows = this.retrieveNutritionItems();
	    
	    listing.setDividerHeight(0);
	    adapter = new NutritionAdapter<DisplayRow>(this.getActivity(), rows);
	    listing.setAdapter(adapter);
	    listing.setOnItemClickListener(this);
	    this.setHomeButtonListener(v);
	    
	    return v;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	{
		DisplayRow row = rows.get(position);
		// The host must be a MainActivity.
		MainActivity mainActivity = (MainActivity)this.getActivity();
		mainActivity.setSelectedExercise(0);
		Fragment fragment = Fragment.instantiate(getActivity(), HtmlFragment.class.getCanonicalName());
		((HtmlFragment)fragment).loadData(this.getResources(), row.getLabel(), "nutrition/" + row.getExtra());
	    mainActivity.switchContent(row.getLabel(), fragment);
	}
	
	/**
	 * Rows for the nutrition query, built by CardioCircuitBuilder with no parameters; null if the
	 * query throws.
	 */
	private List<DisplayRow> retrieveNutritionItems()
	{
	    List<DisplayRow> rows = null;
	    
	    try
	    {
	     // Retrieve the nutrition items.
	     rows = dbHelper.query(
	    		  "nutritionQuery",
	    		  CardioCircuitBuilder.class.getCanonicalName(), 
	    		  new String[]{ });
	    }
	    catch (Throwable t)
	    {
	    	Log.e("",  "", t);
	    }
	    
	    return rows;
	}



}
