/*
 * Lists the exercises of one circuit, and optionally one sub-circuit, taken from the arguments set
 * by the category screen. onCreate opens the fitness database, and onCreateView then loads the
 * rows through ExerciseFinder, so the two must run in that order. The adapter turns title rows
 * into blank views. Other rows get a label and a thumbnail read from assets; a missing image name
 * is first looked up in the database and then cached on the row. Tapping a row records its
 * position on MainActivity and opens ExercisePagerFragment with the circuit arguments, and the
 * back button pops the back stack.
 */
package com.sollador.noffs2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollador.noffs2.builder.ExerciseImageBuilder;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.domain.Exercise;
import com.sollador.noffs2.finder.ExerciseFinder;
import com.sollador.noffs2.finder.ImageFinder;
import com.sollador.noffs2.util.DatabaseHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class ExerciseLibraryListFragment extends BasePageFragment {

    /**
     * Created in onCreate and shared by the exercise finder in onCreateView and by the adapter's
     * image queries.
     */
    private DatabaseHelper dbHelper;

    /**
     * A non-static inner class, so the adapter can reach the fragment's dbHelper and getString.
     */
    private class ExerciseListAdapter<T extends DisplayRow> extends ArrayAdapter<T> {
        // Use a weak reference to the activity for automatic garbage collection
        private final WeakReference<Activity> activity;

        private final Context context;
        private final List<T> rows;

        /**
         * One holder is shared by every row and rebound on each getView call. displayImage and
         * setImageBitmap write to holder.icon, so they must run only after getView has bound the
         * icon of the current row.
         */
        private ViewHolder holder = new ViewHolder();

        public ExerciseListAdapter(Activity context, List<T> rows) {
            super(context, R.layout.rowlayout, rows);
            this.activity = new WeakReference<Activity>(context);

            this.context = context;
            this.rows = rows;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are typed as DisplayRow, but each one must be an Exercise or this cast throws.
            Exercise row = (Exercise) rows.get(position);
            View rowView;

            // A row whose module is named "title" gets a blank View with no label or image.
            if ("title".equalsIgnoreCase(row.getModule().getName())) {
                rowView = new View(context);
            } else {
                // convertView is not reused, so each call inflates a fresh row layout.
                LayoutInflater inflater = activity.get().getLayoutInflater();
                rowView = inflater.inflate(R.layout.exercise_row_layout, parent, false);
                holder.label = (TextView) rowView.findViewById(R.id.label);
                holder.label.setText(row.getLabel());

                holder.repsLabel = (TextView) rowView.findViewById(R.id.repsLabel);
                // The library list shows only the name and thumbnail; the reps and description
                // views are hidden.
                holder.repsLabel.setVisibility(View.GONE);

                holder.description = (TextView) rowView.findViewById(R.id.description);
                holder.description.setVisibility(View.GONE);

                holder.icon = (ImageView) rowView.findViewById(R.id.icon);

                // A row that already has an image name goes straight to the asset lookup; the
                // asset path is the thumbnails directory string followed by that name.
                if (row.getImageName() != null) {
                    displayImage(getString(R.string.thumbnails_directory) + row.getImageName());
                } else {
                    List<DisplayRow> images = retrieveImages(row.getExtras()
                                    .getString("EXERCISE_ID"));
                    // Takes the first small image, if the query found one; the name is cached on
                    // the row so later calls skip the query.
                    if (images != null && !images.isEmpty()) {
                        row.setImageName(images.get(0).getImageName());
                    }

                    if (row.getImageName() != null) {
                        displayImage(getString(R.string.thumbnails_directory) + row.getImageName());
                    }
                }
            }

            return rowView;
        }

        private class ViewHolder {
            TextView label;
            TextView repsLabel;
            TextView description;
            ImageView icon;
        }

        /**
         * Queries exerciseImage for the given exercise id and the small media type. Any Throwable
         * is logged and null is returned, which getView treats the same as finding no image.
         */
        private List<DisplayRow> retrieveImages(String exerciseId) {
            List<DisplayRow> rows = null;

            try {
                rows = dbHelper.query("exerciseImage", ExerciseImageBuilder.class.getCanonicalName(),
                                new String[] { exerciseId, getString(R.string.media_type_small) });
            } catch (Throwable t) {
                Log.e("", "", t);
            }

            return rows;
        }

        private void displayImage(String imageName) {
            Bitmap imageBitmap = ImageFinder.getBitmapFromAsset(activity.get(), imageName);
            setImageBitmap(imageBitmap);
        }

        private void setImageBitmap(Bitmap imageBitmap) {

            if (imageBitmap != null) {
                holder.icon.setImageBitmap(imageBitmap);
            } else {
                // When no bitmap was found, the icon is hidden; INVISIBLE keeps its space so the
                // labels stay aligned.
                holder.icon.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is given the application context rather than the activity, with the database
        // name taken from resources.
        dbHelper = new DatabaseHelper(this.getSherlockActivity()
                        .getApplicationContext(), getString(R.string.fitness_database));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.exercise_category_layout, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.categoryList);

        // getArguments must be non-null here, so this fragment has to be opened with a bundle.
        // SUB_CIRCUIT_NAME is null for top-level circuits.
        final String circuit = getArguments().getString("CIRCUIT_NAME");
        final String subCircuit = getArguments().getString("SUB_CIRCUIT_NAME");

        this.getSherlockActivity().getSupportActionBar().hide();

        TextView actionBarTitle = (TextView) rootView.findViewById(R.id.actionbarTitle);
        actionBarTitle.setText(circuit);

        ExerciseFinder finder = new ExerciseFinder(this.getSherlockActivity(), dbHelper);
        // With subCircuit null, the finder is asked for the whole circuit.
        List<DisplayRow> exercises = finder.forCircuitName(circuit, subCircuit);

        listView.setAdapter(new ExerciseListAdapter(this.getSherlockActivity(), exercises));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position,
                    final long id) {

                // The action bar is hidden again before the pager fragment takes over
                // content_frame.
                getSherlockActivity().getSupportActionBar().hide();

                Fragment newFragment = Fragment.instantiate(getSherlockActivity(),
                        ExercisePagerFragment.class.getCanonicalName());

                FragmentTransaction trans = getSherlockActivity().getSupportFragmentManager()
                        .beginTransaction();

                // The pager receives the list type and circuit names so it can rebuild the same
                // list; the tapped position, counted as the list shows it, is stored on
                // MainActivity as the selected exercise.
                Bundle args = new Bundle();
                args.putString("EXERCISE_LIST_TYPE", "Library");
                args.putString("CIRCUIT_NAME", circuit);
                args.putString("SUB_CIRCUIT_NAME", subCircuit);

                ((MainActivity) getSherlockActivity()).setSelectedExercise(position);

                newFragment.setArguments(args);
                trans.addToBackStack("");
                trans.replace(R.id.content_frame, newFragment);
                trans.commit();
            }

        });

        ImageView btnHomeMain = (ImageView) rootView.findViewById(R.id.btnHome);
        // The home button is reused as a back button; popping the back stack returns to the
        // category screen that added this fragment.
        btnHomeMain.setImageResource(R.drawable.btn_back);
        btnHomeMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSherlockActivity().getSupportFragmentManager().popBackStack();
            }

        });

        return rootView;
    }

}
