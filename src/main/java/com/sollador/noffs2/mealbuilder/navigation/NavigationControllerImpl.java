package com.sollador.noffs2.mealbuilder.navigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.mealbuilder.util.ApplicationContext;
import com.sollador.noffs2.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the brains of the Navigation.
 * 
 * Tablets in landscape get a 2 pane view: 1. Left View 2. Right View
 * 
 * Other devices have a single view.
 * 
 * Views are driven by Fragments. Without a FragmentManager the description of
 * the Fragment is put into an Intent, which is started instead.
 */

public class NavigationControllerImpl implements NavigationController {

	private static final String TAG = "NavigationControllerImpl";

	private final WeakReference<Activity> activity;
	private final ActionBar actionBar;
	private FragmentManager fragmentManager;

	private DisplayRow lastDisplayRow;

	private boolean showOptionsButton;

	
	public NavigationControllerImpl(Activity activity, ActionBar actionBar, FragmentManager fragmentManager){
		this.activity=new WeakReference<Activity>(activity);
		this.actionBar=actionBar;
		this.fragmentManager=fragmentManager;
	}

	public NavigationControllerImpl(Activity activity, ActionBar actionBar){
		this.activity=new WeakReference<Activity>(activity);
		this.actionBar=actionBar;
	}
	
	/**
	 * Extra-large and large screens both count as tablets.
	 */
	public static boolean isTablet(Activity activity) {
		boolean xlarge = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}



	/**
	 * Does the current device support multipane.
	 * 
	 * Only tablets in landscape support 2 panes.
	 * 
	 * @return Whether multipane is supported on the current device.
	 */
	public boolean isMultiPane() {
		// Two panes only when the screen is large and currently in landscape; rotating a tablet
		// changes the answer.
		return isTablet() && (Configuration.ORIENTATION_LANDSCAPE == activity.get().getResources().getConfiguration().orientation);
	}

	public boolean isTablet() {
		return isTablet(activity.get());
	}

	protected  boolean isNetworkRequired(DisplayRow row) {
		// True means the row cannot be shown now: its module needs a network and none is connected
		// or connecting.
		return row.getModule().isNetworkRequired() && !isOnline();
	}

	protected  static boolean isContentRow(DisplayRow row) {
		//determine it is an actual row with specific content.
		String fragmentClass = row.getModule().getFragmentClass();
		String intent = row.getModule().getIntent();
		// A row counts as content only when it has both a non-empty fragment class and a non-empty
		// intent.
		return ((fragmentClass != null && fragmentClass.length() > 0) && ( intent != null && intent.length() > 0));
	}

