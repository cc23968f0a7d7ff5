/*
 * Shows a list of exercise categories and opens the next screen when one is tapped. Without
 * arguments it lists five top-level categories; when its arguments name "Regeneration" it lists
 * four Regeneration sub-categories and remembers that circuit. Tapping "Regeneration" at the top
 * level opens a second instance of this fragment with those arguments. Any other tap opens
 * ExerciseLibraryListFragment, with a circuit and optional sub-circuit derived from the remembered
 * circuit. Both transitions replace content_frame and go on the back stack, so back returns to the
 * previous list. The home button opens the sliding menu on phones and is hidden on tablets.
 */
package com.sollador.noffs2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExerciseLibraryFragment extends BasePageFragment {

    /**
     * Set only when this instance lists Regeneration sub-categories; it stays null at the top
     * level, and the click handler reads it to tell whether the tapped item is a circuit or a
     * sub-circuit.
     */
    private String circuit;

    /**
     * Renders each category string as a black label. Recycled row views carry their ViewHolder in
     * the tag, so findViewById runs only when a row is first inflated.
     */
    private static class ExerciseCategoryAdapter extends ArrayAdapter<String> {

        // Use a weak reference to the activity for automatic garbage collection
        private final WeakReference<Activity> activity;

        /**
         * The holder of the row view being filled; each row view keeps its own in its tag.
         */
        private ViewHolder holder = new ViewHolder();

        private ExerciseCategoryAdapter(Activity context, List<String> objects) {
            super(context, R.layout.row_menu, objects);
            this.activity = new WeakReference<Activity>(context);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder is stored in the tag for later reuse.
            if (convertView == null) {
                LayoutInflater inflater = activity.get().getLayoutInflater();
                convertView = inflater.inflate(R.layout.exercise_cat_row, parent, false);

                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(getItem(position));
            holder.label.setTextColor(Color.BLACK);

            return convertView;
        }

        private class ViewHolder {
            TextView label;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated layout carries its own title text and home button, so the support action
        // bar is hidden.
        this.getSherlockActivity().getSupportActionBar().hide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.exercise_category_layout, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.categoryList);

        TextView actionBarTitle = (TextView) rootView.findViewById(R.id.actionbarTitle);
        actionBarTitle.setText("Exercise Library");

        final List<String> categories = new ArrayList<String>();

        // Arguments are null for the top-level instance. Only the exact name "Regeneration"
        // selects the sub-category list; any other name falls back to the top-level list.
        if (getArguments() != null && "Regeneration".equals(getArguments().getString("CIRCUIT_NAME"))) {
            circuit = "Regeneration";
            categories.add("Total Body");
            categories.add("Hip & Knee Pain");
            categories.add("Upper Back & Shoulder Pain");
            categories.add("Low Back Pain");
        } else {
            categories.add("Pillar Preparation");
            categories.add("Movement Preparation");
            categories.add("Strength");
            categories.add("Recovery");
            categories.add("Regeneration");
        }

        listView.setDividerHeight(0);

        listView.setAdapter(new ExerciseCategoryAdapter(this.getSherlockActivity(), categories));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position,
                    final long id) {

                // The position indexes the same list the adapter was built from, so it maps
                // directly to the tapped label.
                String circuitName = categories.get(position);

                // Only the top-level list contains "Regeneration", so inside the sub-category list
                // every tap takes the else branch.
                if ("Regeneration".equals(circuitName)) {
                    Fragment newFragment = Fragment.instantiate(getSherlockActivity(),
                            ExerciseLibraryFragment.class.getCanonicalName());

                    FragmentTransaction trans = getSherlockActivity().getSupportFragmentManager()
                            .beginTransaction();

                    Bundle args = new Bundle();
                    args.putString("CIRCUIT_NAME", circuitName);

                    newFragment.setArguments(args);
                    // Putting the transaction on the back stack lets back navigation return to
                    // this category list.
                    trans.addToBackStack("");
                    trans.replace(R.id.content_frame, newFragment);
                    trans.commit();
                } else {
                    Fragment newFragment = Fragment.instantiate(getSherlockActivity(),
                            ExerciseLibraryListFragment.class.getCanonicalName());

                    FragmentTransaction trans = getSherlockActivity().getSupportFragmentManager()
                            .beginTransaction();

                    Bundle args = new Bundle();
                    // Example: tapping "Strength" at the top level sends CIRCUIT_NAME "Strength"
                    // and a null SUB_CIRCUIT_NAME. Tapping "Low Back Pain" in the Regeneration
                    // list sends CIRCUIT_NAME "Regeneration" and SUB_CIRCUIT_NAME "Low Back Pain".
                    args.putString("CIRCUIT_NAME", circuit == null ? circuitName : circuit);
                    args.putString("SUB_CIRCUIT_NAME", circuit == null ? null : circuitName);

                    newFragment.setArguments(args);
                    trans.addToBackStack("");
                    trans.replace(R.id.content_frame, newFragment);
                    trans.commit();
                }
            }

        });

        ImageView btnHomeMain = (ImageView) rootView.findViewById(R.id.btnHome);
        // The hosting activity is cast to MainActivity, so this fragment must run inside one.
        // INVISIBLE hides the button on tablets but keeps its space in the bar.
        if (!((MainActivity) this.getActivity()).isTablet()) {
            btnHomeMain.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((SlidingFragmentActivity) getSherlockActivity()).getSlidingMenu().showMenu(true);
                }

            });
        } else {
            btnHomeMain.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }


}
