/*
 * Shows a swipeable pager of exercise pages, one child fragment per exercise loaded from the
 * database, and keeps the selected page in step with MainActivity's selected exercise.
 * onCreateView reads the list arguments and builds the adapter. onResume loads the exercise list
 * when refresh is set, then jumps to the activity's selected exercise. A shared-preference
 * listener sets refresh and rewinds to page 0, so the next resume reloads. Pager events are
 * forwarded to every listener in viewPagerListeners, which the adapter fills as it creates pages,
 * and the adapter tracks live page fragments by position so scroll and selection events can reset
 * them.
 */
package com.sollador.noffs2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.domain.Exercise;
import com.sollador.noffs2.finder.ExerciseFinder;
import com.sollador.noffs2.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The exercise page.
 */
public class ExercisePagerFragment extends SherlockFragment {

    /**
     * Created in onCreate and handed to each ExerciseFinder that populateArray builds.
     */
    private DatabaseHelper dbHelper;

    /**
     * Backing list for the adapter: getCount and getItem read it directly, so it must be
     * repopulated before notifyDataSetChanged is called.
     */
    private List<Exercise> exercises = new ArrayList<Exercise>();

    /**
     * Index of the page last selected; saved in the instance state, and used in
     * onPageScrollStateChanged to find the page being dragged away from.
     */
    private int pageNumber;

    private ViewPager viewPager;

    private ExercisePagerAdapter exercisePagerAdapter;

    /**
     * Listeners that receive every pager event; filled by addViewPagerListener and by the adapter
     * each time it creates a page whose listener is not null, and never cleared here.
     */
    private final List<OnPageChangeListener> viewPagerListeners = new ArrayList<OnPageChangeListener>();

    /**
     * When equal to "Library", exercises are looked up by circuitName and subCircuitName and get
     * count extras; any other value, including null, loads the full exercise list.
     */
    private String listType;

    private String circuitName;

    private String subCircuitName;

    private OnSharedPreferenceChangeListener preferenceChangeListener;

