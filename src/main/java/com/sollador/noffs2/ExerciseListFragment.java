/*
 * Shows the full exercise list returned by ExerciseFinder.findExercises in a sticky-header list,
 * with the rows named "title" acting as section headers. populateArray loads the rows, records the
 * title positions and attaches a regular-size image name to each exercise. The adapter fills three
 * parallel fragment-level lists as getView reaches each position; getHeaderId and getHeaderView
 * read those lists, so they depend on getView having reached the same position. Each row shows its
 * name, a formatted reps or time string and a small thumbnail cached in the row's extras. Tapping
 * a row turns its list position into an exercise index by skipping title rows, stores it on
 * MainActivity and replaces the content with ExercisePagerFragment.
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
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sollador.noffs2.builder.ExerciseImageBuilder;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.domain.Exercise;
import com.sollador.noffs2.finder.ExerciseFinder;
import com.sollador.noffs2.finder.ImageFinder;
import com.sollador.noffs2.util.DatabaseHelper;
import com.sollador.noffs2.widget.stickylistheader.StickyListHeadersAdapter;
import com.sollador.noffs2.widget.stickylistheader.StickyListHeadersListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExerciseListFragment extends SherlockFragment {

    /**
     * Created in onCreate and used by populateArray and both image queries, so onCreate must run
     * before onCreateView.
     */
    private DatabaseHelper dbHelper;

    /**
     * Filled by populateArray; the adapter holds the same list and renders it position by
     * position.
     */
    private List<DisplayRow> exerciseList;

    /**
     * Renders exercise rows and supplies section headers to the sticky list. It is a non-static
     * inner class, so it reads and extends the fragment's header lists and uses its dbHelper.
     */
    private class ExerciseListAdapter<T extends DisplayRow> extends ArrayAdapter<T>
                                      implements StickyListHeadersAdapter {

        // Use a weak reference to the activity for automatic garbage collection
        private final WeakReference<Activity> activity;

        private final Context context;
        private final List<T> rows;

        /**
         * One holder is shared by all rows and rebound in getView; displayImage writes to
         * holder.icon, so it must run after the icon is found for the current row.
         */
        private ViewHolder holder = new ViewHolder();

        /**
         * Two alternating row backgrounds, read from the fragment's resources when the adapter is
         * constructed.
         */
        private final int[] colors = new int[] { getResources().getColor(R.color.listArrayRowA),
                                                 getResources().getColor(R.color.listArrayRowB) };

        private boolean rotateColors;

        /**
         * Leaves rotateColors false; onCreateView uses this constructor, so rows keep the layout's
         * background.
         */
        public ExerciseListAdapter(Activity context, List<T> objects) {
            this(context, objects, false);
        }

        public ExerciseListAdapter(Activity context, List<T> objects, boolean rotateColors) {
            super(context, R.layout.rowlayout, objects);
            this.activity = new WeakReference<Activity>(context);

            this.context = context;
            this.rows = objects;
            this.rotateColors = rotateColors;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Exercise row = (Exercise) rows.get(position);

            // Header data is built lazily, one entry per position, for every position up to this
            // one, so positions may be requested in any order.
            while (position >= headersIndex.size()) {
                DisplayRow earlier = rows.get(headersIndex.size());

                if ("title".equalsIgnoreCase(earlier.getModule().getName())) {
                    headers.add(earlier.getLabel());
                    sectionRow.add(-1);
                } else {
                    sectionRow.add(sectionRow.get(sectionRow.size() - 1) + 1);
                }

                headersIndex.add(headers.size() - 1);
            }

            View rowView;

            // Title rows become blank views; their text appears only through getHeaderView.
            if ("title".equalsIgnoreCase(row.getModule().getName())) {
                rowView = new View(context);
            } else {
                LayoutInflater inflater = activity.get().getLayoutInflater();
                rowView = inflater.inflate(R.layout.exercise_list_detail, parent, false);

                if (rotateColors) {
                    // The offset within the section picks the colour, so the first exercise of
                    // each section gets colors[0] and the next one gets colors[1], alternating
                    // from there.
                    rowView.setBackgroundColor(colors[sectionRow.get(position) % colors.length]);
                }

                holder.label = (TextView) rowView.findViewById(R.id.label);
                holder.description = (TextView) rowView.findViewById(R.id.description);
                holder.repsLabel = (TextView) rowView.findViewById(R.id.repsLabel);

                holder.label.setText(row.getLabel());

                String reps;

                // Without a time, reps are lowercased and each "a" run becomes " EA", and the
                // double space this leaves is collapsed. Example: reps "10 ea" becomes "10  EA"
                // and then "10 EA"; with hold length "30s" the result is "10 EA - 30 S".
                if (row.getTime() == null) {
                    reps = row.getReps()
                                    .toLowerCase()
                                    .replaceAll("e*a", " EA")
                                    .replaceAll("  ", " ");

                    if (row.getHoldLength() != null) {
                        reps += " - " + row.getHoldLength()
                                        .replaceAll("s", " S");
                    }
                } else {
                    // Timed exercises relabel the reps field as TIME and show the hold length when
                    // present, otherwise the reps value. Example: hold length "30s" becomes "30
                    // S".
                    holder.repsLabel.setText("TIME");

                    if (row.getHoldLength() == null) {
                        reps = row.getReps()
                                        .toLowerCase()
                                        .replaceAll("s", " S");
                   } else {
                        reps = row.getHoldLength()
                                        .replaceAll("s", " S")
                                        .replaceAll("ea.*$", "EA");
                   }
                }

                // An empty string hides both the reps label and the description; the empty text is
                // still set below.
                if ("".equals(reps)) {
                    holder.repsLabel.setVisibility(View.GONE);
                    holder.description.setVisibility(View.GONE);
                }

                reps = reps.replaceAll("ea.", "EA").trim();

                if ("Recovery".equalsIgnoreCase(row.getExtras().getString("SECTION_TITLE"))) {
                    // In the Recovery section, EA is spelled out. Example: "10 EA - 30 S" becomes
                    // "10 Hold Each - 30 S".
                    reps = reps.replaceAll("EA", "Hold Each");
                }

                holder.description.setText(reps);
                holder.icon = (ImageView) rowView.findViewById(R.id.icon);

                // The thumbnail name is cached in the extras, so the query runs once per row that
                // has a small image.
                if (row.getExtras().getString("THUMBNAIL") == null) {
                    // Asks for the small media type, unlike populateArray, which stores the
                    // regular-size name on the row itself.
                    List<DisplayRow> images = retrieveImages(row.getExtras().getString("EXERCISE_ID"));
                    if (images != null && !images.isEmpty()) {
                        row.getExtras().putString("THUMBNAIL", images.get(0).getImageName());
                    }
                }

                if (row.getExtras().getString("THUMBNAIL") != null) {
                    // The asset path is the thumbnails directory string followed by the cached
                    // name; a failed bitmap load hides the icon.
                    displayImage(getString(R.string.thumbnails_directory) + row.getExtras().getString("THUMBNAIL"));
                }
            }

            return rowView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every header is inflated fresh; it shows its section
            // title in upper case.
            View v = LayoutInflater.from(context).inflate(R.layout.exercise_list_header, parent,
                            false);

            TextView tv = (TextView) v.findViewById(R.id.label);
            tv.setText(headers.get(headersIndex.get(position)).toUpperCase());

            return v;
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the index of the position's section title, so all rows of one
            // section share an id and are grouped under one sticky header.
            return headersIndex.get(position);
        }

        private void displayImage(String imageName) {
            Bitmap imageBitmap = ImageFinder.getBitmapFromAsset(activity.get(), imageName);
            setImageBitmap(imageBitmap);
        }

        private void setImageBitmap(Bitmap imageBitmap) {

            if (imageBitmap != null) {
                holder.icon.setImageBitmap(imageBitmap);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Queries exerciseImage for the exercise id and the small media type. Any Throwable is
         * logged and null is returned, which callers treat as finding no image.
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

        private class ViewHolder {
            TextView label;
            TextView repsLabel;
            TextView description;
            ImageView icon;
        }

    }

    /**
     * Section titles in list order; headersIndex holds the index into this list for each position.
     */
    private ArrayList<String> headers = new ArrayList<String>(50);
    /**
     * One entry per position that getView has reached: the index of that position's section title.
     */
    private ArrayList<Integer> headersIndex = new ArrayList<Integer>(50);
    /**
     * One entry per reached position: -1 for a title row, otherwise the 0-based offset of the
     * exercise within its section.
     */
    private ArrayList<Integer> sectionRow = new ArrayList<Integer>(50);
    /**
     * Positions of title rows counted from 1, rebuilt by populateArray and read by the click
     * handler.
     */
    private List<Integer> titlePositions = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DatabaseHelper(this.getSherlockActivity()
                        .getApplicationContext(), getString(R.string.fitness_database));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.list_fragment, container, false);

        ImageView btnHomeMain = (ImageView) rootView.findViewById(R.id.btnHome);
        // This screen hides the home button and turns the settings button into a close button that
        // pops the back stack.
        btnHomeMain.setVisibility(View.INVISIBLE);

        TextView actionBarTitle = (TextView) rootView.findViewById(R.id.actionbarTitle);
        actionBarTitle.setText("STRENGTH SERIES EXERCISES");

        ImageView btnSettings = (ImageView) rootView.findViewById(R.id.btnSettings);
        btnSettings.setVisibility(View.VISIBLE);
        btnSettings.setImageResource(R.drawable.btn_close);

        btnSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSherlockActivity().getSupportFragmentManager().popBackStack();
            }

        });

        // Must run before the adapter is built, since the adapter takes exerciseList as it stands
        // at construction.
        populateArray();

        ExerciseListAdapter<DisplayRow> exerciseListAdapter = new ExerciseListAdapter<DisplayRow>(
                        getActivity(), exerciseList);

        StickyListHeadersListView listView = (StickyListHeadersListView) rootView
                        .findViewById(R.id.listing);
        listView.setAdapter(exerciseListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

             @Override
             public void onItemClick(AdapterView<?> parent, final View view, final int position,
                     final long id) {

                // Counts the titles at or before the tapped position; because titlePositions is
                // 1-based, this turns a list position into an exercise index. Example: for rows
                // [title, ex, ex, title, ex], titlePositions is [1, 4]; tapping position 4 counts
                // both titles and stores exercise 2.
                int titleCnt = 0;

                for (int i : titlePositions) {

                    if (position >= i) {
                        titleCnt++;
                    }
                }

                 ((MainActivity) getSherlockActivity()).setSelectedExercise(position - titleCnt);

                Fragment newFragment = Fragment.instantiate(getSherlockActivity(),
                         ExercisePagerFragment.class.getCanonicalName());

                 FragmentTransaction trans = getSherlockActivity().getSupportFragmentManager()
                         .beginTransaction();

                 // The pager replaces this list without being added to the back stack, unlike the
                 // library screens, so back navigation does not reverse this replace.
                 trans.replace(R.id.content_frame, newFragment);
                 trans.commit();
            }

        });

        return rootView;
    }

    /**
     * Replaces exerciseList with a fresh query and rebuilds titlePositions. cnt advances once per
     * row, so each title is recorded by its 1-based place in the full list.
     */
    private void populateArray() {
        ExerciseFinder finder = new ExerciseFinder(getActivity(), dbHelper);
        exerciseList = finder.findExercises();
        titlePositions.clear();

        int cnt = 1;
        for (DisplayRow row : exerciseList) {

            if ("title".equalsIgnoreCase(row.getModule().getName())) {
                titlePositions.add(cnt++);
            } else {
                // One query runs per exercise row, here for the regular-size image, and the first
                // result's name becomes the row's image name.
                List<DisplayRow> images = retrieveImages(row.getExtras().getString("EXERCISE_ID"));

                // Rows with no regular image, or whose query failed, keep a null image name.
                if (images != null && !images.isEmpty()) {
                    row.setImageName(images.get(0).getImageName());
                }

                cnt++;
            }

        }

    }

    /**
     * Like the adapter's lookup but for the regular media type: any Throwable is logged and null
     * is returned.
     */
    private List<DisplayRow> retrieveImages(String exerciseId) {
        List<DisplayRow> rows = null;

        try {
            rows = dbHelper.query("exerciseImage", ExerciseImageBuilder.class.getCanonicalName(),
                            new String[] { exerciseId, getString(R.string.media_type_regular) });
        } catch (Throwable t) {
            Log.e("", "", t);
        }

        return rows;
    }



}
