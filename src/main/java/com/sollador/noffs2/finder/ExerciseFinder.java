/*
 * Builds the exercise lists shown to the user by running named database queries through the
 * DatabaseHelper, then attaching a video file name to each row. findExercises picks its query and
 * parameters from the wizard choices in the default shared preferences, while forCircuitName picks
 * them from a circuit name. Both then call getExerciseVideoFileNames, which loads an id-to-file
 * map in a separate query, and match each row to it by its EXERCISE_ID extra. Failures are logged
 * and return a null list instead of an exception.
 */
package com.sollador.noffs2.finder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sollador.noffs2.builder.ExerciseLibraryListBuilder;
import com.sollador.noffs2.builder.ExerciseListBuilder;
import com.sollador.noffs2.builder.ExerciseVideoFileBuilder;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.type.SettingsType;
import com.sollador.noffs2.util.DatabaseHelper;
import com.sollador.noffs2.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Retrieves exercises from the database, together with their video file names.
 *
 * @see DisplayRow
 */
public class ExerciseFinder 
{
	private DatabaseHelper dbHelper;
	private Context context;

	public ExerciseFinder(Context context, DatabaseHelper dbHelper)
	{
		this.context = context;
	    this.dbHelper = dbHelper;
	}
	
	/**
	 * Returns the circuit exercises for the saved wizard settings, each with its video file name
	 * set, or null if any step throws.
	 */
	public List<DisplayRow> findExercises() 
	{
		List<DisplayRow> rows = null;
		
	    try
	    {
	      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);

	      // Get preferences.
	      String phase = settings.getString(
	    		  SettingsType.WIZARD_PHASE.getCode(), SettingsType.WIZARD_PHASE.getDefaultValue());
	      // Keeps only the character at index 6; a stored value shorter than seven characters
	      // throws here, and the catch below turns that into a null result.
	      phase = phase.substring(6, 7); // Extract phase number.
	      String workday = settings.getString(
	    		  SettingsType.WIZARD_WORKDAY.getCode(), SettingsType.WIZARD_WORKDAY.getDefaultValue());
	      // Keeps only the last character, so a value ending in 3 gives "3".
	      workday = workday.substring(workday.length() - 1, workday.length());	      
	      String category = "Strength";
	      String duration = settings.getString(
	    		  SettingsType.WIZARD_DURATION.getCode(), SettingsType.WIZARD_DURATION.getDefaultValue());
	      String regeneration = settings.getString(
	    		  SettingsType.WIZARD_REGENERATION.getCode(), SettingsType.WIZARD_REGENERATION.getDefaultValue());
	      String queryName = null;
	      
	      // Only these three exact strings choose a query; any other duration leaves queryName
	      // null.
	      if ("45 mins".equals(duration)) 
	      {
	    	  queryName = 	"circuitExerciseListSmallQuery";
	      } 
	      else if ("60 mins".equals(duration)) 
	      {
	    	  queryName = "circuitExerciseListMediumQuery";
	      }
	      else if ("75 mins".equals(duration)) 
	      {
	    	  queryName = "circuitExerciseListLargeQuery";
	      }
	      
	      String equipment = settings.getString(
	    		  SettingsType.WIZARD_EQUIPMENT.getCode(), SettingsType.WIZARD_EQUIPMENT.getDefaultValue());
	      // The values are passed by position as the query's parameters, so their order matters.
	      String[] params = { phase, workday, category, equipment, regeneration};
	      
	      // Execute the query.
	      rows = dbHelper.query(
	    		  queryName,
	    		  ExerciseListBuilder.class.getCanonicalName(), 
	    		  params);
	      

	      
	      // Retrieve the list of exercise video file names.
	      Map<String, String> videoFileNames = this.getExerciseVideoFileNames();
	      
	      // Now assign the video file names to all of the exercises.
	      for (DisplayRow row : rows)
	      {
	    	String exerciseId = row.getExtras().getString("EXERCISE_ID");
	    	// Logs each id together with whether a video was found for it.
	    	Logger.w(((exerciseId == null) ? "no ID" : exerciseId) + "," + videoFileNames.containsKey(exerciseId));
	    	// An id with no entry in the map gets a null video file name.
	    	row.setVideoFileName(videoFileNames.get(exerciseId));
	      }
	      
	      return rows;
	    }
	    catch (Throwable t) 
	    {
	    	Log.e("",  "", t);
	  	  }
	    
	    return null;
	  }
	
	/**
	 * Maps each video row's label to its extra; if the query throws, rows stays empty and an empty
	 * map is returned.
	 */
	public Map<String, String> getExerciseVideoFileNames()
	{
		Map<String, String> videoFiles = new HashMap<String,String>();
		List<DisplayRow> rows = new ArrayList<DisplayRow>();
		
		try
		{
			// Now retrieve the exercise video file names.
		      rows = dbHelper.query(
		    		  "videoFileQuery",
		    		  ExerciseVideoFileBuilder.class.getCanonicalName(), 
		    		  new String[]{ });
		}
		catch (Throwable t)
		{
			Log.e("",  "", t);
		}

	      // Place the content into a map.
	      for (DisplayRow row : rows)
	      {
	    	  // A label that appears twice keeps the extra of the later row.
	    	  videoFiles.put(row.getLabel(), row.getExtra());
	      }
		
		return videoFiles;
	}

	/**
	 * @return List of exercises.
	 */
	public List<DisplayRow> forCircuitName(String circuitName, String subCircuit) 
	{
		List<DisplayRow> rows = null;
	    // circuitName must not be null: the comparisons below run outside the try, so a null would
	    // throw to the caller instead of returning null.
	    String queryName = null;
	    String[] params = null;
	    
	    // For recovery, we do not have any parameters.
	    if (circuitName.equals("Recovery"))
	    {
	    	queryName = "recoveryLibraryQuery";
	    	params = null;
	    }
	    else if (circuitName.equals("Regeneration"))
	    {
	    	queryName = "regenerationLibraryQuery";
	    	// Regeneration is looked up by its sub-circuit, so forCircuitName("Regeneration", x)
	    	// queries with x alone.
	    	params = new String[]{subCircuit};
	    }
	    else
	    {
	    	queryName = "exerciseLibraryQuery";
	    	params = new String[]{circuitName};
	    }
	    
	    try
	    {
	      rows = dbHelper.query(
	    		  queryName,
	    		  ExerciseLibraryListBuilder.class.getCanonicalName(), 
	    		  params);
	      for (DisplayRow row : rows)
	      {
	    	  // Each row records the circuit name it was listed under.
	    	  row.addExtra("SECTION_TITLE", circuitName);
	      }
	      
	      // Retrieve the list of exercise video file names.
	      Map<String, String> videoFileNames = this.getExerciseVideoFileNames();
	      
	      // Now assign the video file names to all of the exercises.
	      for (DisplayRow row : rows)
	      {
		    	row.setVideoFileName(videoFileNames.get(row.getExtras().get("EXERCISE_ID")));
		  }
	    }
	    catch (Throwable t) 
	    {
	    	Log.e("",  "", t);
	    	// Any failure, including one in the video lookup, yields null and never a partial
	    	// list.
	    	rows = null;
	    }

	    return rows;
	}
	
}