    /**
     * Starts true so the first onResume loads the exercises; the preference listener sets it again
     * to force a reload.
     */
    boolean refresh = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            pageNumber = savedInstanceState.getInt("PageNumber");
        }

        Context appContext = getSherlockActivity().getApplicationContext();
        dbHelper = new DatabaseHelper(appContext, getString(R.string.fitness_database));

        // Any preference change, whatever its key, resets the selection to the first exercise in
        // both the activity and this pager, and marks the list stale for the next onResume.
        preferenceChangeListener = new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String unused) {
                ((MainActivity) getSherlockActivity()).setSelectedExercise(0);
                refresh = true;
                viewPager.setCurrentItem(0);
                pageNumber = 0;
            }
        };
        PreferenceManager.getDefaultSharedPreferences(getSherlockActivity()).registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(getSherlockActivity())
                .unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // notifyDataSetChanged, together with getItemPosition always returning POSITION_NONE,
        // makes the pager drop every page and rebuild it from the new list.
        if(refresh) {
            populateArray();
            exercisePagerAdapter.notifyDataSetChanged();
            refresh = false;
        }

        // Runs on every resume, not only after a reload, so returning to this fragment shows the
        // exercise MainActivity has selected.
        viewPager.setCurrentItem(((MainActivity) getSherlockActivity()).getSelectedExercise());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {

        // The activity's selection replaces any value restored in onCreate, because this runs
        // later.
        pageNumber = ((MainActivity) getSherlockActivity()).getSelectedExercise();

        if (getArguments() != null) {
            listType = getArguments().getString("EXERCISE_LIST_TYPE");
            circuitName = getArguments().getString("CIRCUIT_NAME");
            subCircuitName = getArguments().getString("SUB_CIRCUIT_NAME");
        }

        View rootView = inflater.inflate(R.layout.exercise_pager, root, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        exercisePagerAdapter = new ExercisePagerAdapter(this.getChildFragmentManager());
        viewPager.setAdapter(exercisePagerAdapter);

        getSherlockActivity().getSupportActionBar().hide();
        // The pager takes a single listener here, so this one fans each event out to
        // viewPagerListeners before doing its own work.
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener listener: viewPagerListeners) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (OnPageChangeListener listener: viewPagerListeners) {
                    listener.onPageSelected(position);
                }

                // Only pages currently instantiated are in registeredFragments; the newly selected
                // page gets true and every other live page gets false.
                for (Integer i : exercisePagerAdapter.registeredFragments.keySet()) {
                    BasePageFragment currFrag = exercisePagerAdapter.registeredFragments.get(i);
                    currFrag.resetImagePosition(position == i);
                }
                pageNumber = position;
                ((MainActivity) getSherlockActivity()).setSelectedExercise(pageNumber);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When a drag starts, pageNumber still holds the page being left; a cardio page is
                // paused through its onPause call, while any other page is reset.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (((ExercisePagerAdapter) viewPager.getAdapter()).getRegisteredFragment(pageNumber) != null) {
                        BasePageFragment currFrag = ((ExercisePagerAdapter) viewPager.getAdapter()).getRegisteredFragment(pageNumber);

                        if (currFrag instanceof ExercisePageCardioFragment) {
                            currFrag.onPause();
                        } else {
                            currFrag.reset();
                        }
                    }
                }

                for (OnPageChangeListener listener: viewPagerListeners) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ((MainActivity) getSherlockActivity()).setSelectedExercise(pageNumber);
        outState.putInt("PageNumber", pageNumber);
    }

    public void addViewPagerListener(SimpleOnPageChangeListener listener) {
        viewPagerListeners.add(listener);
    }

    /**
     * Populates the list of exercises shown in the pager, skipping title rows.
     */
    private void populateArray() {
        exercises.clear();
        ExerciseFinder exerciseFinder = new ExerciseFinder(getActivity(), dbHelper);

        List<DisplayRow> rows = null;
        if ("Library".equals(listType)) {
            rows = exerciseFinder.forCircuitName(circuitName, subCircuitName);
        } else {
            rows =  exerciseFinder.findExercises();
        }

        // i counts only non-title rows and starts at 1, so CURRENT_COUNT is a one-based position,
        // while TOTAL_COUNT is the size of all rows including titles; rows [title, A, B] give A
        // count 1 and B count 2, each with total 3.
        int i = 1;
        for (DisplayRow row: rows) {
            if (!"title".equalsIgnoreCase(row.getModule().getName())) {
                // Every row whose module is not named title is cast to Exercise; a row of another
                // type would fail this cast.
                Exercise exercise = (Exercise)row;
                if ("Library".equals(listType)) {
                    exercise.addExtra("EXERCISE_LIST_TYPE", listType);
                    exercise.addExtra("CURRENT_COUNT", i);
                    exercise.addExtra("TOTAL_COUNT", rows.size());
                }
                exercises.add(exercise);
                i++;
            }
        }
    }

    private class ExercisePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a pager position to the fragment currently instantiated there; entries are added in
         * instantiateItem and removed in destroyItem.
         */
        final Map<Integer, BasePageFragment> registeredFragments = new HashMap<Integer, BasePageFragment>();

        private ExercisePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Exercise exercise = exercises.get(position);
            BasePageFragment pageFragment;

            // Only CARDIO gets its own page class; STANDARD, TIMER and any other type use the
            // standard page.
            switch (exercise.getType()) {
                case STANDARD:
                    pageFragment = new ExercisePageStandardFragment();
                    break;
                case CARDIO:
                    pageFragment = new ExercisePageCardioFragment();
                    break;
                case TIMER:
                    pageFragment = new ExercisePageStandardFragment();
                    break;
                default:
                    pageFragment = new ExercisePageStandardFragment();
                    break;
            }

            Bundle args = new Bundle();
            args.putParcelable("exercise", exercise);
            args.putInt("pageNumber", position);
            pageFragment.setArguments(args);

            // Each created page with a listener is appended to the shared list, so a page created
            // again adds a further entry.
            if (pageFragment.getListener() != null) {
                viewPagerListeners.add(pageFragment.getListener());
            }

            return pageFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Treating every page as gone forces a full rebuild on each notifyDataSetChanged,
            // which onResume relies on after the list changes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns either an existing fragment or a new one from getItem, so
            // registering here covers both cases.
            BasePageFragment fragment = (BasePageFragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public BasePageFragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public int getCount() {
            return exercises.size();
        }

    }

}
