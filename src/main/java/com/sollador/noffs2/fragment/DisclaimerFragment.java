/*
 * Shows the disclaimer page from the app's assets in a WebView under the layout's own title bar,
 * then lets the user continue to the Introduction pages. The system action bar is hidden and the
 * home and settings buttons are made invisible, so the Continue button is the only way onward from
 * here.
 */
package com.sollador.noffs2.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sollador.noffs2.LearnIntroductionFragment;
import com.sollador.noffs2.R;
import com.sollador.noffs2.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DisclaimerFragment extends SherlockFragment
{
	@Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	    super.onCreateView(inflater, container, savedInstanceState);
	    this.getSherlockActivity().getSupportActionBar().hide();
	    
	    View v = inflater.inflate(R.layout.disclaimer_layout, container, false);
	    
	    // Hide some of the buttons.
	    View btnHome = v.findViewById(R.id.btnHome);
	    btnHome.setVisibility(View.INVISIBLE);
	    
	    View btnSettings = v.findViewById(R.id.btnSettings);
	    btnSettings.setVisibility(View.INVISIBLE);

	    TextView txtTitle = (TextView)v.findViewById(R.id.actionbarTitle); 
	    txtTitle.setText("Disclaimer");

	    WebView wv = (WebView)v.findViewById(R.id.disclaimer);
	    WebSettings settings = wv.getSettings();
	    // JavaScript is off, so any scripts in the page do not run.
	    settings.setJavaScriptEnabled(false);
	    wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	    
	    // Using the asset root as base URL lets relative links and images in disclaimer.html
	    // resolve to files in the assets folder.
	    wv.loadDataWithBaseURL("file:///android_asset/", this.loadData(this.getActivity().getResources(), "disclaimer.html"), "text/html", "UTF-8", "");
	    wv.getSettings().setAppCacheEnabled(false);
	    wv.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
	    
	    // Latch to the Introduction link.
	    LinearLayout layout = (LinearLayout)v.findViewById(R.id.continueButton);
	    layout.setOnClickListener(new View.OnClickListener() 
	    {

			@Override
			public void onClick(View v) 
			{
				  // Switch fragments to Introduction.
			      List<String> items = new ArrayList<String>();
			      items.add("introduction1.htm");
			      items.add("introduction2.htm");
			      items.add("introduction3.htm");
			      items.add("introduction4.htm");
			      items.add("introduction5.htm");
			      items.add("introduction6.htm");

			      // Six introduction pages in order, shown in introduction mode; FragmentHelper
			      // replaces this fragment with that one.
			      LearnIntroductionFragment fragment = new LearnIntroductionFragment();
			      fragment.setPageNames("Introduction", items);
			      fragment.setTitle("Introduction");     
			      fragment.setLearnMode(LearnIntroductionFragment.LearnMode.INTRODUCTION);
			      
			      FragmentHelper.navigate(DisclaimerFragment.this.getSherlockActivity(), fragment);
				
			}

	    });

	    return v;
	}

	/**
	 * Reads an asset into a string one byte at a time and decodes the bytes with the platform
	 * default charset. If the asset cannot be opened or read, a short error message is returned
	 * instead, so the WebView still shows some text.
	 */
	public String loadData(Resources resources, String path)
	{
		String output = null;
		
		try 
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			InputStream inputStream = resources.getAssets().open(path);
			int i = inputStream.read();
     
			while (i != -1)
			{
				outputStream.write(i);
				i = inputStream.read();
      		} 
			inputStream.close();

			// convert the bytes to a string
			output = outputStream.toString();	
		} 
		catch (IOException e) 
		{
			// The message names the path, e.g. "Unable to retrieve page disclaimer.html."
			output = "Unable to retrieve page "+path+".";
			Logger.e("", "Unable to retrieve html page "+path+".", e);
		}  
			
		return output;
	}
}
