/*
 * Base fragment giving subclasses two helpers for the custom title bar inside their own layouts:
 * wiring the home button and setting the title text.
 */
package com.sollador.noffs2.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sollador.noffs2.MainActivity;
import com.sollador.noffs2.R;
import com.sollador.noffs2.wizard.IntroActivity;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class AbstractActionBarFragment extends SherlockFragment
{
	/**
	 * The layout must contain btnHome, and the host must be an IntroActivity or a MainActivity,
	 * since any other activity fails the cast below.
	 */
	protected void setHomeButtonListener(View v)
	  {
	    ImageView btnHome = (ImageView) v.findViewById(R.id.btnHome);

	    if (getActivity() instanceof IntroActivity)
	    {
	      btnHome.setVisibility(View.INVISIBLE);   
	    }
	    else
	    {
	      if (!((MainActivity) getActivity()).isTablet())
	      {
	    	  // On phones the button slides open the sliding activity's menu.
	    	  btnHome.setOnClickListener(new View.OnClickListener() 
	          {
	            @Override
	            public void onClick(View v) 
	            {
	              ((SlidingFragmentActivity) getSherlockActivity()).getSlidingMenu().showMenu(true);
	            }
	          });
	      }
	      else
	      {
	        // For tablet use, hide this button.
	        btnHome.setVisibility(View.INVISIBLE);
	      }
	    }
	  }

	protected void setActionBarTitle(View v, String title)
	{
		TextView txtTitle = (TextView)v.findViewById(R.id.actionbarTitle); 
	    txtTitle.setText(title);	
	}
}
