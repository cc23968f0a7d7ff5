/*
 * Shows a form for a new food item under a food type passed in the fragment arguments, and saves
 * it as a row in the Food table when the action-bar Add item is tapped. onCreate builds the
 * database helper and the navigation controller, and onCreateView inflates the form, keeps its
 * three text fields and reads the food type ID. onOptionsItemSelected then validates the input,
 * rejects a title that already exists, inserts the row and pops the fragment off the back stack.
 * onResume shows the action bar and onPause hides it again.
 */
package com.sollador.noffs2.mealbuilder.fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.sollador.noffs2.R;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.mealbuilder.builder.FoodBuilder;
import com.sollador.noffs2.mealbuilder.navigation.NavigationControllerImpl;
import com.sollador.noffs2.mealbuilder.util.MealBuilderDatabaseHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * A fragment that allows the user to add a food item.
 */
public class AddItemFragment extends SherlockFragment
{
    /**
     * These fields are set in onCreate and onCreateView, so onOptionsItemSelected relies on both
     * having run first.
     */
    private NavigationControllerImpl controller;
    private String foodTypeID;
    private TextView itemNameView;
    private MealBuilderDatabaseHelper mealBuilderDBHelper;
    private TextView measurementView;
    private TextView qtyView;

    /**
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The helper gets the application context rather than the activity, with the database name
        // taken from string resources.
        mealBuilderDBHelper = new MealBuilderDatabaseHelper(
                getSherlockActivity().getApplicationContext(),
                getSherlockActivity().getApplicationContext().getString(R.string.meal_builder_database));

        controller = new NavigationControllerImpl(
                getSherlockActivity(),
                getSherlockActivity().getSupportActionBar());

    }

    /**
     * @see Fragment#onCreateOptionsMenu(Menu, MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu,
            final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The item uses ID 1. Its listener passes the click to onOptionsItemSelected, which acts
        // on any item it receives without checking the ID.
        final  MenuItem addButton = menu.add(Menu.NONE, 1, Menu.NONE, "Add");

        addButton.setIcon(R.drawable.btn_arrow_next);

        addButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        addButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final MenuItem item)
            {
                return onOptionsItemSelected(item);
            }
        });

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);
        final View rootView = inflater.inflate(R.layout.add_item, container, false);

        itemNameView = (TextView) rootView.findViewById(R.id.itemName);
        qtyView = (TextView) rootView.findViewById(R.id.qty);
        measurementView = (TextView) rootView.findViewById(R.id.measurement);
        // The arguments must carry a nested bundle under "extras" holding foodTypeID as a string;
        // if either is missing, this line or the next throws.
        final Bundle args = getArguments().getBundle("extras");
        foodTypeID = args.getString("foodTypeID");
        return rootView;
    }

    /**
     * @see Fragment#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final String itemName = itemNameView.getText().toString();
        final String qty = qtyView.getText().toString();
        final String measurement = measurementView.getText().toString();

        // The checks run in order and only the first failure is shown. The name must be 1 to 150
        // characters, so 151 is rejected. Quantity and measurement only need to be non-empty, and
        // nothing is trimmed, so spaces alone pass.
        if ((itemName.length() < 1) || (itemName.length() > 150))
        {
            Toast.makeText(
                    getSherlockActivity().getApplicationContext(),
                    "The item name must be between 1 and 150 characters.",
                    Toast.LENGTH_SHORT).show();
        }
        else if (qty.length() < 1)
        {
            Toast.makeText(
                    getSherlockActivity().getApplicationContext(),
                    "The quantity must be entered",
                    Toast.LENGTH_SHORT).show();
        }
        else if(measurement.length() < 1)
        {
            Toast.makeText(
                    getSherlockActivity().getApplicationContext(),
                    "The measurement type must be entered.",
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            final ContentValues values = new ContentValues();
            values.put("FoodTypeID", foodTypeID);
            values.put("Title", itemName);
            // The quantity and unit are joined with a space. For example, "2" and "cups" are
            // stored as "2 cups".
            values.put("Amount", qty + " " + measurement);

            try
            {
                // Runs the named title query with the entered name and builds result rows with
                // FoodBuilder; any match blocks the insert.
                final List<DisplayRow> sameTitleFoods = mealBuilderDBHelper.query(
                        "foodTitleQuery",
                        FoodBuilder.class.getCanonicalName(),
                        new String[] { itemName });

                if(!sameTitleFoods.isEmpty())
                {
                    Toast.makeText(
                            getSherlockActivity().getApplicationContext(),
                            "An item with this name already exists.",
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    mealBuilderDBHelper.insert("Food", values);
                    // The fragment leaves only after the insert returns without throwing.
                    getFragmentManager().popBackStack();
                }
            }
            catch (IOException e)
            {
                // Database errors are only logged, so the form stays open and the user sees no
                // message.
                Log.e("", "", e);
            }
            catch (SQLException e)
            {
                Log.e("", "", e);
            }
        }
        // The method returns true in every case, so the click counts as handled even when
        // validation fails.
        return true;
    }

    /**
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause()
    {
        super.onPause();
        controller.isTablet();
        // Hiding the bar here undoes the show in onResume.
        getSherlockActivity().getSupportActionBar().hide();
    }

    /**
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume()
    {
        super.onResume();
        controller.isTablet();
        // The Add item lives in the action bar, which the other screens keep hidden.
        getSherlockActivity().getSupportActionBar().show();
    }

}