	/**
	 * Whether we are currently online.
	 * 
	 * @return Whether we are currently online.
	 */
	@Override
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) activity.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connecting counts as online, so a network still coming up passes the check.
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
	}

	/**
	 * Navigate to the Row. 
	 * 
	 * @param row
	 * @param fragmentPanelID
	 * @param topLevelNav
	 * @param messageBundle
	 */
	public void navigate(DisplayRow row, int fragmentPanelID, boolean  topLevelNav, Bundle messageBundle) {

		// Recorded before any checks, so it changes even when navigation is then skipped.
		this.lastDisplayRow=row;

		// The map built here is filled and then dropped.
		if(!isContentRow(row)){
			Map<String,String> dims = new HashMap<String,String>();
			dims.put("Display Row", row.toString());
		}
		
		//we need to do a network check.
		if (isNetworkRequired(row)) {
			Toast.makeText(activity.get().getApplicationContext(), "Please check network connectivity", Toast.LENGTH_LONG).show();
		} else {

			// Title, options flag and listeners are updated before the fragment loads, so
			// listeners see the new row first.
			this.actionBar.setTitle(row.getLabel());
			this.showOptionsButton=row.isShowOptionsButton();
			// got to set the current row in the NavigationGenerator.
			NavigationGenerator.getInstance().notifyNavigateListener(row);
			// A fragment class wins over an intent when a module has both.
			if (row.getModule().getFragmentClass() != null) {
				loadFragment(row, fragmentPanelID,topLevelNav,messageBundle);
			} else if (row.getModule().getIntent() != null) {
				// submit the intent.
				Intent intent = new Intent(row.getModule().getIntent());
				// Only the module named "web" gets the row source as intent data.
				if(row.getModule().getName().equals("web")){
					intent.setData(Uri.parse(row.getSource()));
				}
				activity.get().startActivity(intent);
			}
		}
	}

	
	public DisplayRow getLastDisplayRow() {
		return lastDisplayRow;
	}
	
	
	
	public boolean isShowOptionsButton() {
		return showOptionsButton;
	}

	
	/**
	 * Load the Fragment for Displayrow.
	 * 
	 * @param row
	 * @param fragmentPanelID
	 */
	@Override
	public void loadFragment(DisplayRow row, int fragmentPanelID,boolean topLevelNav ,Bundle messageBundle) {
		Bundle bundle = new Bundle();

		bundle.putString(BUNDLE_DISPLAY_ROW_IDENTIFIER, row.getIdentifier());
		
		if (topLevelNav) {
			bundle.putString(BUNDLE_TOP_NAV_TYPE, row.getTopNavTypeCode());
		}		
		bundle.putString(BUNDLE_SOURCE, row.getSource());
		bundle.putString(BUNDLE_MODULE_NAME,  row.getModule().getName());
		bundle.putString(BUNDLE_EXTRA,  row.getExtra());
		bundle.putString(BUNDLE_LABEL,  row.getLabel());
		bundle.putBundle(BUNDLE_EXTRAS, row.getExtras());
		if (messageBundle != null) {
		  bundle.putAll(messageBundle);
		}
		// Module names are matched ignoring case here, but case-sensitively in the "web" check in
		// navigate.
		if(row.getModule().getName().equalsIgnoreCase("youtubeDetail")){
		  bundle.putString("RSS_WEB_PAGE",row.getSource());
		} else if (row.getModule().getName().equalsIgnoreCase("pdf")) {
		  // The PDF viewer is launched in addition to the fragment load below, not instead of it.
		  displayPDF(row);
		}     
		// Without a FragmentManager the arguments travel as extras on an intent with action
		// "<package>.intent.action.MAIN".
		if (fragmentManager != null) {
			Fragment fragment = Fragment.instantiate(activity.get(), row.getModule().getFragmentClass());
			fragment.setArguments(bundle);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// replace the panel with the new fragment.
			ft.replace(fragmentPanelID, fragment);

			// Each load goes on the back stack, so Back returns to the previous panel content.
			ft.addToBackStack(null);
			ft.commit();
		} else {
			// Pass the fragment description on in an Intent.
			Intent intent = new Intent(activity.get().getPackageName()+".intent.action.MAIN");
			intent.putExtras(bundle);
			activity.get().startActivity(intent);
		}
	}
	

	@Override
	public void navigate(DisplayRow row) {
		navigate(row,null);
	}

	public void navigate(DisplayRow row,  Bundle messageBundle){
		int fragmentPanelID=getFragmentPanelID(row);
		// A row is treated as top-level navigation exactly when it has a top nav type code.
		navigate(row, fragmentPanelID, row.getTopNavTypeCode() != null,messageBundle);
	}


	/**
	 * Get the FragmentPanelID to use. Here is where we figure out what to put
	 * where.
	 * 
	 * @param row
	 * @return The Fragment Panel ID to use.
	 */
	public int getFragmentPanelID(DisplayRow row) {
		// In two-pane mode every module except "list" and "settingsDetail" goes to the right pane;
		// single pane always uses the left.
		boolean isDisplayInRightPane = isMultiPane() && !row.getModule().getName().equalsIgnoreCase("list") && !row.getModule().getName().equalsIgnoreCase("settingsDetail");
		return isDisplayInRightPane ? ApplicationContext.getRightFragmentPanelID() : ApplicationContext.getLeftFragmentPanelID();
	}
	/**
	 * Copies the asset pdf/<source> to <external storage>/tmp/<source> and opens it in an external
	 * viewer.
	 */
	private void displayPDF(DisplayRow displayRow) {
		ProgressDialog myProgressDialog = ProgressDialog.show(activity.get(),"", "Loading. Please Wait...", true);
		InputStream myInput;
		FileOutputStream myOutput;
		try {
			boolean exists = (new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp/")).exists();
			if(!exists){
				new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp/").mkdir();
			}
			myOutput = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp/"+ displayRow.getSource());
			myInput = activity.get().getApplicationContext().getAssets().open("pdf/"+ displayRow.getSource());
			
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) != -1){
				myOutput.write(buffer, 0, length);
			}
			myInput.close();
			myOutput.close();
		} catch (IOException e) {
		  Logger.e("", "Unable to open file.", e);
		  // A failed copy leaves no file to open.
		  new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp/"+ displayRow.getSource()).delete();
		}

		// Checked after the copy, so only a whole copy is opened.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp/"+ displayRow.getSource());
		myProgressDialog.dismiss();
		if (file.exists()) {
		      Uri path = Uri.fromFile(file);
		      Intent intent = new Intent(Intent.ACTION_VIEW);
		      
		      intent.setDataAndType(path, "application/pdf");
		      // NEW_TASK is required because the activity is started from the Application context.
		      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      try { 
		    	  activity.get().getApplication().startActivity(intent);
		      } 
		      catch (ActivityNotFoundException e) {
		        Logger.e("" , "Unable to open file.", e);
		      }   
		    }
	}
	
}
